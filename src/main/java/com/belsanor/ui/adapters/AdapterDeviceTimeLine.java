/*
 * Lists a device's applications in one of two display modes, chosen once in the constructor. In
 * update mode a row shows the capitalized title with the new and old attribute values. In
 * installables-names mode the value and label views are hidden and the title is centred
 * vertically. getView inflates or reuses the row, then hands it to the helper for the current
 * mode, and both helpers read the same app_list by position.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.Application;
import com.belsanor.ui.activities.BaseActivity;

import java.util.List;

public class AdapterDeviceTimeLine extends BaseAdapterList<Application> {


    private List<Application> app_list = null;
    /**
     * Boxed Boolean, so a null passed to the constructor throws when getView unboxes it in the
     * mode test.
     */
    private Boolean isModeInstallablesNames = false;
    private LayoutInflater mInflater;


    public AdapterDeviceTimeLine(Context context, List<Application> list, Boolean isModeInstallablesNames) {
        super(context, R.layout.devices_installed_item, list);

        mInflater = LayoutInflater.from(context);
        this.app_list = list;
        this.isModeInstallablesNames = isModeInstallablesNames;

    }

    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.devices_installed_item, parent, false);
        }

        // Positions past the end of the list return the row unfilled.
        if (position < app_list.size()) {

            if (isModeInstallablesNames) {
                setModeInstallableNames(view, position);

            } else {
                setModeUpdates(view, position);
            }


        }
        return view;
    }


    /**
     * Fills the title and both attribute values. The title passes through BaseActivity.capitalize
     * before display.
     */
    void setModeUpdates(View view, int position) {

        String title = app_list.get(position).getTitle_application();
        String typeNewValue = app_list.get(position).getNew_atrribute();
        String typeOldValue = app_list.get(position).getOld_atrribute();

        TextView txtTitle = (TextView) view.findViewById(R.id.deviceName);
        TextView new_value = (TextView) view.findViewById(R.id.typeNew_value);
        TextView old_value = (TextView) view.findViewById(R.id.typeOld_value);

        txtTitle.setText(BaseActivity.capitalize(title));
        new_value.setText(typeNewValue);
        old_value.setText(typeOldValue);
    }

    void setModeInstallableNames(View view, int position) {

        String title = app_list.get(position).getTitle_application();

        TextView new_value = (TextView) view.findViewById(R.id.typeNew_value);
        TextView old_value = (TextView) view.findViewById(R.id.typeOld_value);
        TextView label_new = (TextView) view.findViewById(R.id.typeNew);
        TextView label_old = (TextView) view.findViewById(R.id.typeOld);

        // INVISIBLE rather than GONE keeps the space of the hidden views, so sibling rules in the
        // RelativeLayout still resolve against them.
        new_value.setVisibility(View.INVISIBLE);
        old_value.setVisibility(View.INVISIBLE);
        label_new.setVisibility(View.INVISIBLE);
        label_old.setVisibility(View.INVISIBLE);

        TextView txtTitle = (TextView) view.findViewById(R.id.deviceName);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtTitle.getLayoutParams();
        // -1 is RelativeLayout.TRUE, so this turns on vertical centring for the title.
        // setLayoutParams then applies the changed params to the view.
        params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        txtTitle.setLayoutParams(params);

        txtTitle.setText(BaseActivity.capitalize(title));
    }

    @Override
    public int getCount() {
        // Counts the list kept by this adapter.
        return app_list.size();
    }


}
