package com.belsanor.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.pushNotifications.SpiceNotification;

import java.util.ArrayList;

/**
 * Custom list adapter to show notifications
 */
public class AdapterNotificationsList extends ArrayAdapter<SpiceNotification> {

    public AdapterNotificationsList(Context context, ArrayList<SpiceNotification> users) {
        // Resource 0 is passed because getView inflates the layout itself.
        super(context, 0, users);
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Get the data item for this position
        SpiceNotification user = getItem(position);
        // A null item returns convertView as it is, which may be null for a new row.
        if (user != null) {
            String notificationName = user.text;
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_notification_item, parent, false);
            }

            // Lookup view for data population
            TextView tvName = (TextView) convertView.findViewById(R.id.notificationName);

            // Populate the data into the template view using the data object
            tvName.setText(notificationName);
        }
        // Return the completed view to render on screen
        return convertView;
    }
}
