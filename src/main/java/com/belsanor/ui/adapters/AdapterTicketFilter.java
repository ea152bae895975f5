/*
 * Spinner adapter over ticket filters. The closed spinner shows a fixed "Tickets" title with the
 * selected filter's property name in upper case as subtitle. Each dropdown row shows the property
 * name as it is. Count, items and both views read the filter list passed in, held by reference.
 */
package com.belsanor.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.TicketsFilter;

import java.util.ArrayList;

public class AdapterTicketFilter extends ArrayAdapter<TicketsFilter> implements SpinnerAdapter {

    private final LayoutInflater mInflater;
    private ArrayList<TicketsFilter> Filters;

    public AdapterTicketFilter(Context context, ArrayList<TicketsFilter> filters) {
        super(context, R.layout.spinner_dropdown_item_tickets_filter, filters);
        this.mInflater = LayoutInflater.from(context);
        Filters = filters;
    }

    @Override
    public int getCount() {

        return Filters.size();
    }

    @Override
    public TicketsFilter getItem(int position) {

        return Filters.get(position);
    }



    /**
     * The title is a literal rather than a string resource, and the lint warning about that is
     * suppressed.
     */
    @SuppressLint("SetTextI18n")
    @Override@NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View retval;


        if (convertView == null) {
            retval = this.mInflater.inflate(R.layout.navigation_list_item, parent, false);
        } else {
            retval = convertView;
        }
        TextView titleTextView = (TextView) retval.findViewById(R.id.title);
        TextView subtitleTextView = (TextView)retval.findViewById(R.id.subtitle);

        titleTextView.setText("Tickets");
        // The no-argument toUpperCase uses the device's default locale.
        subtitleTextView.setText(Filters.get(position).getProp_name().toUpperCase());

        return retval;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

        View retval;

        if (convertView == null) {
            retval = mInflater.inflate(R.layout.spinner_dropdown_item_tickets_filter, parent, false);
        } else {
            retval = convertView;
        }

        ((TextView) retval.findViewById(R.id.spinner_text)).setText((Filters.get(position).getProp_name()));

        return retval;
    }

    /**
     * Item ids are simply positions, so they are not stable if the filter list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
