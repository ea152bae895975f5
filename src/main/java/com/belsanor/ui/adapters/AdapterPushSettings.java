/*
 * Binds a mixed list of setting objects to list rows. A valid PNSetting gets a label and toggle
 * switch; an invalid PNSetting gets a message chosen by status code and user type; a
 * CommunitySetting gets a message and a button wired to the supplied listener; any other object
 * becomes a heading from its toString() text. The base ArrayAdapter holds only null placeholders,
 * while getCount and getView read the caller's settings list directly. Switch clicks write the new
 * state back into the PNSetting at the switch's tagged position, and getDesktopSettings later
 * collects the valid PNSetting entries.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.PNSetting;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.settings.CommunitySetting;

import java.util.ArrayList;

public class AdapterPushSettings extends ArrayAdapter<Object> {
    private final ProfileUser user;
    private final int statusCode;
    private static final String kBelsanorMessageForCloud = "Coming soon.";
    private static final String kBelsanorMessageForHelpdesk = "Please upgrade your Belsanor Desktop to 7.2+ to receive help desk push notifications.";
    private static final String kBelsanorMessageForHelpdeskNoConnection = "Unable to connect to Belsanor Desktop.";

    private final static String LOG_TAG = "AdapterPushSettings";
    private final LayoutInflater mInflater;
    private final ArrayList<Object> settings;
    private final View.OnClickListener feedListener;

    public AdapterPushSettings(Context context, ArrayList<Object> settings, int statusCode, ProfileUser user, View.OnClickListener community) {
        super(context, R.layout.push_setting_row);
        this.mInflater = LayoutInflater.from(context);
        this.settings = settings;
        this.statusCode = statusCode;
        this.user = user;

        this.feedListener = community;
        this.setNotifyOnChange(false);

        // Adds one null placeholder per setting so the base adapter's own item count matches the
        // settings list; notification was turned off above, so the explicit notify follows.
        this.addAll(new Object[this.settings.size()]);
        notifyDataSetChanged();

    }

    @Override
    @NonNull
    public View getView(final int position, final View convertView, @NonNull ViewGroup parent) {

        View retval;
        // Row type is chosen by class and validity in this order: valid PNSetting, invalid
        // PNSetting, CommunitySetting, then anything else as a header.
        if(settings.get(position) instanceof PNSetting && (settings.get(position) instanceof PNSetting  ? ((PNSetting) settings.get(position)).isValid():false)){
            ViewHolderPushSetting holder;
            boolean value = false;
            // Only toggle rows set a holder tag, so a recycled message, button or header view
            // fails this check and a fresh toggle row is inflated.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolderPushSetting)) {
                retval = mInflater.inflate(R.layout.push_setting_row, parent, false);
                holder = new ViewHolderPushSetting();

                holder.settingName = (TextView) retval.findViewById(R.id.txtPushSettingRow);
                holder.settingValue = (Switch) retval.findViewById(R.id.switchPushSettingRow);

                retval.setTag(holder);
            } else {
                retval = convertView;
                holder = (ViewHolderPushSetting) retval.getTag();
            }
            String label = "";
            if(settings.get(position) instanceof PNSetting) {
                label = ((PNSetting) settings.get(position)).getName();
                value = ((PNSetting)settings.get(position)).isChecked();
            }

            holder.settingName.setText(label);
            holder.settingValue.setChecked(value);
            // The position tag lets the click listener and onRowClicked find the setting this
            // switch controls.
            holder.settingValue.setTag(position);

            holder.settingValue.setEnabled(true);
            holder.settingValue.setClickable(true);

            // On a click the switch has already toggled, so the listener reads isChecked and
            // stores it in the PNSetting at the tagged position.
            holder.settingValue.setOnClickListener(onClickListener);}
        else if(settings.get(position) instanceof PNSetting){
            // Message, button and header rows are inflated fresh on every call and never reuse
            // convertView.
            retval = mInflater.inflate(R.layout.push_setting_message, parent, false);
            TextView message = (TextView)retval.findViewById(R.id.push_message);
            if(settings.get(position) instanceof PNSetting) {
                // Status 410 takes precedence, so even a cloud user sees the no-connection text;
                // otherwise cloud users get the cloud text and everyone else the upgrade text.
                if(statusCode == 410){
                    message.setText(kBelsanorMessageForHelpdeskNoConnection);
                }
                else if(this.user.isCloudType()) {
                    message.setText(kBelsanorMessageForCloud);
                }else {
                    message.setText(kBelsanorMessageForHelpdesk);
                }
            }
        }
        else if(settings.get(position) instanceof CommunitySetting){
            CommunitySetting setting = (CommunitySetting) settings.get(position);
            retval = mInflater.inflate(R.layout.push_setting_button, parent, false);
            ((TextView)retval.findViewById(R.id.community_message)).setText(setting.getMessage());
            LinearLayout feedButton = (LinearLayout)retval.findViewById(R.id.feedButtonLayout);
            feedButton.setOnClickListener(feedListener);
        }
       else{
            retval = mInflater.inflate(R.layout.push_notification_setting_header, parent, false);
            ((TextView)retval.findViewById(R.id.pn_heading)).setText(settings.get(position).toString());
        }
        return retval;
    }

    @Override
    public int getCount() {
        return settings.size();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final Switch sw = ((Switch)v);
            boolean b = sw.isChecked();
            int position = (int) sw.getTag();


            if(settings.get(position) instanceof PNSetting) {
                ((PNSetting)settings.get(position)).checked(b);
            }

        }
    };

    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position = (int) buttonView.getTag();
            AdapterPushSettings.this.onSaveValueForSetting(position, isChecked);

        }
    };

    /**
     * Looks for a view inside v whose tag equals the boxed position, which only toggle rows carry.
     * On message or header rows nothing is found and nothing changes. setChecked does not fire the
     * click listener, so the new state is saved explicitly.
     */
    public void onRowClicked(int position, View v) {

        Switch sw = ((Switch)v.findViewWithTag(position));

        if(sw != null){
            boolean isChecked = !(sw.isChecked());
            sw.setChecked(isChecked);

            onSaveValueForSetting(position, isChecked);
        }
    }

    /**
     * Positions holding anything other than a PNSetting are ignored.
     */
    void onSaveValueForSetting(int position, boolean isChecked) {
        if(settings.get(position) instanceof PNSetting) {
            ((PNSetting)settings.get(position)).checked(isChecked);
        }

    }

    /**
     * Returns the list the adapter reads, not a copy, so changes made through it show on the next
     * redraw.
     */
    public ArrayList<Object> getSettings(){
        return settings;
    }
    public ArrayList<PNSetting> getDesktopSettings(){
        ArrayList<PNSetting> desktopSettings = new ArrayList<>();
        for(Object ob: this.settings){
            // The exact class comparison skips PNSetting subclasses, which getView's instanceof
            // would accept. Only valid entries are kept, in list order.
            if(ob.getClass()==PNSetting.class &&  ((PNSetting) ob).isValid())
                desktopSettings.add((PNSetting)ob);
        }

        return desktopSettings;
    }

    static class ViewHolderPushSetting {
        public TextView settingName;
        public Switch settingValue;
    }
}
