/*
 * Lists priority names and shows imgCurrentPriority on the row whose name equals the ticket's
 * current priority. Resource id 0 is passed to the superclass because getView inflates
 * priority_list_item itself.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.Ticket;

import java.util.ArrayList;

public class AdapterPriorityList extends ArrayAdapter<String> {
    Ticket ticket;

    public AdapterPriorityList(Context context, ArrayList<String> priorities, Ticket ticket) {
        super(context, 0, priorities);
        this.ticket = ticket;
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
        String priority = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.priority_list_item, parent, false);
        }

        TextView lblPriority = (TextView) convertView.findViewById(R.id.lblPriority);
        ImageView imgCurrentPriority = (ImageView) convertView.findViewById(R.id.imgCurrentPriority);

        lblPriority.setText(priority);

        // The comparison ignores case, so "High" matches "HIGH". The else branch resets the marker
        // on recycled rows, and INVISIBLE keeps the space it takes in the layout.
        if (ticket.getPriorityToString().equalsIgnoreCase(priority)) {
            imgCurrentPriority.setVisibility(View.VISIBLE);
        } else {
            imgCurrentPriority.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }
}
