/*
 * Shows a device's installed software in the generic activity row layout. The action line holds
 * the software name and the device-name line holds the install date. The date and summary views
 * are emptied or hidden, and the arrow is hidden. The list given to the constructor replaces the
 * field's initial empty list and drives both row binding and the count.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.Software;

import java.util.ArrayList;

public class AdapterDeviceSoftware extends BaseAdapterList<Software> {

    /**
     * This empty list is only a placeholder, since the constructor always replaces it with the
     * caller's list.
     */
    private ArrayList<Software> SoftwareInstallables = new ArrayList<>();
    private LayoutInflater mInflater;


    public AdapterDeviceSoftware(Context context, ArrayList<Software> activities) {
        super(context, R.layout.activity_item, activities);
        mInflater = LayoutInflater.from(context);
        SoftwareInstallables = activities;
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.activity_item, parent, false);
        }

        if (position < SoftwareInstallables.size()) {
            TextView activityAction = (TextView) view.findViewById(R.id.activityAction);
            TextView activityDeviceName = (TextView) view.findViewById(R.id.deviceName);
            TextView activityDate = (TextView) view.findViewById(R.id.activityDate);
            TextView activitySummary = (TextView) view.findViewById(R.id.activitySumamry);
            // The summary view is hidden on every bound row because software entries have no
            // summary text.
            activitySummary.setVisibility(View.GONE);

            Software software = SoftwareInstallables.get(position);
            activityAction.setText(software.getProp_name());


            String date = software.getProp_install_date();
            // The install date arrives as text, and the literal "null" in any letter case counts
            // as no date. In that case the line is cleared, so a recycled row does not show
            // another item's date.
            if (!date.equalsIgnoreCase("null")) {
                activityDeviceName.setText("Installed on:  " + date);
            } else {
                activityDeviceName.setText("");
            }
            activityDate.setText("");


            view.setTag(position);
            ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
            // INVISIBLE keeps the arrow's space in the row, so the text positions match rows that
            // show an arrow.
            arrow.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public int getCount() {
        // Counts the list kept by this adapter.
        return SoftwareInstallables.size();
    }


}
