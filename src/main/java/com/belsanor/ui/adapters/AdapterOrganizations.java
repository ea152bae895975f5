/*
 * Feeds a spinner with organizations. Its size and items come from a private copy of the enabled
 * list, not from the full list handed to the superclass. getCount, getItem, getView and
 * getDropDownView all read that copy at the same position, so any position the spinner reports
 * maps straight to an enabled entry. The collapsed view and the dropdown rows use different
 * layouts, but both are filled through the same text field id.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.Organization;
import com.belsanor.ui.activities.TicketEditableActivity;

import java.util.ArrayList;

public class AdapterOrganizations extends ArrayAdapter<Organization> implements SpinnerAdapter {
    private LayoutInflater mInflater;
    Context context;
    private ArrayList<Organization> organizationEnabledList;
    private ArrayList<Organization> organizationList;

    public AdapterOrganizations(Context context, ArrayList<Organization> organizations,
                                ArrayList<Organization> organizationEnabledList,
                                TicketEditableActivity locationFragment) {
        super(context, R.layout.spinner_dropdown_item_site, organizations);
        mInflater = LayoutInflater.from(context);
        this.context = context;
        // Both lists are copied into new ArrayLists, so later changes to the caller's lists are
        // not seen until a new adapter is built.
        this.organizationEnabledList = new ArrayList<>(organizationEnabledList);
        this.organizationList = new ArrayList<>(organizations);
    }

    @Override
    public int getCount() {
        // Because the count comes from the enabled list, the spinner never asks for a position
        // beyond it, even when the full list is longer.
        return organizationEnabledList.size();
    }

    @Override
    public Organization getItem(int position) {
        return organizationEnabledList.get(position);
    }

    @Override
    public @NonNull
    View getView(final int position, View convertView, @NonNull final ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.spinner_dropdown_item_site, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.spinner_text);
        // The collapsed view reads the enabled list at the same position as count and items, so it
        // shows the name of the selected entry.
        textView.setText(organizationEnabledList.get(position).getOrgName());

        return convertView;
    }

    // it is the actual view on the select list
    @Override
    public View getDropDownView(final int position, View convertView, @NonNull final ViewGroup parent) {
        // Dropdown rows use their own layout, and a passed-in convertView is reused as it is, so
        // both layouts must contain spinner_text.
        int mResource = R.layout.spinner_dropdown_item;
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent, false);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.spinner_text);
        textView.setText(organizationEnabledList.get(position).getOrgName());

        return convertView;
    }
}
