/*
 * Shows the users of one department in a searchable, paged list and opens the chosen user's
 * details. onActivityCreated takes the department from the arguments or from saved state, then
 * either shows the saved users or asks UsersService for a page. Each response is added to the
 * shared Users list, which is re-sorted before the adapter is rebuilt. In split view a detail
 * fragment fills the pane beside the list; otherwise PersonDetailActivity starts for a result, and
 * its reply either replaces the edited user or clears the list and requests again. The search
 * field filters whichever AdapterPeopleList the list currently holds.
 */
package com.belsanor.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SearchView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belsanor.R;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.models.Department;
import com.belsanor.models.MyNameComparable;
import com.belsanor.models.User;
import com.belsanor.models.list.BaseList;
import com.belsanor.services.UsersService;
import com.belsanor.services.callbacks.ListCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.ui.activities.BaseActivity;
import com.belsanor.ui.activities.CertificateHandlerMessages;
import com.belsanor.ui.activities.PersonDetailActivity;
import com.belsanor.ui.adapters.AdapterPeopleList;

import java.util.ArrayList;
import java.util.Collections;

import retrofit2.Response;

public class UsersFragment extends ListFragment {

    /**
     * Bundle key under which onSaveInstanceState stores the user list and restoreActivity reads it
     * back.
     */
    private static final String PARAM_PEOPLE_LIST = "people_list";
    /**
     * Request code passed to startActivityForResult, matched in onActivityResult to recognise the
     * detail screen's reply.
     */
    private static final int CODE_FOR_RELOAD = 200;

    /**
     * Each instance holds its own list; onActivityCreated replaces it and onDestroy nulls it.
     */
    private BaseList<User> Users;
    /**
     * Department whose users are listed; its name is both the action bar title and the value sent
     * to the service.
     */
    private Department mDepartment;
    private String mTitle;
    /**
     * Selected row for the split-view detail pane and, on phones, the index in Users of the user
     * opened in the detail activity; Users.indexOf may set it to -1, which onActivityResult then
     * skips.
     */
    private int itemSelected;
    /**
     * Rebuilt after each successful load, restore or edit; showsItemDetail notifies it after
     * opening a detail.
     */
    private AdapterPeopleList adapterPeopleList;
    /**
     * Holds the ButterKnife bindings made in bindView until onDestroy releases them.
     */
    private Unbinder unbinder;

    /**
     * Set in onCreateOptionsMenu and used by the expand and collapse listeners registered there.
     */
    private MenuItem searchItem;
    private SearchView searchView;

    /**
     * Created in onActivityCreated; executeRequestCallForUsers sends nothing while it is null, and
     * onDestroy cancels it.
     */
    public UsersService mUsersService;

    /**
     * One callback serves every users request, so first loads, reloads, next pages and retries all
     * end in the same two handlers.
     */
    ListCallback<User> handlerServiceResponseForGetUsers = new ListCallback<User>() {
        @Override
        public void onSuccess(@NonNull BaseList<User> result, @NonNull Response response) {
            handleSuccessResponseForGetUsers(result);
        }

        @Override
        public void onFailure(@NonNull ServiceException e) {
            handleFailureResponseForGetUsers(e);
        }
    };


    public UsersFragment() {
        // Required empty public constructor
    }

    @Override
    protected void bindView(View view) {
        unbinder = ButterKnife.bind(this, view);
    }

    /*Events Superclass and relatives of the superclasses*/
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before any request below, since executeRequestCallForUsers does nothing without
        // it.
        mUsersService = new UsersService(getContext());

        // A fresh empty list on each creation; restoreActivity adds the saved users into it rather
        // than replacing it.
        Users = new BaseList<>();

        if (getActivity() != null) {
            AnalyticsUtils.trackPageView((AnalyticsApplication) getActivity().getApplication(), "/people");
        }

        // A state bundle is restored even when there are no arguments; with neither, nothing is
        // restored or loaded.
        if (savedInstanceState == null && getArguments() != null) {
            // First creation with arguments: the first row is selected, and users are requested
            // only when a department was passed.
            itemSelected = 0;
            mDepartment = getArguments().getParcelable("arg_department");
            if (mDepartment != null) {
                mTitle = mDepartment.getName();
                executeRequestCallForUsers();
            }
        } else if (savedInstanceState != null) {
            restoreActivity(savedInstanceState);
        }

        // Sets the title again so that a department restored from the bundle also names the action
        // bar.
        if (mDepartment != null) {
            mTitle = mDepartment.getName();
        }
        setHasOptionsMenu(true);

        if (getActivity() != null) {
            // Requires the host activity to be a BaseActivity for this cast.
            ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(mTitle);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves the loaded users and the department so a recreated fragment can show them without
        // a new request.
        outState.putParcelableArrayList(PARAM_PEOPLE_LIST, Users);
        outState.putParcelable("arg_department", mDepartment);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the list null, handleSuccessResponseForGetUsers ignores any response that still
        // arrives.
        Users = null;
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (mUsersService != null) {
            mUsersService.cancel();
        }
    }

