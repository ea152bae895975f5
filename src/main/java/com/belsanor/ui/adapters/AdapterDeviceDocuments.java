/*
 * Fills list rows with attachment entries, using the ticket row layout. Each row shows the
 * attachment's date, formatted with a pattern from string resources, then its name, then a summary
 * line in the form "#id - type". The adapter keeps its own reference to the list given to the
 * constructor, and both getView and getCount read that reference.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.Attachment;

import java.util.List;

public class AdapterDeviceDocuments extends ArrayAdapter<Attachment> {


    private List<Attachment> document_list;
    private LayoutInflater mInflater;
    private Context context;

    public AdapterDeviceDocuments(Context context, List<Attachment> documents) {
        super(context, R.layout.ticket, documents);
        mInflater = LayoutInflater.from(context);
        this.document_list = documents;
        this.context = context;
    }


    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.ticket, parent, false);
        }

        // The document stays null for a position past the end of the list, so the inflated or
        // recycled row is returned without being filled.
        Attachment document = null;
        if (position < document_list.size()) {
            document = document_list.get(position);
        }


        if (document != null) {
            TextView ticketDate = (TextView) view.findViewById(R.id.ticketDate);
            TextView ticketOwner = (TextView) view.findViewById(R.id.ticketOwner);
            TextView ticketSummary = (TextView) view.findViewById(R.id.ticketSummary);

            // Each view lookup is null-checked, so a layout that lacks one of these ids still gets
            // its other fields filled.
            if (ticketDate != null) {
                // A missing date clears the field, so a recycled row does not keep the previous
                // item's date.
                if (document.getAttachmentDate() != null)
                    ticketDate.setText(DateFormat.format(context.getString(R.string.ticket_list_date_format), document.getAttachmentDate()));
                else
                    ticketDate.setText("");
            }

            if (ticketOwner != null)
                ticketOwner.setText(document.getAttachmentName());


            if (ticketSummary != null) {
                // For example, id 7 and type "pdf" give "#7 - pdf".
                ticketSummary.setText("#" + document.getAttachmentId() + " - " + document.getAttachmentType());
            }
        }
        return view;
    }

    @Override
    public int getCount() {
        // Counts the adapter's own list rather than using the superclass's count.
        return document_list.size();
    }


}
