/*
 * Lists a ticket's purchases, each with name, quantity, price, a state label and three step
 * buttons for approved, purchased and received. Buttons up to the purchase's current state are
 * green and the rest are gray. Each button's listener sends a new set of three flags for that
 * purchase through the TicketDetailsFragment in ticket_detail_container. The context must be a
 * TicketDetailActivity holding that fragment.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.Purchase;
import com.belsanor.ui.activities.TicketDetailActivity;
import com.belsanor.ui.fragments.TicketDetailsFragment;

import java.util.ArrayList;

public class AdapterPurchaseList extends BaseAdapter {

    private ArrayList<Purchase> Events;
    private LayoutInflater mInflater;
    private Context context;

    public AdapterPurchaseList(Context context, ArrayList<Purchase> Events) {
        super();
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.Events = Events;
    }

    /**
     * A null list counts as empty, so no rows are shown.
     */
    public int getCount() {
        if (Events != null) {
            return Events.size();
        } else return 0;
    }

    public Object getItem(int i) {
        return Events.get(i);
    }

    /**
     * Item ids are simply the positions.
     */
    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.purchase, parent, false);

            Purchase purchase = Events.get(position);

            final TextView lblItem = (TextView) convertView.findViewById(R.id.lblItem);
            final TextView lblQuantity = (TextView) convertView.findViewById(R.id.lblQuantity);
            final TextView lblPrice = (TextView) convertView.findViewById(R.id.lblPrice);
            final TextView lblState = (TextView) convertView.findViewById(R.id.lblState);
            final Button b_action_approved = (Button) convertView.findViewById(R.id.example_row_b_action_1);
            final Button b_action_purchased = (Button) convertView.findViewById(R.id.example_row_b_action_2);
            final Button b_action_received = (Button) convertView.findViewById(R.id.example_row_b_action_3);

            lblItem.setText(purchase.getName());
            // Quantity shows as "x3". Price goes through Float.toString, so 2.5 prints "$2.5" and
            // 10 prints "$10.0".
            lblQuantity.setText("x" + Integer.toString(purchase.getQuantity()));
            lblPrice.setText("$" + Float.toString(purchase.getPrice()));

            boolean isApproved = purchase.isApproved();
            boolean isPurchased = purchase.isPurchased();

            // States are checked from the furthest step back: received wins over purchased, which
            // wins over approved. For example, a purchase flagged received but not approved still
            // shows "Received" with all three buttons green.
            if (purchase.isReceived()) {
                lblState.setText("Received");
                b_action_approved.setBackgroundResource(R.drawable.button_green);
                b_action_purchased.setBackgroundResource(R.drawable.button_green);
                b_action_received.setBackgroundResource(R.drawable.button_green);
            } else if (isPurchased) {
                lblState.setText("Purchased");
                b_action_approved.setBackgroundResource(R.drawable.button_green);
                b_action_purchased.setBackgroundResource(R.drawable.button_green);
                b_action_received.setBackgroundResource(R.drawable.button_gray);
            } else if (isApproved) {
                lblState.setText("Approved");
                b_action_approved.setBackgroundResource(R.drawable.button_green);
                b_action_purchased.setBackgroundResource(R.drawable.button_gray);
                b_action_received.setBackgroundResource(R.drawable.button_gray);
            } else {
                lblState.setText("");
                b_action_approved.setBackgroundResource(R.drawable.button_gray);
                b_action_purchased.setBackgroundResource(R.drawable.button_gray);
                b_action_received.setBackgroundResource(R.drawable.button_gray);
            }


            b_action_approved.setOnClickListener(new ApprovedPurchaseOnClickListener(purchase));
            b_action_purchased.setOnClickListener(new PurchasedPurchaseOnClickListener(purchase));
            b_action_received.setOnClickListener(new ReceivedPurchaseOnClickListener(purchase));
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    private class ApprovedPurchaseOnClickListener implements View.OnClickListener {

        private Purchase purchase;

        public ApprovedPurchaseOnClickListener(Purchase purchase) {
            this.purchase = purchase;
        }

        @Override
        public void onClick(View v) {
            TicketDetailActivity activity = ((TicketDetailActivity) context);
            TicketDetailsFragment fragment = (TicketDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.ticket_detail_container);

            // When the purchase is at exactly the approved step, pressing this sends false, false,
            // false. From any other state it sends true, false, false, so on a received purchase
            // it drops back to the first-step pattern.
            if (purchase.isApproved() && !purchase.isPurchased() && !purchase.isReceived()) {
                fragment.executeRequestCallForEditPurchases(purchase.getId(), false, false, false);
            } else {
                fragment.executeRequestCallForEditPurchases(purchase.getId(), true, false, false);
            }
        }
    }

    private class PurchasedPurchaseOnClickListener implements View.OnClickListener {

        private Purchase purchase;

        public PurchasedPurchaseOnClickListener(Purchase purchase) {
            this.purchase = purchase;
        }

        @Override
        public void onClick(View v) {
            TicketDetailActivity activity = ((TicketDetailActivity) context);
            TicketDetailsFragment fragment = (TicketDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.ticket_detail_container);

            // Works the same way one step further. At exactly approved and purchased, but not
            // received, it sends false, false, false; otherwise it sends true, true, false.
            if (purchase.isApproved() && purchase.isPurchased() && !purchase.isReceived()) {
                fragment.executeRequestCallForEditPurchases(purchase.getId(), false, false, false);
            } else {
                fragment.executeRequestCallForEditPurchases(purchase.getId(), true, true, false);
            }
        }
    }

    private class ReceivedPurchaseOnClickListener implements View.OnClickListener {

        private Purchase purchase;

        public ReceivedPurchaseOnClickListener(Purchase purchase) {
            this.purchase = purchase;
        }

        @Override
        public void onClick(View v) {
            TicketDetailActivity activity = ((TicketDetailActivity) context);
            TicketDetailsFragment fragment = (TicketDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.ticket_detail_container);

            // Sends false, false, false only when all three flags are set. Otherwise it sends
            // true, true, true, so pressing it on a fresh purchase turns on every step at once.
            if (purchase.isApproved() && purchase.isPurchased() && purchase.isReceived()) {
                fragment.executeRequestCallForEditPurchases(purchase.getId(), false, false, false);
            } else {
                fragment.executeRequestCallForEditPurchases(purchase.getId(), true, true, true);
            }
        }
    }
}
