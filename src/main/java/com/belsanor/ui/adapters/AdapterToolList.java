/*
 * Shows a fixed set of six Tool values in a RecyclerView, in the order of ELEMENTS. Each row is
 * inflated from item_tool_name and filled by ToolViewHolder.onBind with the Tool at that position.
 */
package com.belsanor.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belsanor.R;
import com.belsanor.models.Tool;
import com.belsanor.ui.customViews.ToolViewHolder;

public class AdapterToolList extends RecyclerView.Adapter<ToolViewHolder> {

    private static final Tool[] ELEMENTS = {
            Tool.BLACKLIST,
            Tool.SUBNET_CALC,
            Tool.WEBSITE_DOWN,
            Tool.SSL_CHECK,
            Tool.IP_LOOKUP,
            Tool.PORT_SCAN
    };

    /**
     * Stable ids hold because getItemId returns the position into a constant array whose order
     * never changes.
     */
    public AdapterToolList() {
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return ELEMENTS.length;
    }

    @Override
    public void onBindViewHolder(ToolViewHolder holder, int position) {
        holder.onBind(ELEMENTS[position]);
    }

    @Override
    public ToolViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tool_name, parent, false);
        return new ToolViewHolder(view);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
