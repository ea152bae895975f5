/*
 * Shows each custom attribute as a label and value row in the ticket details list. A view holder
 * caches both text views when a row is first inflated, and recycled rows are rebound from the
 * attributes list by position. The count also comes from that list.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.CustomAttribute;

import java.util.List;

public class AdapterTicketDetailsList extends BaseAdapterList<CustomAttribute>{

    private List<CustomAttribute> Attributes;
    private LayoutInflater mInflater;

    public AdapterTicketDetailsList(Context context, List<CustomAttribute> attributes) {
        super(context,R.layout.ticket_details_item,attributes);
        this.mInflater = LayoutInflater.from(context);
        Attributes = attributes;
    }

    @Override
    @NonNull
    public View getView(final int position, final View convertView, @NonNull ViewGroup parent) {

        View retVal;
        ViewHolderTicketDetail holder;

        // A null convertView gets a fresh row and holder; any recycled view is assumed to carry
        // this holder tag.
        if (convertView == null) {
            retVal = this.mInflater.inflate(R.layout.ticket_details_item, parent, false);
            holder = new ViewHolderTicketDetail();
            holder.name = (TextView) retVal.findViewById(R.id.detail_name);
            holder.value = (TextView) retVal.findViewById(R.id.detail_value);
            retVal.setTag(holder);
        } else {
            retVal = convertView;
            holder = (ViewHolderTicketDetail) retVal.getTag();
        }

        // When the position is past the end of the list, the row is returned without rebinding and
        // keeps whatever text a recycled view already held.
        if(position < Attributes.size()) {
            CustomAttribute attribute = Attributes.get(position);
            // If the layout lacks either id, the holder field stays null and that text is skipped.
            if(holder.name!=null) {
                holder.name.setText(attribute.getLabel());
            }
            if(holder.value!=null) {
                holder.value.setText(attribute.getValue());
            }
        }
        return retVal;
    }

    @Override
    public int getCount() {
        return Attributes.size();
    }


    static class ViewHolderTicketDetail {
        public TextView name;
        public TextView value;
    }

}
