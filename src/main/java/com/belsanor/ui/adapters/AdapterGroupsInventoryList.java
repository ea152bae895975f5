/*
 * Lists groups with an icon and a name. The icon name comes either from the group's own icon or,
 * through a fixed map keyed by tag name, from a built-in drawable name. That name is then resolved
 * as a drawable resource, and the unknown drawable is used whenever no name or resource is found.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdapterGroupsInventoryList extends BaseAdapterList<Group> {

    private ArrayList<Group> Groups = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Maps tag names to drawable names. Lookups are exact, so a tag not written in these lowercase
     * forms gets null.
     */
    private Map<String, String> iconsHashMap = new HashMap<>();

    public AdapterGroupsInventoryList(Context context, ArrayList<Group> projects) {
        super(context, R.layout.group_item, projects);
        mInflater = LayoutInflater.from(context);
        Groups = projects;
        this.context = context;
        iconsHashMap.put("devices", "device");
        iconsHashMap.put("ups", "batterybackup");
        iconsHashMap.put("virtual machines", "vm");
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = mInflater.inflate(R.layout.group_item, parent, false);
        }

        if (position < Groups.size()) {
            Group group = Groups.get(position);
            String name = group.getName();
            String iconName = "";

            // Fall back to the icon mapped from the group's tag name
            if (group.getImageForIcon() != null || group.getIcon() == null || group.getIcon().equals(""))
                iconName = iconsHashMap.get(group.getmTagName());
            else
                iconName = group.getIcon();


            //Setting icon
            ImageView imgGroupImage = (ImageView) view.findViewById(R.id.img_group_image);
            // A null name, for example from a tag missing in the map, shows the unknown drawable.
            if (iconName != null && !iconName.equals("")) {

                // "switch" is looked up as the drawable "switch_1".
                if (iconName.equals("switch"))
                    iconName += "_1";

                // getIdentifier returns 0 when the drawable is missing, which selects the unknown
                // drawable.
                int iconResource = context.getResources().getIdentifier(iconName, "drawable", "com.belsanor");


                if (iconResource != 0)
                    imgGroupImage.setImageResource(iconResource);
                else
                    imgGroupImage.setImageResource(R.drawable.unknown);
            } else
                imgGroupImage.setImageResource(R.drawable.unknown);


            //Setting name
            TextView txtGroupName = (TextView) view.findViewById(R.id.txt_group_name);
            txtGroupName.setText(name);
        }
        return view;
    }

    @Override
    public int getCount() {
        // Counts the list kept by this adapter.
        return Groups.size();
    }


}
