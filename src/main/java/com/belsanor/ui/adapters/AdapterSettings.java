/*
 * Builds the settings screen rows, where the types list decides each row's look and the strings
 * list supplies its label at the same index. A QUICKTICKET row shows a switch mirroring the user's
 * quick-ticket flag. Every other type gets a simple text row, and SPACE rows are turned into blank
 * spacers. Toggling the switch, directly or through onRowClicked, stores the flag on the user and
 * writes the profile through Persistence.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.db.Persistence;
import com.belsanor.models.ProfileUser;
import com.belsanor.ui.fragments.SettingsFragment;

import java.util.ArrayList;

public class AdapterSettings extends ArrayAdapter<String> {

    private final LayoutInflater mInflater;
    private final ArrayList<String> mSettings;
    private final Context mContext;
    private final ProfileUser mUser;
    private final ArrayList<SettingsFragment.SettingType> mTypes;

    public AdapterSettings(Context context, ArrayList<String> settings, ArrayList<SettingsFragment.SettingType> types, ProfileUser user) {
        super(context, R.layout.push_setting_row, settings);
        this.mInflater = LayoutInflater.from(context);
        this.mSettings = settings;
        this.mContext = context;
        this.mUser = user;
        this.mTypes = types;


    }

    @Override
    public int getCount() {
            // The count comes from the types list, so the labels list must have at least as many
            // entries, since getView reads the label at the same position.
            return mTypes.size();
    }

    @Override@NonNull
    public View getView(final int position, final View convertView, @NonNull ViewGroup parent) {

        View retval;
        String label;
        if (this.mTypes != null && this.mTypes.get(position) == SettingsFragment.SettingType.QUICKTICKET) {
            ViewPushRowHolder holder;
            boolean value;
            // Every row this adapter inflates carries a holder tag, so the tag's class tells which
            // layout a recycled view has. A simple-row view is never bound as a switch row, and
            // the reverse holds too.
            if (convertView == null || convertView.getTag().getClass() != ViewPushRowHolder.class) {
                retval = mInflater.inflate(R.layout.push_setting_row, null, false);
                holder = new ViewPushRowHolder();

                holder.settingName = (TextView) retval.findViewById(R.id.txtPushSettingRow);
                holder.settingValue = (Switch) retval.findViewById(R.id.switchPushSettingRow);
                holder.background = retval.findViewById(R.id.push_setting_row_layout);

                retval.setTag(holder);
            } else {
                retval = convertView;
                holder = (ViewPushRowHolder) retval.getTag();
            }
            // The switch state comes from the user profile rather than the row data, so every
            // QUICKTICKET row shows the same flag.
            value = this.mUser.isQuickTicketOn();
            holder.settingValue.setChecked(value);
            holder.settingValue.setTag(position);

            holder.settingValue.setEnabled(true);
            holder.settingValue.setClickable(true);

            holder.settingValue.setOnClickListener(onClickListener);

            // Background and text colour are set on every bind so a reused row looks the same as a
            // fresh one.
            holder.background.setBackgroundResource(R.drawable.spicetheme_list_selector_holo_light_white);

            holder.settingName.setText(mSettings.get(position));
            holder.settingName.setTextColor(mContext.getResources().getColor(android.R.color.black));

        } else {
            ViewSimpleRowHolder holder;
            if (convertView == null || convertView.getTag().getClass() != ViewSimpleRowHolder.class
                    || ((ViewSimpleRowHolder) convertView.getTag()).settingName.getVisibility() != View.VISIBLE) {
                retval = mInflater.inflate(R.layout.settings_simple_row, null, false);
                holder = new ViewSimpleRowHolder();
                holder.settingName = (TextView) retval.findViewById(R.id.settings_row_text);
                holder.background = (RelativeLayout) retval.findViewById(R.id.settings_simple_row_layout);
                retval.setTag(holder);
            } else {
                retval = convertView;
                holder = (ViewSimpleRowHolder) retval.getTag();
            }
            holder.settingName.setText(mSettings.get(position));

            // A SPACE row is a blank 60-pixel, non-clickable spacer. These properties are never
            // reset, so a recycled spacer view is not reused and a fresh row is inflated instead.
            if (this.mTypes != null && this.mTypes.get(position) == SettingsFragment.SettingType.SPACE) {
                holder.settingName.setVisibility(View.INVISIBLE);
                holder.background.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60);
                holder.background.setLayoutParams(params);
                holder.background.setEnabled(false);
                holder.background.setOnClickListener(null);
            }
        }

        return retval;
    }

    /**
     * The switch has already toggled when the click arrives, so its current isChecked value is the
     * value to save.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final Switch sw = ((Switch)v);
            boolean b = sw.isChecked();

            saveOnClickSetting(b);
        }
    };

    /**
     * The position is only used to find the tagged switch inside v. The saved value is always the
     * single quick-ticket flag, and if no switch is found nothing is saved.
     */
    public void onRowClicked(int position, View v) {

        Switch sw = ((Switch)v.findViewWithTag(position));

        if(sw != null){
            boolean isChecked = !(sw.isChecked());
            sw.setChecked(isChecked);

            saveOnClickSetting(isChecked);
        }
    }

    private void saveOnClickSetting(boolean isChecked) {
        /*
            Saving the user profile fields.
         */
        this.mUser.setQuickTicketOn(isChecked);
        // A new Persistence instance is created for each save, and the whole user profile is
        // written, not just the flag.
        Persistence db = new Persistence(mContext);
        db.updateProfileInDB(this.mUser);

    }

    static class ViewPushRowHolder {
        public TextView settingName;
        public Switch settingValue;
        public View background;
    }

    static class ViewSimpleRowHolder {
        public TextView settingName;
        public RelativeLayout background;
    }
}
