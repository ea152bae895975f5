/*
 * Lists departments, each row showing the name with its total in parentheses and an avatar image.
 * The logged-in user is read once in the constructor and its server URL is prefixed to each
 * department's avatar path. Avatars whose path contains "person-avatar" use a local drawable
 * instead of a network load. Rows are plain recycled views looked up by id on every bind.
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
import com.belsanor.db.Persistence;
import com.belsanor.librariesModified.SpicePicasso.SpicePicasso;
import com.belsanor.models.Department;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.list.BaseList;
import com.belsanor.utilities.StringUtilities;

import java.util.ArrayList;

public class AdapterDepartments extends BaseAdapterList<Department> {

    private final LayoutInflater mInflater;
    /**
     * Replaced in the constructor by the same list given to the superclass, so both see the same
     * items.
     */
    private ArrayList<Department> Departments = new ArrayList<>();
    private final Context context;
    private ProfileUser user;

    public AdapterDepartments(Context context, BaseList<Department> arrayList) {
        super(context, R.layout.department_item, arrayList);
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.Departments = arrayList;
        // Read once, so a later change of logged-in user needs a new adapter for URLs to follow
        // it.
        user = new Persistence(context).getUserLogged();
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull final ViewGroup parent) {

        View result = convertView;

        if(result == null) {
            result = mInflater.inflate(R.layout.department_item, parent, false);
        }
        // Positions past the list return the recycled or fresh view without rebinding it.
        if(position<Departments.size()){
            Department department = Departments.get(position);
            TextView tv = result.findViewById(R.id.department_text);
            if (department != null && tv != null) {
                // Example: a department named Sales with total 12 shows "Sales (12)".
                tv.setText(department.getName() + " (" + department.getTotal() + ")");
                ImageView image = result.findViewById(R.id.department_avatar);
                if(department!= null && department.getAvatarPath().contains("person-avatar")){
                    // Cancelling first stops an earlier load on this recycled ImageView from
                    // replacing the local drawable.
                    SpicePicasso.picasso(context).cancelRequest(image);
                    image.setImageResource(R.drawable.people);
                }else{
                    // The avatar path is appended to the server URL and passed through getValidUrl
                    // before loading; failures show the same people drawable.
                    String url = user.getCompleteServerUrl(context) + department.getAvatarPath();
                    SpicePicasso.picasso(context).load(StringUtilities.getValidUrl(url))
                            .error(R.drawable.people).into(image);
                }
            }
        }
        return result;

    }
    @Override
    public int getCount() {
        // Counts from the stored list rather than the superclass.
        return Departments.size();
    }
}
