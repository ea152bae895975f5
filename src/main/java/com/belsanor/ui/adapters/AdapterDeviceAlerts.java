/*
 * Lists device alerts, one recycled row per Alert with its title and optional message, a created
 * line and an updated time. The constructor keeps the list and a layout inflater; getView binds
 * each field and getCount reads the same list.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.Alert;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AdapterDeviceAlerts extends ArrayAdapter<Alert> {

    private LayoutInflater mInflater;
    private ArrayList<Alert> source;

    public AdapterDeviceAlerts(Context context, List<Alert> source) {
        super(context, R.layout.device_alerts_list_item, source);

        // The cast needs the caller to pass an ArrayList; any other List throws ClassCastException
        // here.
        this.source = (ArrayList<Alert>) source;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    @NonNull
    public View getView(final int i, View convertView, @NonNull final ViewGroup parent) {

        View result = convertView;

        if(result == null) {
            result = mInflater.inflate(R.layout.device_alerts_list_item, parent, false);
        }

        Alert alert = source.get(i);

        TextView tv = result.findViewById(R.id.lblAlertTitle);
        // The message is appended only when it is neither empty nor the literal text "null".
        // Example: title "Low toner" with message "Tray 2" shows "Low toner Tray 2".
        if(!alert.getMessage().equals("") && !alert.getMessage().equals("null")) {
            tv.setText(alert.getTitle() + " " + alert.getMessage());
        }else{
            tv.setText(alert.getTitle());
        }

        tv = result.findViewById(R.id.lblAlertDateCreated);
        // Each date view is checked for null so layouts lacking it still bind.
        if (tv != null) {
            Date date = alert.getCreatedAt();
            // Pattern MM/dd/yy hh:mm a gives a two-digit year, 12-hour clock and AM/PM marker in
            // the default locale; a missing date leaves the field blank.
            tv.setText(date != null ? "Active since " + new SimpleDateFormat("MM/dd/yy hh:mm a").format(date) : "");
        }

        tv = result.findViewById(R.id.lblAlertDateUpdated);
        if (tv != null) {
            Date date = alert.getUpdatedAt();
            tv.setText(date != null ? new SimpleDateFormat("MM/dd/yy hh:mm a").format(date) : "");
        }

        return result;
    }

    @Override
    public int getCount() {
        return source.size();
    }
}
