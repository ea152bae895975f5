/*
 * Shows a paged, filterable list of tickets, with a toolbar spinner that picks the filter group
 * and a search action that sends queries to a separate search screen. loadFilters reads the
 * filters from a cache and sets currentGroup. executeRequestCallForTickets then asks
 * TicketsService for ticketsList's current page under that group's URL, and the success callback
 * appends the page and passes it to the adapter through loadTickets. In split view the selected
 * ticket opens in a detail fragment beside the list; otherwise a detail activity is started. A
 * swipe status change refetches pages 1 up to the current page before swapping the list, and list,
 * filter, search and user state survive recreation through Icepick.
 */
package com.belsanor.ui.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belsanor.R;
import com.belsanor.cache.TicketsCache;
import com.belsanor.cache.TicketsFilterCache;
import com.belsanor.db.Persistence;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.Ticket;
import com.belsanor.models.TicketsFilter;
import com.belsanor.models.list.BaseList;
import com.belsanor.services.TicketsService;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.services.callbacks.ListCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.ui.activities.ActionDrawerListMenu;
import com.belsanor.ui.activities.BaseActivity;
import com.belsanor.ui.activities.CertificateHandlerMessages;
import com.belsanor.ui.activities.SearchActivity;
import com.belsanor.ui.activities.TicketDetailActivity;
import com.belsanor.ui.activities.TicketEditableActivity;
import com.belsanor.ui.adapters.AdapterTicketFilter;
import com.belsanor.ui.adapters.AdapterTicketList;
import com.belsanor.ui.customViews.BelsanorCustomSpinner;
import com.belsanor.ui.customViews.SwipeHelper;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;

import retrofit2.Response;

public class TicketsFragment extends ListFragment {
    /**
     * Argument key for the view mode string; the modes "Admin" and "Help Desk Admin" enable the
     * menu and the add hint.
     */
    public final static String PARAM_MODE_VIEW = "modeView";
    /**
     * Marks "no index"; getTicketAtIndex returns null for it.
     */
    public final static int VALUE_NULL = -1;
    @BindView(R.id.ticketDetailsTutorial)
    @Nullable
    View ticketDetailsTutorialView;
    @BindView(R.id.fab)
    FloatingActionButton fab;


