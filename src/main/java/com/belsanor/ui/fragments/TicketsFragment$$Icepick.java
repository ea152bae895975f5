/*
 * Saves the ticket fragment's @State fields into an Android Bundle and restores them from it,
 * using one string key per field and passing inherited state to the parent injector.
 */
package com.belsanor.ui.fragments;

import com.belsanor.models.list.BaseList;

public class TicketsFragment$$Icepick<T extends com.belsanor.ui.fragments.TicketsFragment>
    extends icepick.Injector.Object<T> {

    /**
     * No custom bundlers are registered here; the map is only handed to the helper with the key
     * prefix.
     */
    private static final java.util.Map<String, icepick.Bundler<?>> BUNDLERS =
        new java.util.HashMap<String, icepick.Bundler<?>>();
    private static final icepick.Injector.Helper
        helper =
        new icepick.Injector.Helper("com.belsanor.ui.fragments.TicketsFragment$$Icepick.",
            BUNDLERS);

    @Override public void restore(T target, android.os.Bundle state) {
        // A null bundle means nothing was saved, so every field keeps its initial value.
        if (state == null) return;
        // The helper returns plain Parcelable values, so the list and the user need casts back to
        // their field types.
        target.ticketsList =
            (BaseList) helper.getParcelable(state, "ticketsList");
        target.Filters = helper.getParcelableArrayList(state, "Filters");
        target.current_position_filter = helper.getInt(state, "current_position_filter");
        target.filtersVisible = helper.getBoxedBoolean(state, "filtersVisible");
        target.searchExpanded = helper.getBoxedBoolean(state, "searchExpanded");
        target.searchText = helper.getString(state, "searchText");
        target.currentUser = (com.belsanor.models.ProfileUser) helper.getParcelable(state, "currentUser");
        super.restore(target, state);
    }

    /**
     * Each key written here must match the key read in restore, or that field comes back with the
     * helper's default.
     */
    @Override public void save(T target, android.os.Bundle state) {
        super.save(target, state);
        helper.putParcelable(state, "ticketsList", target.ticketsList);
        helper.putParcelableArrayList(state, "Filters", target.Filters);
        helper.putInt(state, "current_position_filter", target.current_position_filter);
        helper.putBoxedBoolean(state, "filtersVisible", target.filtersVisible);
        helper.putBoxedBoolean(state, "searchExpanded", target.searchExpanded);
        helper.putString(state, "searchText", target.searchText);
        helper.putParcelable(state, "currentUser", target.currentUser);
    }
}
