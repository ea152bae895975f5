/*
 * Spinner adapter for remote sites that keeps its own copies of the full site list and the enabled
 * site list. Count, getItem and the dropdown rows all use the enabled list. The closed spinner
 * view takes the name from the full list at the same position, so it matches the chosen entry only
 * where both lists line up.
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
import com.belsanor.models.RemoteSite;

import java.util.ArrayList;

public class AdapterSites extends ArrayAdapter<RemoteSite> implements SpinnerAdapter {

    private final LayoutInflater mInflater;
    private ArrayList<RemoteSite> siteEnabledList;
    private ArrayList<RemoteSite> siteList;
    Context context;

    public AdapterSites(Context context, ArrayList<RemoteSite> SiteList, ArrayList<RemoteSite> SiteEnabledList) {
        super(context, R.layout.spinner_dropdown_item_site, SiteList);
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        // Both lists are copied, so later changes to the caller's lists do not reach this adapter.
        this.siteEnabledList = new ArrayList<RemoteSite>(SiteEnabledList);
        this.siteList = new ArrayList<RemoteSite>(SiteList);
    }

    @Override
    public int getCount() {

        return siteEnabledList.size();
    }

    @Override
    public RemoteSite getItem(int position) {

        return siteEnabledList.get(position);
    }



    @Override@NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View retval;


        if (convertView == null) {
            retval = mInflater.inflate(R.layout.spinner_dropdown_item_site, parent, false);
        } else {

            retval = convertView;
        }
        ((TextView) retval.findViewById(R.id.spinner_text)).setText((this.siteList.get(position).getSiteName()));

        return retval;
    }


    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

        View retval;



        // No view holder is used here; the text view is looked up on every bind.
        if (convertView == null) {
            retval = mInflater.inflate(R.layout.spinner_dropdown_item, parent, false);
        } else {

            retval = convertView;
        }

        ((TextView) retval.findViewById(R.id.spinner_text)).setText((this.siteEnabledList.get(position).getSiteName()));

        return retval;
    }
}