    public TicketsService mTicketsService;
    /**
     * Set from outside when the detail screen asks for a refresh; loadTickets consumes it once and
     * clears it.
     */
    private boolean refreshFromDetail = false;
    private String mModeView;
    /**
     * Ticket returned by the editor or detail screen; loadTickets selects it once and then clears
     * it.
     */
    private Ticket createdTicket;
    /**
     * Ticket detail fragment shown in the right pane.
     */
    private Fragment mRightTicketDetailFragment;
    /**
     * boolean check when the activity was created.
     */
    private boolean mActivityWasCreated;
    private boolean noData = false;
    private BelsanorCustomSpinner filterSpinner;
    private SearchView searchView;
    private AdapterTicketList adapterTicketList;
    /**
     * Starts the ticket editor with request code 200, so onActivityResult handles its result the
     * same way as new_ticket's.
     */
    private View.OnClickListener onNewTicketClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, TicketEditableActivity.class);
            TicketsFragment.this.startActivityForResult(intent, 200);
        }
    };
    private MenuItem searchItem;
    private Toolbar toolbar;
    private SwipeHelper mSwipeHelper;
    private Unbinder unbinder;
    /**
     * Filter whose group URL is sent with every ticket request; while it is null, no request is
     * made.
     */
    public TicketsFilter currentGroup=null;
    /**
     * Pages loaded so far. Its page() number is the next page to request, and the whole list is
     * kept across recreation.
     */
    @NonNull
    @State BaseList<Ticket> ticketsList = new BaseList<>();
    /**
     * Filter groups shown in the spinner; current_position_filter indexes into this list.
     */
    @State ArrayList<TicketsFilter> Filters=null;
    @State int current_position_filter=0;
    /**
     * True when the filter dropdown was open at save time, so onResume can reopen it once.
     */
    @State Boolean filtersVisible=false;
    @State Boolean searchExpanded=false;
    @State String searchText=null;
    @State ProfileUser currentUser=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void bindView(View view) {
        unbinder = ButterKnife.bind(this, view);
    }

    /**
     * Toolbar dropdown filter selection listener.
     */
    private AdapterView.OnItemSelectedListener mOnNavigationListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // mActivityWasCreated skips the first selection callback after a fresh start, and
            // selecting the position already shown does nothing. Only a real change from the user
            // reloads the list.
            if (!mActivityWasCreated && current_position_filter!=position && getActivity()!=null){
                if (list!=null)
                    list.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                hidesMessageForNoData();
                current_position_filter=position;
                currentGroup= Filters.get(current_position_filter);
                // The chosen filter name is stored on the user and written to the database, so
                // loadFilters picks it again next time.
                currentUser.setFilterName(currentGroup.getProp_name());
                Persistence mDbPersistence = new Persistence(getActivity().getApplicationContext());
                mDbPersistence.updateProfileInDB(currentUser);
                // Cancels any request still in flight before clearing, so results for the old
                // filter are not appended to the new list.
                TicketsFragment.this.mTicketsService.cancel();
                ticketsList.clear();
                // The selection goes back to the top, and the cleared list starts requesting from
                // its first page.
                lastPositionSelected = 0;
                TicketsFragment.this.executeRequestCallForTickets();
            }
            // Cleared after every callback, so only the one selection right after creation is
            // ignored.
            mActivityWasCreated = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final FragmentActivity self = getActivity();
        // Instantiates the service class for sending requests
        mTicketsService = new TicketsService(getContext());
        if (self == null) return;

        // The tutorial button exists only in split view. Tapping it tells the detail fragment the
        // tutorial is done, but only if that fragment is a TicketDetailsFragment, and then hides
        // the overlay.
        if (shouldShowSplitViewMode() && ticketDetailsTutorialView != null) {
            Button btnTutorialDone = (Button) ticketDetailsTutorialView.findViewById(R.id.btnTutorialDone);
            btnTutorialDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = self.getSupportFragmentManager().findFragmentById(R.id.detail_fragment);
                    if (fragment != null && fragment.getClass() == TicketDetailsFragment.class) {
                        TicketDetailsFragment ticketDetailsFragment = (TicketDetailsFragment) fragment;
                        ticketDetailsFragment.doneTutorial();
                    }
                    ticketDetailsTutorialView.setVisibility(View.INVISIBLE);
                }
            });
        }

        if (fab != null) {

            fab.setVisibility(View.VISIBLE);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new_ticket();
                }
            });
        }
        toolbar= (Toolbar) self.findViewById(R.id.toolbar);

        if (getArguments() != null) {
            mModeView = getArguments().getString(PARAM_MODE_VIEW);
        } else {
            mModeView = "";
        }
        setHasOptionsMenu(true);

        // On a fresh start the user is loaded if needed, the filters are loaded and the first page
        // is requested. loadFilters must run first because it sets currentGroup, without which no
        // request is sent. On recreation the saved fields are restored instead.
        if (savedInstanceState == null) {
            lastPositionSelected = 0;

            if (getActivity()!=null)
              AnalyticsUtils.trackPageView((AnalyticsApplication) getActivity().getApplication(), "/tickets");

            mActivityWasCreated = true;
            if (currentUser==null){
                Persistence mDbPersistence = new Persistence(self.getApplicationContext());
                currentUser = mDbPersistence.getUserLogged();
            }
            loadFilters();
            executeRequestCallForTickets();
        } else {
            Icepick.restoreInstanceState(this,savedInstanceState);
            TicketsFragment.this.restoreActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (searchItem!=null)
            searchItem.collapseActionView();

        // Set the dropdown to filter tickets
        if (toolbar != null) {
            // Posted to the toolbar's queue so the spinner lookup and reopening run after the
            // pending view work. filtersVisible is reset afterwards, so the dropdown reopens at
            // most once per save.
            toolbar.post(new Runnable() {
                @Override
                public void run() {
                    setFilterSpinner();
                    if (filtersVisible && filterSpinner != null) {
                        if (!shouldShowSplitViewMode()) {
                            setFiltersDropdownWidth();
                        }
                        filterSpinner.performClick();
                    }
                    filtersVisible = false;

                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 is used by both the editor and the detail screen. Result code 1 or
        // CODE_FOR_REFRESH reloads the filters and refetches the list from page 1, and
        // createdTicket is taken from the cache by the returned id.
        if (requestCode == 200 && (resultCode==1 || resultCode==com.belsanor.Constants.CODE_FOR_REFRESH)){
            boolean unable_to_see_ticket = data.getBooleanExtra("unable_to_see_ticket", false);
            createdTicket = TicketsCache.getTicket(data.getStringExtra("TICKET_DETAIL"));
            if (unable_to_see_ticket) {
                if (getActivity()!=null) {
                    Toast.makeText(getActivity().getApplicationContext(), "Ticket #" + createdTicket.getId() + " has been created", Toast.LENGTH_SHORT).show();
                }
            }
            loadFilters();
            updateFragment();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * showMenuOptions
     *
     * @param menu     the instance menu
     * @param inflater the instance MenuInflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is built only for cloud-type users or the two admin view modes. In other cases
        // searchItem and searchView stay null.
        if (currentUser.getType()==ProfileUser.cloudType||mModeView.equals("Admin") || mModeView.equals("Help Desk Admin")){
            if (isAdded()){

                inflater.inflate(R.menu.menu_tickets, menu);

                searchItem = menu.findItem(R.id.menuSearch);
                searchItem.setActionView(R.layout.action_search_view);
                searchView = (SearchView) searchItem.getActionView().findViewById(R.id.searchView);
                searchView.setIconifiedByDefault(false);
                searchView.setIconified(false);
                //Color the search_plate container
                int search_plate = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
                View viewContent = searchView.findViewById(search_plate);
                viewContent.setBackgroundResource(R.drawable.actionbar_searchview_selector);
                //Hide the search icon
                int search_mag_icon = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
                ImageView searchIcon = (ImageView)searchView.findViewById(search_mag_icon);
                searchIcon.setImageDrawable(null);
                searchIcon.setVisibility(View.GONE);
                //Change icon to clear text
                int search_close_btn = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
                ImageView searchClean = (ImageView)searchView.findViewById(search_close_btn);
                searchClean.setImageDrawable(searchView.getContext().getResources().getDrawable(R.drawable.ic_action_content_cancel));
                searchClean.setBackgroundResource(R.drawable.actionbar_buttons_selector);
                int search_src_text = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                final AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(search_src_text);
                searchTextView.setHintTextColor(searchView.getContext().getResources().getColor(R.color.gray_light_divider_list_drawerNav));
                searchTextView.setTextColor(getResources().getColor(android.R.color.white));

                // The three leading spaces leave room for the icon: the span over index 1 to 2
                // swaps the middle space for the search drawable in front of the hint text.
                SpannableStringBuilder stopHint = new SpannableStringBuilder("   ");
                stopHint.append(getString(R.string.search_hint_tickets));
                searchTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (!b){
                            TicketsFragment.this.hideSoftKeyboard();
                        }
                    }
                });
                Drawable searchDrawable= searchView.getContext().getResources().getDrawable(R.drawable.ic_action_action_search);
                // The icon is scaled to the text size, for example 40 px text gives a 50 px
                // square.
                int dpToPixel = (int)(searchTextView.getTextSize() * 1.25);
                searchDrawable.setBounds(0, 0, dpToPixel, dpToPixel);
                ImageSpan span = new ImageSpan(searchDrawable);
                stopHint.setSpan(span, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchTextView.setHint(stopHint);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        searchView.clearFocus();
                        searchItem.collapseActionView();
                        Intent mIntent = new Intent(getActivity(), SearchActivity.class);
                        if (currentUser.getType()==ProfileUser.cloudType && currentGroup != null) {
                            mIntent.putExtra("filter", currentGroup.getProp_group_url());
                        }
                        mIntent.putExtra("search", searchView.getQuery().toString());
                        mIntent.putExtra("mode", SearchActivity.ModeSearch.TICKET);
                        startActivity(mIntent);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String query) {
                        return true;
                    }
                });
                searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        // The search expands and forces the keyboard only when the activity's
                        // drawer is closed. Returning false keeps it collapsed, which assumes the
                        // activity is an ActionDrawerListMenu.
                        if (getActivity() != null && !((ActionDrawerListMenu) getActivity()).isDrawerOpen()) {
                            searchView.requestFocus();
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null)
                                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        searchView.clearFocus();
                        return true;
                    }
                });

                // Restores a search that was open at save time, with its text, without submitting
                // it.
                if (searchExpanded && searchText!=null) {
                    searchView.requestFocus();
                    searchItem.expandActionView();
                    searchView.setQuery(searchText, false);
                }else{
                    searchView.clearFocus();
                }
            }

        }
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any item other than add hides the search icon again and shows the keyboard on the search
        // view. Returning false lets other handlers process that item.
        if (item.getItemId() == R.id.action_bar_add) {
            new_ticket();
            return true;
        }
        int search_mag_icon = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView searchIcon = (ImageView)searchView.findViewById(search_mag_icon);
        searchIcon.setImageDrawable(null);
        searchIcon.setVisibility(View.GONE);
        if (getActivity()!=null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm!=null)
                imm.showSoftInput(searchView, InputMethodManager.SHOW_FORCED);
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Clears the list, cancels pending requests and releases the ButterKnife bindings before
        // the fragment is torn down.
        ticketsList.clear();
        if (mTicketsService!=null) mTicketsService.cancel();
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    protected boolean canFetchMoreItems(){
        return ticketsList.canFetchMoreItems();
    }

    /**
     * Starts again from an empty list at page 1. createdTicket is cleared by loadTickets after
     * use, so the newly created ticket is not selected a second time.
     */
    protected void reload(){
        isReloading = true;
        ticketsList = new BaseList<>();
        TicketsFragment.this.executeRequestCallForTickets();
    }

    /**
     * Ignored while a reload is running, so a reload and a next-page fetch never mix. The page
     * number is advanced before the request because the request reads it from ticketsList.
     */
    protected void fetchMore(){
        if (!isReloading) {
            isFetching = true;
            ticketsList.moveToNextPage();
            executeRequestCallForTickets();
        }
    }

    public boolean isRefreshFromDetail() {
        return refreshFromDetail;
    }

    public void setRefreshFromDetail(boolean refreshFromDetail) {
        this.refreshFromDetail = refreshFromDetail;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (searchItem!=null && searchView!=null) {
            // The search state is recorded only if the menu was built.
            searchExpanded = searchItem.isActionViewExpanded();
            searchText = searchView.getQuery().toString();
        }
        setFilterSpinner();
        // filtersVisible is set only when the dropdown is open or it was already pending. It is
        // never cleared here; onResume clears it.
        if(filtersVisible||((filterSpinner!=null)&&(filterSpinner.isOpen()))){
            filtersVisible=true;
        }
        Icepick.saveInstanceState(this,outState);
        hideSoftKeyboard();
    }

    @Override
    protected void showsItemDetail(int index) {
        if (ticketsList == null){
            return;
        }
        if (shouldShowSplitViewMode()) {
            Bundle arguments = new Bundle();
            if (index > ticketsList.getTotalItems() || index < 0) {
                index = 0;
            }
            if (index < ticketsList.size()) {
                arguments.putString("TICKET_DETAIL",ticketsList.get(index).getId());
                mRightTicketDetailFragment = new TicketDetailsFragment();
                mRightTicketDetailFragment.setArguments(arguments);

                if (getActivity() != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.detail_fragment, mRightTicketDetailFragment, TicketDetailsFragment.LOG_TAG);
                    fragmentTransaction.commit();
                }
            }
        } else {
            if (searchItem!=null)
                searchItem.collapseActionView();
            showsTicketDetails(index);
        }

    }

    @Override
    protected void showsMessageForNoData(){
        super.showsMessageForNoData();
        mSwipeRefreshLayout.setRefreshing(false);
        // In split view the detail pane is hidden so no stale ticket stays visible next to the
        // empty message.
        if (shouldShowSplitViewMode() && getActivity()!=null){
            getActivity().findViewById(R.id.detail_fragment).setVisibility(View.GONE);
        }
        layoutNoData.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        titleNoData.setText("No Tickets Found");
        if(mModeView.equals("Admin") || mModeView.equals("Help Desk Admin")){
            descriptionNoData.setText("Click the + button to add a ticket");
        }
    }

    @Override
    protected void hidesMessageForNoData(){
        noData = false;
        layoutNoData.setVisibility(View.INVISIBLE);
    }
    // Listeners
    ListCallback<Ticket> handlerServiceResponseForGetTickets = new ListCallback<Ticket>() {
        @Override
        public void onSuccess(BaseList<Ticket> ticketList, Response response) {
            TicketsFragment.this.handleSuccessResponseForGetTickets(ticketList);
        }

        @Override
        public void onFailure(ServiceException exception) {
            TicketsFragment.this.handleFailureResponseForGetTickets(exception);
        }
    };

    /**
     * Handles a swipe status change. On success the list is rebuilt through a partial reload; on
     * failure a toast is shown and the refresh spinner is stopped.
     */
    BaseCallback<Ticket> handlerServiceResponseForChangeStatus = new BaseCallback<Ticket>() {
        Ticket changedTicket;
        BaseList<Ticket> newTicketList;

        @Override
        public void onSuccess(final Ticket changedTicket) {
            // isReloading blocks fetchMore until concludeUpdate clears it.
            isReloading = true;
            this.changedTicket = changedTicket;
            executeRequestCallForPartialTicketsReload();
        }

        @Override
        public void onFailure(ServiceException exception) {
            if (getActivity() != null) {
                Toast.makeText(getActivity().getApplicationContext(), "Unable to change ticket status.", Toast.LENGTH_SHORT).show();
            }
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // Starts refetching from page 1 with the current list's page size, into a new list, so the
        // visible list is not touched until every page has arrived.
        private void executeRequestCallForPartialTicketsReload() {
            int totalPageSize = ticketsList.getSizePerPage();
            int firstPage = 1;
            newTicketList = new BaseList<>();
            if (currentGroup != null & mTicketsService != null) {
                mTicketsService.getTickets(handlerServiceResponseForRecursivelyGetTickets, currentGroup.getProp_group_url(), totalPageSize, firstPage);
            }
        }

        ListCallback<Ticket> handlerServiceResponseForRecursivelyGetTickets = new ListCallback<Ticket>() {
            @Override
            public void onSuccess(BaseList<Ticket> ticketList, Response response) {
                // Hides the empty-list message once a non-empty page comes back while it is shown.
                if(ticketList.size() > 0 && noData){
                    hidesMessageForNoData();
                }
                newTicketList.addAll(ticketList);
                retrieveMoreTickets();
            }

            @Override
            public void onFailure(ServiceException exception) {
                TicketsFragment.this.handleFailureResponseForGetTickets(exception);
            }

        };

        // Keeps requesting the next page until the new list reaches the page the old list had
        // loaded or the server has no more. For example, with the old list on page 3, pages 2 and
        // 3 are fetched before the swap. An empty first page shows the no-data message and clears
        // the list instead.
        private void retrieveMoreTickets() {
            if (newTicketList.size() == 0) {
                showsMessageForNoData();

                ticketsList.clear();
                adapterTicketList.notifyDataSetChanged();

                concludeUpdate();
            }
            else if (newTicketList.canFetchMoreItems() && newTicketList.page() < ticketsList.page()) {

                newTicketList.moveToNextPage();

                mTicketsService.getTickets(handlerServiceResponseForRecursivelyGetTickets,currentGroup.getProp_group_url(), newTicketList.getSizePerPage(), newTicketList.page());
            }
            else {
                // The old list is replaced only after the last page arrives. In split view the
                // detail pane and the selection are then updated.
                ticketsList = newTicketList;
                adapterTicketList.updateList(ticketsList);

                if (shouldShowSplitViewMode()) {
                    showsItemDetail(lastPositionSelected);
                    updateTabletView();
                }

                concludeUpdate();
            }
        }

        private void concludeUpdate() {
            isReloading = false;
            // Offers undo for the changed ticket, using the rebuilt list and the current
            // selection.
            mSwipeHelper.showUndoBar(getView(), ticketsList, changedTicket, lastPositionSelected);
            mSwipeRefreshLayout.setRefreshing(false);
        }

        // Keeps the tablet selection on the ticket that was selected before the change. An undo
        // resets it to the top. If the changed ticket was the selected one, its new position is
        // shown. Otherwise the previous ticket's id is checked one row above and one row below,
        // since a status change can shift it by one. If it is in neither place, the selection
        // falls back to row 0.
        private void updateTabletView() {
            if (mSwipeHelper.wasUndoAction()){
                adapterTicketList.setLastPositionSelected(0);
                adapterTicketList.notifyDataSetChanged();
                getListView().setSelection(0);
            }
            else if (lastPositionSelected < adapterTicketList.getCount()){
                if (mSwipeHelper.isSelectedTicketChanged()) {
                    showsItemDetail(mSwipeHelper.getChangedTicketPosition());
                } else if (lastPositionSelected >= 0) {
                    // Only when the row at lastPositionSelected no longer holds the previous
                    // ticket does the selection need to move.
                    if (!mSwipeHelper.getPreviouslySelectedTicketID().equals(ticketsList.get(lastPositionSelected).getId())) {
                        if (lastPositionSelected - 1 >= 0 && mSwipeHelper.getPreviouslySelectedTicketID().equals(ticketsList.get(lastPositionSelected - 1).getId())) {
                            adapterTicketList.setLastPositionSelected(--lastPositionSelected);
                            adapterTicketList.notifyDataSetChanged();
                        }
                        else if (lastPositionSelected + 1 < adapterTicketList.getCount() && mSwipeHelper.getPreviouslySelectedTicketID().equals(ticketsList.get(lastPositionSelected + 1).getId())) {
                            adapterTicketList.setLastPositionSelected(++lastPositionSelected);
                            adapterTicketList.notifyDataSetChanged();
                        }
                        else {
                            lastPositionSelected = 0;
                            showsItemDetail(lastPositionSelected);

                            adapterTicketList.setLastPositionSelected(lastPositionSelected);
                            adapterTicketList.notifyDataSetChanged();

                            getListView().setSelection(0);
                        }
                    }
                }
            }
            else {
                adapterTicketList.setLastPositionSelected(lastPositionSelected);
                adapterTicketList.notifyDataSetChanged();
            }
        }
    };

    /**
     * The page number comes from ticketsList, so callers set or advance it first. The page size is
     * always PER_PAGE.
     */
    private void executeRequestCallForTickets() {
        if (currentGroup != null) {
            int sizePerPage = com.belsanor.models.list.Constants.PER_PAGE;
            mTicketsService.getTickets(handlerServiceResponseForGetTickets, currentGroup.getProp_group_url(), sizePerPage, ticketsList.page());
        }
    }

    private void handleSuccessResponseForGetTickets(BaseList<Ticket> ticketList) {
        ticketsList.addAll(ticketList);
        // The first page in split view also fills the detail pane with the selected row.
        if (shouldShowSplitViewMode() && ticketsList.page() == 1) {
            showsItemDetail(lastPositionSelected);
        }
        loadTickets();
    }

    /**
     * Shows the error dialog and registers a retry that reloads from page 1. mContext must be a
     * BaseActivity.
     */
    private void handleFailureResponseForGetTickets(ServiceException exception) {
        ((BaseActivity) mContext).showDialogError(exception);
        ((BaseActivity) mContext).setOnCertificateHandletMessageListener(new CertificateHandlerMessages(){
            @Override
            public void executeRequestAgain() {
                reload();
            }
        });
    }
    /**
     * After recreation the user and filters are reloaded. An empty list, or a reload that was
     * under way, sends a request again. Otherwise the saved list is shown as it is.
     */
    private void restoreActivity(){
        if (currentUser==null && getActivity()!=null){
            Persistence mDbPersistence = new Persistence(getActivity().getApplicationContext());
            currentUser = mDbPersistence.getUserLogged();
        }
        loadFilters();
        if (ticketsList.size()==0) {
            executeRequestCallForTickets();
        }
        else if (isReloading) {
            executeRequestCallForTickets();
        }
        else {
            loadTickets();
        }
    }

    private void loadFilters(){
        // Filters.get(0) requires the cache to return at least one filter.
        TicketsFilterCache mCachedFilters = new TicketsFilterCache(getActivity(),currentUser.isCloudType());
        mCachedFilters.retrieveFilters();
        Filters = mCachedFilters.getFilterList();
        currentGroup = Filters.get(0);

        // For the helpdesk_tech role, three filters are removed by index in descending order, so
        // each removal leaves the lower indices valid. Desktop-type users with this role also lose
        // the add button.
        if (new Persistence(getActivity()).getRoleUserinPreferences().equalsIgnoreCase("helpdesk_tech")){
            int unassigned = 6;
            int needAck = 3;
            int createdByMe = 2;
            Filters.remove(unassigned);
            Filters.remove(needAck);
            Filters.remove(createdByMe);
            if(currentUser.getType() == ProfileUser.desktopType){
                fab.setVisibility(View.GONE);
            }
        }

        //Move to saved filter
        if (currentUser.getFilterName()!=null)
            for (int p=0;p<Filters.size();p++)
                if (Filters.get(p).getProp_name().equals(currentUser.getFilterName())) {
                    current_position_filter = p;
                    break;
                }

        currentGroup= Filters.get(current_position_filter);
        addDropDownFilter();
    }

    private void showsTicketDetails(int ticketPosition) {
        // Positions beyond the loaded list are ignored.
        if (ticketPosition < ticketsList.size()) {
            TicketsFragment.this.hideSoftKeyboard();
            Intent intent = new Intent(getActivity(), TicketDetailActivity.class);
            intent.putExtra("TICKET_DETAIL", getTicketAtIndex(ticketPosition).getId());
            startActivityForResult(intent, 200);
        }
    }

    private void new_ticket() {
        Intent intent = new Intent(getActivity(), TicketEditableActivity.class);
        startActivityForResult(intent, 200);
    }
    private void loadTickets(){
        // Without a created ticket or a refresh request, the list is just shown. A refresh from
        // the detail screen is consumed once. If the created ticket already heads the list, the
        // list is shown as it is. Otherwise the selection goes to the top and, in split view, the
        // created ticket's details open in the detail pane.
        if (createdTicket == null && !isRefreshFromDetail()) {
            loadAdapterTicketList();
        } else if(isRefreshFromDetail()){
            setRefreshFromDetail(false);
            loadAdapterTicketList();
        }
        else if (ticketsList.size() > 0 && ticketsList.get(0).getId().equals(createdTicket.getId())) {
            loadAdapterTicketList();
        } else {
            lastPositionSelected = 0;
            loadAdapterTicketList();
            if (shouldShowSplitViewMode()) {
                Bundle arguments = new Bundle();
                arguments.putString("TICKET_DETAIL",createdTicket.getId());
                mRightTicketDetailFragment = new TicketDetailsFragment();
                mRightTicketDetailFragment.setArguments(arguments);

                if (TicketsFragment.this.getActivity() != null) {
                    FragmentManager fragmentManager = TicketsFragment.this.getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.detail_fragment, mRightTicketDetailFragment, TicketDetailsFragment.LOG_TAG);
                    fragmentTransaction.commit();
                }
            }
        }
        createdTicket = null;
    }

    /**
     * Init adapter for the ticket list.
     */
    public void loadAdapterTicketList() {
        // The first call builds the adapter, with the selected row in split view, and a
        // SwipeHelper wired to the status-change callback. Later calls only hand the adapter the
        // current list.
        if (adapterTicketList == null) {
            if (shouldShowSplitViewMode()) {
                adapterTicketList = new AdapterTicketList(mContext, this.ticketsList, getListView(), lastPositionSelected);
            }
            else {
                adapterTicketList = new AdapterTicketList(mContext, this.ticketsList, getListView());
            }
            mSwipeHelper = new SwipeHelper(mTicketsService, handlerServiceResponseForChangeStatus, mSwipeRefreshLayout);
            adapterTicketList.setSwipeDetectorCallback(mSwipeHelper);
        } else {
            adapterTicketList.updateList(ticketsList);
        }
        TicketsFragment.super.loadData(adapterTicketList);
    }

    /**
     * Returns null for VALUE_NULL or an index at or past the loaded size.
     */
    public Ticket getTicketAtIndex(int index) {
        Ticket ticket = null;
        if (index != VALUE_NULL && index < ticketsList.size())
            ticket = ticketsList.get(index);
        return ticket;
    }

    /**
     * Reloads the ticket list.
     */
    public void updateFragment() {
        // The list is hidden and the loading view shown until the reload's response arrives.
        list.setVisibility(View.INVISIBLE);
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);
        reload();
    }

    /**
     * Add drop-down list filter in the toolbar
     */

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void addDropDownFilter() {
        // The "spinner_nav" tag ensures the toolbar gets only one spinner, even when loadFilters
        // runs again. The listener is attached before setSelection, so mActivityWasCreated decides
        // whether that first callback reloads.
        if ((toolbar != null) && toolbar.findViewWithTag("spinner_nav") == null) {
            filterSpinner = new BelsanorCustomSpinner(getActivity());

            filterSpinner.setTag("spinner_nav");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                filterSpinner.setBackground(null);
            } else {
                filterSpinner.setBackgroundDrawable(null);
            }
            AdapterTicketFilter filterAdapter = new AdapterTicketFilter(getActivity(), Filters);
            if (filterSpinner != null) {
                filterSpinner.setVisibility(View.VISIBLE);
                filterSpinner.setAdapter(filterAdapter);
            }
            if (!shouldShowSplitViewMode())
                setFiltersDropdownWidth();
            // The vertical offset is applied only on API levels above 19.
            if (Build.VERSION.SDK_INT > 19) {
                filterSpinner.setDropDownVerticalOffset(dpToPx(50));
            }
            filterAdapter.notifyDataSetChanged();
            filterSpinner.setOnItemSelectedListener(mOnNavigationListener);
            toolbar.addView(filterSpinner);
            filterSpinner.setSelection(current_position_filter);

        }
    }

    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // Scales by the horizontal dpi over the 160 dpi baseline, for example 50 dp at xdpi 320
        // gives 100 px.
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setFiltersDropdownWidth(){
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if (wm!=null) {
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                filterSpinner.setDropDownWidth(size.x);
            }
        }
    }

    /**
     * Picks up a spinner already in the toolbar when the field is null, such as one added before
     * the fragment was recreated.
     */
    private void setFilterSpinner(){
        if ((toolbar != null) && filterSpinner==null) {
            filterSpinner = (BelsanorCustomSpinner)toolbar.findViewWithTag("spinner_nav");
        }
    }

    /**
     * Hides the keyboard using the window token of the search text field. It does nothing until
     * the search menu has been built.
     */
    public void hideSoftKeyboard() {
        if (searchView != null) {
            int search_src_text = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(search_src_text);
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(searchTextView.getWindowToken(), 0);
            }
        }
    }

    /**
     * Sets the height in pixels of the see-more/see-less placeholder in the tutorial overlay, then
     * shows the overlay. It does nothing where the overlay is absent, outside split view.
     */
    public void showTutorial(int seeMoreSeeLessHeight) {
        if (ticketDetailsTutorialView != null) {
            View seeMoreSeeLessTutorialView = ticketDetailsTutorialView.findViewById(R.id.seeMoreLessTutorialView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) seeMoreSeeLessTutorialView.getLayoutParams();
            params.height = seeMoreSeeLessHeight;
            seeMoreSeeLessTutorialView.setLayoutParams(params);
            seeMoreSeeLessTutorialView.requestLayout();
            ticketDetailsTutorialView.requestLayout();
            ticketDetailsTutorialView.setVisibility(View.VISIBLE);
        }
    }

    public void hideTutorial() {
        if (ticketDetailsTutorialView != null) {
            ticketDetailsTutorialView.setVisibility(View.INVISIBLE);
        }
    }
}
