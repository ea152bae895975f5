package com.belsanor.ui.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsanor.R;

import java.util.ArrayList;

/**
 * Custom Array Adapter - Extend array adapter and override
 * method public View getView(int position, View convertView, ViewGroup parent)
 * for all custom implementation
 */
public class AdapterDrawerList extends ArrayAdapter<String> {

    private ArrayList<String> Items = new ArrayList<>();
    private TypedArray Icons = null;
    // Custom member variables - Context
    private Context context;


    public AdapterDrawerList(Context context, ArrayList<String> items, TypedArray icons) {
        super(context, R.layout.drawer_list_item, items);
        this.context = context;
        this.Items = items;
        this.Icons = icons;
    }

    /*
     * Override the method public View getView(int position, View convertView, ViewGroup parent)
     * for custom implementation
     */
    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {

        View row = convertView;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Without an inflater, the recycled row is returned as it is, and that may be null.
        if (inflater == null)
            return row;

        ViewHolderDrawerListItem viewHolderDrawerListItem;

        if (row == null) {

            row = inflater.inflate(R.layout.drawer_list_item, parent, false);
            viewHolderDrawerListItem = new ViewHolderDrawerListItem();

            // Setting image
            viewHolderDrawerListItem.icon = (ImageView) row.findViewById(R.id.iconItem);
            // Setting name
            viewHolderDrawerListItem.text = (TextView) row.findViewById(R.id.textItem);

            // The holder is cached in the tag, so recycled rows skip the findViewById calls.
            row.setTag(viewHolderDrawerListItem);
        } else
            viewHolderDrawerListItem = (ViewHolderDrawerListItem) row.getTag();

        // Icons are indexed by the same position as the items, so the TypedArray must have at
        // least as many entries as the list.
        viewHolderDrawerListItem.icon.setImageDrawable(Icons.getDrawable(position));
        viewHolderDrawerListItem.text.setText(Items.get(position));
        return row;
    }

    // View lookup cache
    static class ViewHolderDrawerListItem {
        public TextView text;
        public ImageView icon;
    }
}
