package com.belsanor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belsanor.R;

import java.util.ArrayList;

/**
 * The cells of a device's general information grid: label i goes with value i.
 */
public class AdapterDeviceGeneralInfoList extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final ArrayList<String> labels;
    private final ArrayList<String> values;

    public AdapterDeviceGeneralInfoList(Context context, ArrayList<String> labels, ArrayList<String> values) {
        this.mInflater = LayoutInflater.from(context);
        this.labels = labels;
        this.values = values;
    }

    @Override
    public int getCount() {
        return labels.size();
    }

    @Override
    public String getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.device_general_info_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.lblInfoLabel)).setText(labels.get(position));
        ((TextView) view.findViewById(R.id.lblInfoValue)).setText(values.get(position));
        return view;
    }
}
