/*
 * Shows a list of users, each row with a display name, an optional avatar and an optional
 * highlighted background, and supports fast-scroll letter sections and text filtering. The
 * constructor loads the logged-in profile from Persistence, builds the section index once from the
 * initial list and sets up Picasso. getView and getCount read listPeople, which the filter
 * replaces with the matching users, while originalListPeople stays the source for every filter
 * pass. prepareAlphabet runs only in the constructor, so section positions always refer to the
 * initial list. Passing any lastPositionSelected value turns on row highlighting.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.db.Persistence;
import com.belsanor.librariesModified.SpicePicasso.SpicePicasso;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.User;
import com.belsanor.utilities.StringUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class AdapterPeopleList extends BaseAdapterList<User> implements SectionIndexer, Filterable {

    private ProfileUser user;
    private LayoutInflater mInflater;
    private List<User> listPeople;
    private List<User> originalListPeople; // Backup
    private HashMap<String, Integer> alphaIndexer;
    private String[] sections;
    private Context context;
    /**
     * True only when the caller passed at least one lastPositionSelected value; getView sets row
     * backgrounds only when this is set.
     */
    private final Boolean showDetails;

    public AdapterPeopleList(Context context, List<User> listPeople, int... lastPositionSelected) {
        super(context, R.layout.people_item, listPeople);

        mInflater = LayoutInflater.from(context);
        alphaIndexer = new HashMap<>();
        this.context = context;
        this.listPeople = listPeople;

        // Both fields start as the same list reference. Only publishResults reassigns listPeople,
        // and it gives it a new list, so this one is never changed by filtering.
        this.originalListPeople = listPeople;
        this.showDetails = lastPositionSelected.length != 0;

        // setting the first position as last position selected.
        int temp = lastPositionSelected.length != 0 ? lastPositionSelected[0] : 0;
        setLastPositionSelected(temp);

        Persistence db = new Persistence(context);
        // The logged-in profile decides in getView whether an avatar path is used as-is or is
        // prefixed with the server URL.
        user = db.getUserLogged();

        prepareAlphabet();
        setupPicasso(this.context, user);

    }

    @Override
    public @NonNull
    View getView(final int position, View convertView, @NonNull final ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.people_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.peopleName);
            holder.avatar = (ImageView) convertView.findViewById(R.id.peopleAvatar);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.row);
            holder.avatarContainer = (RelativeLayout) convertView.findViewById(R.id.people_avatar_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A position beyond the current list returns the view without binding any data to it.
        if (position < listPeople.size()) {
            User people = listPeople.get(position);
            // The name is built as "Last, First", or from whichever of the two is non-empty. For
            // example, last name "Smith" with first name "Ann" gives "Smith, Ann", and first name
            // "Ann" alone gives "Ann". When both are empty, the email is shown instead.
            String temp = "";

            if (!people.getLastName().isEmpty())
                temp = people.getLastName();
            if (!people.getName().isEmpty()) {
                if (temp.length() > 0)
                    temp += ", " + people.getName();
                else
                    temp = people.getName();
            }

            if (temp.length() < 1)
                holder.name.setText(people.getEmail());
            else {
                holder.name.setText(temp);
            }

            if (!people.getAvatarPath().isEmpty()) {
                holder.avatarContainer.setVisibility(View.VISIBLE);
                // Paths containing "person-avatar" show the bundled image. Any pending Picasso
                // load for this recycled ImageView is cancelled first, so it cannot replace the
                // placeholder later.
                if (people.getAvatarPath().contains("person-avatar")) {
                    SpicePicasso.picasso(context).cancelRequest(holder.avatar);
                    holder.avatar.setImageResource(R.drawable.people);
                } else {
                    String url;
                    // For the cloud profile type, the avatar path is used as a full URL; for any
                    // other type, it is appended to the logged-in profile's server URL.
                    if (user.getType() == ProfileUser.cloudType)
                        url = people.getAvatarPath();
                    else
                        url = user.getCompleteServerUrl(context) + people.getAvatarPath();
                    SpicePicasso.picasso(context).load(StringUtilities.getValidUrl(url)).error(R.drawable.community_account_icon).into(holder.avatar);
                }
            } else {
                holder.avatarContainer.setVisibility(View.GONE);
            }

            // Backgrounds are set only when highlighting is on. Otherwise recycled rows keep
            // whatever background the layout gives them.
            if (showDetails) {
                // Only the row at getLastPositionSelected gets the selected color; -1 matches no
                // row.
                if (getLastPositionSelected() != -1 && getLastPositionSelected() == position) {
                    holder.layout.setBackgroundColor(context.getResources().getColor(R.color.colorCombineAppRowSelected));
                } else {
                    holder.layout.setBackgroundColor(context.getResources().getColor(android.R.color.white));
                }
            }

            // The view id becomes the user id, so that id has to parse as an int, or parseInt
            // throws.
            convertView.setId(Integer.parseInt(people.getId()));
        }

        return convertView;
    }

    /**
     * Maps each upper-cased first letter of a last name to the first list position where that
     * letter appears, then sorts the letters into the sections array. Users with an empty last
     * name share the "" key, which sorts first. For example, Adams, Baker and Bell at positions 0,
     * 1 and 2 give sections ["A","B"], with A→0 and B→1.
     */
    private void prepareAlphabet() {
        for (int i = 0, size = listPeople.size(); i < size; i++) {
            String temp = "";

            if(!listPeople.get(i).getLastName().isEmpty())
                temp = listPeople.get(i).getLastName().substring(0, 1);

            String ch = temp.toUpperCase();
            if (!alphaIndexer.containsKey(ch))
                alphaIndexer.put(ch, i);
        }

        Set<String> sectionLetters = alphaIndexer.keySet();

        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);

        Collections.sort(sectionList);

        sections = new String[sectionList.size()];

        sectionList.toArray(sections);
    }

    @Override
    public int getPositionForSection(int section) {
        // Section indexes past the end map to position 0.
        if (section < sections.length) {
            String letter = sections[section];
            return alphaIndexer.get(letter);
        } else {
            return 0;
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        // Scans the sections from last to first and returns the first one whose start position is
        // at or below the given position. With A→0 and B→1, position 2 returns section 1.
        for (int i = sections.length - 1; i >= 0; i--) {
            if (position >= alphaIndexer.get(sections[i])) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getCount() {
        return listPeople.size();
    }

    static class ViewHolder {
        public TextView name;
        public ImageView avatar;
        public RelativeLayout layout;
        private RelativeLayout avatarContainer;
    }

    @Override
    public @NonNull Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A null result keeps the current list, but the adapter is still notified.
                if (results != null && results.values != null) {
                    listPeople = new ArrayList<>();

                    // Only User elements are copied into a fresh list for display.
                    for (Object o : (List) results.values)
                        if (o instanceof User)
                            listPeople.add((User) o);
                }
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<User> FilteredArrList = new ArrayList<>();

                for (User p : originalListPeople) {
                    // Matches a case-insensitive substring of the full display name, so an empty
                    // constraint matches every user.
                    if (p.getDisplayFullName().toLowerCase().contains(constraint.toString().toLowerCase()))
                        FilteredArrList.add(p);
                }
                results.count = FilteredArrList.size();
                results.values = FilteredArrList;

                return results;
            }
        };
    }
}