    //SearchView is a children of ToolBar
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search item gets a custom action view, and the SearchView inside it is styled by
        // finding the platform's own child views through their android:id names.
        inflater.inflate(R.menu.menu_for_list_with_search, menu);
        searchItem = menu.findItem(R.id.menuSearch);
        searchItem.setActionView(R.layout.action_search_view);
        searchView = (SearchView) searchItem.getActionView().findViewById(R.id.searchView);

        // Shown as an open text field rather than as an icon.
        searchView.setIconifiedByDefault(false);

        searchView.setIconified(false);
        // Set the search plate background (selector)

        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlateView = searchView.findViewById(searchPlateId);
        searchPlateView.setBackgroundResource(R.drawable.actionbar_searchview_selector);

        // Changing the magnifier icon
        int searchIconID = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView searchIcon = (ImageView) searchView.findViewById(searchIconID);
        // The built-in magnifier is hidden; the hint below draws its own icon instead.
        searchIcon.setImageDrawable(null);
        searchIcon.setVisibility(View.GONE);

        // Changing the close icon
        int closeButtonID = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeButton = (ImageView) searchView.findViewById(closeButtonID);
        closeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_content_cancel));
        closeButton.setBackgroundResource(R.drawable.actionbar_buttons_selector);

        // Changing the text
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        AutoCompleteTextView textView = (AutoCompleteTextView) searchView.findViewById(id);
        textView.setHintTextColor(getResources().getColor(R.color.gray_light_divider_list_drawerNav));
        textView.setTextColor(getResources().getColor(android.R.color.white));
        // The hint is three spaces followed by "Search"; the span from index 1 to 2 puts the icon
        // in place of the middle space, leaving one space on each side of it.
        SpannableStringBuilder ssb = new SpannableStringBuilder("   ");
        ssb.append("Search");
        // Set the magnifier icon on the text input
        Drawable d = getResources().getDrawable(R.drawable.ic_action_action_search);
        // The icon is a quarter larger than the text: with 40px text it is drawn at 50 by 50px.
        int size = (int) (textView.getTextSize() * 1.25);
        d.setBounds(0, 0, size, size);
        ImageSpan is = new ImageSpan(d);
        ssb.setSpan(is, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setHint(ssb);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // Submitting adds nothing, because filtering already runs on every text change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                AdapterPeopleList adapterSearch;
                ListAdapter adp = list.getAdapter();
                // A list that has shown the loading footer holds its adapter wrapped.
                if (adp instanceof HeaderViewListAdapter) {
                    adp = ((HeaderViewListAdapter) adp).getWrappedAdapter();
                }
                // The adapter the list already holds is filtered in place; only an exact
                // AdapterPeopleList class counts, otherwise a new adapter over all users is made
                // and filtered.
                if (adp != null && adp.getClass() == AdapterPeopleList.class) {

                    adapterSearch = (AdapterPeopleList) adp;
                    adapterSearch.getFilter().filter(newText);
                } else {
                    adapterSearch = new AdapterPeopleList(mContext, Users);
                    adapterSearch.getFilter().filter(newText);
                }
                // Passes the filtered adapter to loadData whichever branch produced it.
                loadData(adapterSearch);
                return true;
            }
        });

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Expanding focuses the field and forces the soft keyboard up; collapsing only
                // clears focus.
                searchView.requestFocus();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searchView.clearFocus();
                return true;
            }
        });

        // Leaves the field unfocused after setup; focus is requested only when the item expands.
        searchView.clearFocus();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected boolean canFetchMoreItems() {
        // The list's own paging state decides whether the scroll can load another page.
        return Users.canFetchMoreItems();
    }

    @Override
    protected void reload() {
        // Clears the loaded users, or recreates the list if onDestroy dropped it, then requests
        // again from the page the list then reports.
        isReloading = true;
        if (Users != null) {
            Users.clear();
        } else {
            Users = new BaseList<>();
        }
        executeRequestCallForUsers();
    }

    @Override
    protected void fetchMore() {
        // Moves the list to its next page before requesting, so the response is added to the rows
        // already shown.
        isFetching = true;
        if (Users != null) {
            Users.moveToNextPage();
        }
        executeRequestCallForUsers();
    }

    @Override
    protected void showsItemDetail(int itemSelected) {
        // Ignores positions past the end of the loaded users, and any tap while the list is null.
        if (Users == null || itemSelected >= Users.size()) {
            return;
        }
        User user;
        // A search may have filtered the rows, focused or not, so the position need not be the
        // user's place in the full list: the user is found by the tapped row's id instead.
        if (lastViewSelected != null) {
            user = getUserById(lastViewSelected.getId());
        } else {
            user = Users.get(itemSelected);
        }

        //this is for tablets
        if (shouldShowSplitViewMode()) {
            // Split view: the detail fragment replaces the detail pane and is given the user with
            // the FETCH flag set.
            PersonDetailFragment personFragment = new PersonDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("arg_person", user);
            bundle.putBoolean("FETCH", true);
            personFragment.setArguments(bundle);

            if (getActivity() != null) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.detail_fragment, personFragment).commit();
            }
        } else { //This is for the rest devices
            Intent i = new Intent(getActivity(), PersonDetailActivity.class);
            // The user's place in the full list, so onActivityResult replaces that entry with the
            // edited user.
            this.itemSelected = Users.indexOf(user);
            i.putExtra("arg_person", user);
            i.putExtra("FETCH", true);
            startActivityForResult(i, CODE_FOR_RELOAD);
        }
        // Needs adapterPeopleList to have been built by an earlier load or restore.
        adapterPeopleList.notifyDataSetChanged();
    }

    @Override
    protected void showsMessageForNoData() {
        super.showsMessageForNoData();
        // Hides the list and the loading view and shows the people-specific empty message.
        list.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        layoutNoData.setVisibility(View.VISIBLE);
        titleNoData.setText(getString(R.string.data_no_found_people));
    }

    @Override
    protected void hidesMessageForNoData() {
        layoutNoData.setVisibility(View.INVISIBLE);
    }

    private void executeRequestCallForUsers() {
        if (mUsersService != null) {
            // The department name is URL-encoded before being sent; mDepartment must be non-null
            // here. The list's page is the one asked for, so fetchMore gets the next page.
            String name = Uri.encode(mDepartment.getName());
            mUsersService.getUsersForDepartment(handlerServiceResponseForGetUsers, name, Users.page());
        }
    }

    private void handleSuccessResponseForGetUsers(@NonNull BaseList<User> result) {
        if (Users != null) {
            // Each response is added to the list, then the whole list is re-sorted with
            // MyNameComparable, so rows from a later page may land between earlier ones.
            Users.addAll(result);

            Collections.sort(Users, new MyNameComparable());

            // In split view the adapter gets the selected position and the detail pane is filled
            // at once, so each load also shows that user.
            if (shouldShowSplitViewMode()) {
                adapterPeopleList = new AdapterPeopleList(mContext, Users, itemSelected);
                showsItemDetail(itemSelected);
            } else {
                adapterPeopleList = new AdapterPeopleList(mContext, Users);
            }
            loadData(adapterPeopleList);
        }
    }

    /**
     * Requires mContext to be a BaseActivity: it shows the error and registers a retry that
     * reloads the whole list.
     */
    private void handleFailureResponseForGetUsers(ServiceException e) {
        ((BaseActivity)mContext).showDialogError(e);
        ((BaseActivity)mContext).setOnCertificateHandletMessageListener(new CertificateHandlerMessages() {
            @Override
            public void executeRequestAgain() {
                reload();
            }
        });
    }

    private void restoreActivity(Bundle savedInstanceState) {
        // Department and users come from the bundle written by onSaveInstanceState.
        mDepartment = savedInstanceState.getParcelable("arg_department");

        ArrayList<User> savedList = savedInstanceState.getParcelableArrayList(PARAM_PEOPLE_LIST);
        if (savedList != null) {
            Users.addAll(savedList);
        }

        // Saved users are shown without a request; an empty list, or a reload under way, sends a
        // new request instead.
        if (Users != null && Users.size() != 0 && !isReloading) {

            if (shouldShowSplitViewMode()) {
                adapterPeopleList = new AdapterPeopleList(mContext, Users, itemSelected);
                showsItemDetail(itemSelected);
            } else {
                adapterPeopleList = new AdapterPeopleList(mContext, Users);
            }
            loadData(adapterPeopleList);
        } else {
            executeRequestCallForUsers();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Edited-user reply: the returned user replaces the entry at itemSelected, set with
        // indexOf in showsItemDetail, and an index of -1 or past the end leaves the list
        // unchanged.
        if (requestCode == CODE_FOR_RELOAD && resultCode == com.belsanor.Constants.CODE_FOR_REFRESH) {
            User user = data.getParcelableExtra("arg_person");
            if (itemSelected >= 0 && itemSelected < Users.size()) {
                Users.set(itemSelected, user);
                adapterPeopleList = new AdapterPeopleList(mContext, Users);
                loadData(adapterPeopleList);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            // Any other OK result clears the list and requests again, so results are not
            // duplicated.
            if (Users != null) {
                Users.clear();
            }
            executeRequestCallForUsers();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Linear search that parses each user's id string as an int before comparing; a row with id 42
     * matches a user whose getId() is "42", and null comes back when no user matches.
     */
    private User getUserById(int id) {
        User user;
        for (int i = 0; i < Users.size(); i++) {
            user = Users.get(i);
            if (Integer.parseInt(user.getId()) == id) {
                return user;
            }
        }
        return null;
    }
}
