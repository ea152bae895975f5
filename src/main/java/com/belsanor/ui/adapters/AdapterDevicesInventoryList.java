/*
 * Lists inventory groups by name, with an icon resolved from a drawable name, and can highlight
 * one selected row. The varargs in the constructor decide the highlighting. Given a position,
 * showDetails is on and that position is stored as the last selection. Given none, showDetails is
 * off and 0 is stored. isSearch is always true, so every bound row hides its icon and moves the
 * name to a 30-pixel left margin.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.GroupInventory;
import com.belsanor.models.list.BaseList;

import java.util.ArrayList;

public class AdapterDevicesInventoryList extends BaseAdapterList<GroupInventory> {

    /**
     * This empty list is only a placeholder, since the constructor replaces it with the caller's
     * list.
     */
    private ArrayList<GroupInventory> Devices = new ArrayList<>();
    private final LayoutInflater mInflater;
    private final Context context;
    private final boolean isSearch;
    private final Boolean showDetails;

    //@arg lastPositionSelected: position selected in list.
    public AdapterDevicesInventoryList(Context context, BaseList<GroupInventory> devices, int... lastPositionSelected) {

        // The BaseList is stored in an ArrayList field, so BaseList must be an ArrayList subtype.
        super(context, R.layout.inventory_item, devices);
        mInflater = LayoutInflater.from(context);
        Devices = devices;
        this.context = context;
        this.isSearch = true;
        // For example, (context, list, 3) gives showDetails true with selection 3, and (context,
        // list) gives false with selection 0. Only the first extra argument is used.
        this.showDetails = lastPositionSelected.length != 0;
        this.setLastPositionSelected(lastPositionSelected.length != 0 ? lastPositionSelected[0] : 0);
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.inventory_item, parent, false);
        }

        if (position < Devices.size()) {
            String name = Devices.get(position).getName();
            String iconName = Devices.get(position).getIcon();

            //Setting icon
            ImageView imgGroupImage = (ImageView) view.findViewById(R.id.img_group_image);
            // A null or empty icon name, or a layout without the image view, falls through to the
            // unknown drawable. The else branch still checks that the view exists.
            if (iconName != null && !iconName.equals("") && imgGroupImage != null) {

                // The name "switch" is looked up as the drawable "switch_1".
                if (iconName.equals("switch"))
                    iconName += "_1";

                // getIdentifier returns 0 when no drawable of that name exists in the
                // "com.belsanor" package, which selects the unknown drawable below.
                int iconResource = context.getResources().getIdentifier(iconName, "drawable", "com.belsanor");

                if (iconResource != 0)
                    imgGroupImage.setBackgroundResource(iconResource);
                else
                    imgGroupImage.setBackgroundResource(R.drawable.unknown);
            } else {
                if (imgGroupImage != null)
                    imgGroupImage.setBackgroundResource(R.drawable.unknown);

            }

            //Setting name
            TextView txtGroupName = (TextView) view.findViewById(R.id.txt_group_name);
            txtGroupName.setText(name);

            // The icon set above is hidden here, because isSearch is always true.
            if (isSearch) {
                if (imgGroupImage != null)
                    imgGroupImage.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtGroupName.getLayoutParams();
                // A rule with anchor 0 clears that rule, so the name is no longer placed beside
                // the icon. The fixed left margin is in pixels, not density-independent units.
                params.addRule(RelativeLayout.LEFT_OF, 0);
                params.addRule(RelativeLayout.RIGHT_OF, 0);
                params.setMargins(30, 0, 0, 0);
            }

            if (showDetails) {
                // -1 means no selection. Every other row is set back to white, so a recycled row
                // loses an old highlight.
                if (getLastPositionSelected() != -1 && getLastPositionSelected() == position) {
                    view.setBackgroundColor(context.getResources().getColor(R.color.colorCombineAppRowSelected));
                } else {
                    view.setBackgroundColor(context.getResources().getColor(android.R.color.white));
                }

            }
        }
        return view;
    }

    @Override
    public int getCount() {
        // Counts the list kept by this adapter.
        return Devices.size();
    }


}
