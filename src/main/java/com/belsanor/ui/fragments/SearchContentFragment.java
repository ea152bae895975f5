/*
 * Runs one paged search for a single kind of result (tickets, devices or people), picked by the
 * mode in its arguments, and shows the results in a list. onViewCreated reads the search text and
 * mode, builds the services and asks for the first page. The matching success callback appends the
 * page to that mode's BaseList, and loadData rebuilds the adapter, adds or removes the loading
 * footer and shows the list. The inner ScrollListener notices when the user nears the end and
 * calls fetchMore, which moves to the next page and repeats the request. The flags loading and
 * isFetching are shared by the scroll listener, fetchMore, loadData and the failure handler, and
 * decide whether a scroll starts another page request.
 */
package com.belsanor.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.GroupInventory;
import com.belsanor.models.SearchDevice;
import com.belsanor.models.SearchPeople;
import com.belsanor.models.SearchTicket;
import com.belsanor.models.Ticket;
import com.belsanor.models.User;
import com.belsanor.models.list.BaseList;
import com.belsanor.services.GroupsInventoryService;
import com.belsanor.services.TicketsService;
import com.belsanor.services.UsersService;
import com.belsanor.services.callbacks.SearchCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.ui.activities.DeviceDetailsActivity;
import com.belsanor.ui.activities.PersonDetailActivity;
import com.belsanor.ui.activities.TicketDetailActivity;
import com.belsanor.ui.adapters.AdapterDevicesInventoryList;
import com.belsanor.ui.adapters.AdapterPeopleList;
import com.belsanor.ui.adapters.AdapterTicketList;
import com.belsanor.ui.adapters.BaseAdapterList;
import com.belsanor.ui.strictMode.StrictModeHelper;

public class SearchContentFragment extends BaseFragment {

    /**
     * Keys of the argument bundle built by newInstance; onViewCreated reads the search text and
     * mode back under KEY_SEARCH and KEY_MODE.
     */
    private static final String KEY_SEARCH = "search";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MODE = "mode";
    /**
     * Key under which onViewCreated reads the last selected row from the saved state.
     */
    public static final String PARAM_LAST_POSITION_SELECTED = "last_position_selected";
    public static final String PARAM_IS_RELOADING = "is_reloading";
    public static final int VALUE_NULL = -1;
    private ModeSearch modeSearch;
    private GroupsInventoryService mDevicesService;
    /**
     * One result list per mode, each created empty in onViewCreated; only the one matching
     * modeSearch is filled, and its page() value is the page the next request asks for.
     */
    private BaseList<Ticket> Tickets = null;
    private BaseList<GroupInventory> Devices = null;
    private BaseList<User> People = null;

    private ListView list;
    private Context mContext;
    private View loadingFooter;
    private View loadingView;
    private View layoutNoData;
    private TextView lb_Title;
    private TextView lb_Description;
    private String searchString;
    /**
     * First visible row when a later page was requested; loadData scrolls to the row after it once
     * that page has been added.
     */
    private int topItem = 0;
    private UsersService mPeopleService;
    /**
     * Row highlighted in split view; it comes from the saved state or from a click and is passed
     * on to the adapter.
     */
    private int lastPositionSelected;
    private BaseAdapterList<?> adapterList;
    /**
     * Set when a scroll triggers fetchMore; while it is true onScroll starts no new fetch, and it
     * is cleared by loadData, by the scroll listener when rows arrive, or by the failure handler.
     */
    private boolean loading;
    /**
     * True only while a page after the first is being requested; loadData and the failure handler
     * use it to tell an added page from the first load.
     */
    private boolean isFetching;
    private TicketsService mTicketsService;

    /**
     * Packs the search text, title and mode into the fragment arguments, which the framework keeps
     * when it re-creates the fragment.
     */
    public static SearchContentFragment newInstance(String search, String title, ModeSearch mode) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SEARCH, search);
        bundle.putString(KEY_TITLE, title);
        bundle.putSerializable(KEY_MODE, mode);

        SearchContentFragment fragment = new SearchContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.search_pager_item, container, false);
    }

    @Override
    public void onAttach(Context context) {
        // Kept so adapters can be built and the inflater service fetched after attachment.
        mContext = context;
        super.onAttach(mContext);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StrictModeHelper.enableDefaults();
        // New empty lists each time the view is created, so results from an earlier view are not
        // carried over.
        Devices = new BaseList<GroupInventory>();
        Tickets = new BaseList<Ticket>();
        People = new BaseList<User>();
        loading = false;
        isFetching = false;
        lastPositionSelected = 0;

        if (savedInstanceState != null) {
            lastPositionSelected = savedInstanceState.getInt(PARAM_LAST_POSITION_SELECTED);
        }

        Bundle args = getArguments();
        if(args != null) {
            searchString = args.getString(KEY_SEARCH);
            this.modeSearch = (ModeSearch) args.getSerializable(KEY_MODE);

            list = (android.widget.ListView)view.findViewById(android.R.id.list);
            loadingView = view.findViewById(R.id.showing_loading_text);
            layoutNoData = view.findViewById(R.id.msgNoData);
            lb_Title = (TextView)view.findViewById(R.id.lblNoDataTitle);
            lb_Description = (TextView)view.findViewById(R.id.lblNoDataDescription);
            // The listener is given the mode, but its paging goes through this fragment's
            // canFetchMoreItems and fetchMore.
            list.setOnScrollListener(new ScrollListener(this.modeSearch));

            // With no mode, no service is created and nothing is requested, so the loading view
            // stays as inflated.
            if (this.modeSearch != null) {
                mTicketsService = new TicketsService(getContext());
                mDevicesService = new GroupsInventoryService(getContext());
                mPeopleService = new UsersService(getContext());

                if (this.modeSearch == ModeSearch.TICKET) {
                    executeRequestCallForSearchTickets(searchString);
                } else if (this.modeSearch == ModeSearch.DEVICE) {
                    executeRequestCallForSearchDevices(searchString);
                } else if (this.modeSearch == ModeSearch.PEOPLE) {
                    executeRequestCallForSearchPeople(searchString);
                }
            }
        }
    }

    /// <summary>
    /// Shows the ticket detail.
    /// </summary>
    private void showsTicketDetails(int position) {
        Intent intent = new Intent(getActivity(), TicketDetailActivity.class);
        // Only the ticket id is passed, under the TICKET_DETAIL extra.
        intent.putExtra("TICKET_DETAIL",  getTicketAtIndex(position).getId());
        startActivity(intent);
    }

    /// <summary>
    /// Get the Ticket.
    /// </summary>
    public Ticket getTicketAtIndex(int position)
    {
        // -1 means no selection and yields null; any other position goes straight to Tickets.get.
        return (position != -1 ? Tickets.get(position) : null);
    }

    /// <summary>
    /// Shows the device detail.
    /// </summary>
    private void showsDeviceDetails(int position) {
        Intent intent = new Intent(getActivity(), DeviceDetailsActivity.class);
        // The whole GroupInventory goes into the intent, so it has to be a type one of putExtra's
        // overloads accepts.
        intent.putExtra("arg_group_device", Devices.get(position));
        startActivity(intent);
    }

    /// <summary>
    /// Shows the person detail.
    /// </summary>
    private void showsPeopleDetails(int position) {
        Intent intent = new Intent(getActivity(), PersonDetailActivity.class);
        intent.putExtra("arg_person",  People.get(position));
        startActivity(intent);
    }

    /**
     * Only the ticket-list success hook is overridden; SearchCallback runs its own handling first,
     * then the page is appended.
     */
    SearchCallback<SearchTicket> handlerServiceResponseForGetSearchTickets = new SearchCallback<SearchTicket>() {
        @Override
        protected void onTicketsSuccess(BaseList<Ticket> ticket) {
            super.onTicketsSuccess(ticket);
            handleSuccessResponseForGetSearchTickets(ticket);
        }

        @Override
        public void onFailure(ServiceException throwable) {
            handleFailureResponseForGetSearchTickets(throwable);
        }
    };


    /**
     * Same pattern as the ticket callback, but for the device-list success hook.
     */
    SearchCallback<SearchDevice> handlerServiceResponseForGetSearchDevices = new SearchCallback<SearchDevice>() {
        @Override
        protected void onGroupInventorySuccess(BaseList<GroupInventory> list) {
            super.onGroupInventorySuccess(list);
            handleSuccessResponseForGetSearchDevices(list);
        }

        @Override
        public void onFailure(ServiceException throwable) {
            handleFailureResponseForGetSearchTickets(throwable);
        }
    };

    /**
     * Same pattern again, for the user-list success hook.
     */
    SearchCallback<SearchPeople> handlerServiceResponseForGetSearchPeople = new SearchCallback<SearchPeople>() {
        @Override
        protected void onUsersSuccess(BaseList<User> people) {
            super.onUsersSuccess(people);
            handleSuccessResponseForGetSearchPeople(people);
        }

        @Override
        public void onFailure(ServiceException throwable) {
            handleFailureResponseForGetSearchTickets(throwable);
        }
    };

    private void executeRequestCallForSearchTickets(String searchText) {
        if (Tickets != null && mTicketsService != null) {
            // A "filter" string in the arguments selects searchTickets_cloud; without it the plain
            // search runs. Both ask for the page the Tickets list is currently on.
            String filter = getArguments() == null ? null : getArguments().getString("filter");
            if (filter != null) {
                mTicketsService.searchTickets_cloud(handlerServiceResponseForGetSearchTickets, searchText, Tickets.page(), filter);
            } else {
                mTicketsService.searchTickets(handlerServiceResponseForGetSearchTickets, searchText, Tickets.page());
            }
        }
    }

    private void executeRequestCallForSearchDevices(String searchText) {
        if (Devices != null && mDevicesService != null) {
            mDevicesService.searchDevices(handlerServiceResponseForGetSearchDevices, searchText, Devices.page());
        }
    }

    private void executeRequestCallForSearchPeople(String searchText) {
        if (People != null && mPeopleService != null) {
            mPeopleService.searchPeople(handlerServiceResponseForGetSearchPeople, searchText, People.page());
        }
    }

    private void handleSuccessResponseForGetSearchTickets(BaseList<Ticket> list) {
        if (Tickets != null) {
            // Pages accumulate: each response is appended, and a new adapter over the whole list
            // replaces the previous one.
            Tickets.addAll(list);
            loadData(new AdapterTicketList(mContext, Tickets, this.list));
        }
    }

    private  void handleSuccessResponseForGetSearchDevices(BaseList<GroupInventory> list) {

        if (Devices != null) {
            Devices.addAll(list);
            loadData(new AdapterDevicesInventoryList(mContext, Devices));
        }
    }

    private void handleSuccessResponseForGetSearchPeople(BaseList<User> list) {
        if (People != null) {
            People.addAll(list);
            loadData(new AdapterPeopleList(mContext, People));
        }
    }

    private void handleFailureResponseForGetSearchTickets(ServiceException throwable) {

        // A failed later page keeps the results already shown and lets scrolling ask again.
        if (isFetching) {
            isFetching = false;
            loading = false;
            // fetchMore moved the page on; it goes back so the next scroll asks for it again.
            Tickets.setPage(Tickets.page() - 1);
            return;
        }
        // A failed first page replaces the list with the no-data message.
        showsMessageForNoData();
    }

    /// <summary>
    /// Check if the ListView with the data source can fetch more items.
    /// </summary>
    private boolean canFetchMoreItems() {

        // Defers to the BaseList of the current mode; with no mode it returns false, so scrolling
        // never pages.
        if (modeSearch == ModeSearch.TICKET) {
            return Tickets.canFetchMoreItems();
        } else if (modeSearch == ModeSearch.DEVICE) {
            return Devices.canFetchMoreItems();
        } else if (modeSearch == ModeSearch.PEOPLE) {
            return People.canFetchMoreItems();
        }

        return false;
    }

    /// <summary>
    /// Fetches the next page of results.
    /// </summary>
    private void fetchMore() {
        // Set before the request so loadData and the failure handler treat the response as a later
        // page; it is reset at once when no mode matches.
        isFetching = true;

        if (modeSearch == ModeSearch.TICKET) {
            // The page moves on before the request because the request methods send page() as the
            // page to fetch.
            Tickets.moveToNextPage();
            executeRequestCallForSearchTickets(searchString);
        } else if (modeSearch == ModeSearch.DEVICE) {
            Devices.moveToNextPage();
            executeRequestCallForSearchDevices(searchString);
        } else if (modeSearch == ModeSearch.PEOPLE) {
            People.moveToNextPage();
            executeRequestCallForSearchPeople(searchString);
        } else {
            isFetching = false;
        }
    }

    private void endOfTheList() {

        // Removes the footer only when exactly one is present, which is the one loadingMoreItems
        // adds; a list with no footer is left alone.
        if (list != null && list.getFooterViewsCount() == 1 && loadingFooter != null) {
            list.removeFooterView(loadingFooter);
        }
    }

    private void loadingMoreItems() {

        if (getActivity() != null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {

                // Inflated once and reused, so every add and remove across pages moves the same
                // view.
                if (loadingFooter == null) {
                    loadingFooter = inflater.inflate(R.layout.loading_more, new LinearLayout(getActivity().getApplicationContext()));
                }

                // Added only when the list has no footer yet, so repeated loads never stack
                // footers.
                if (list != null && list.getFooterViewsCount() == 0) {
                    list.addFooterView(loadingFooter);
                }
            }
        }
    }

    /// <summary>
    /// Shows the item detail.
    /// </summary>
    private void showsItemDetail(int position) {

        if (modeSearch == ModeSearch.TICKET) {
            showsTicketDetails(position);
        } else if (modeSearch == ModeSearch.DEVICE) {
            showsDeviceDetails(position);
        } else if (modeSearch == ModeSearch.PEOPLE) {
            showsPeopleDetails(position);
        }
    }

    private void loadData(BaseAdapterList<?> list) {

        adapterList = list;

        // An adapter with no rows shows the no-data message and returns before any of the list
        // setup below runs.
        if (adapterList.getCount() == 0) {
            //In case that I have no data i showed the a message for
            //the user.
            showsMessageForNoData();
            return;
        }

        // The footer is added or removed before setAdapter; older Android versions accept
        // addFooterView only before an adapter is set.
        if (!canFetchMoreItems()) {
            endOfTheList();
        } else {
            loadingMoreItems();
        }

        adapterList.notifyDataSetChanged();
        this.list.setAdapter(adapterList);
        this.list.requestLayout();
        this.list.setOnItemClickListener(mOnItemClickListener);

        // After a later page, the list moves to the row after the one that was first visible when
        // paging began, so a new adapter does not jump back to the top; for example topItem 12
        // selects row 13.
        if (isFetching) {
            this.list.setSelection(topItem + 1);
            isFetching = false;
        } else {
            this.list.setSelection(0);
        }

        this.list.setVisibility(View.VISIBLE);
        // Cleared so the next scroll near the end can request another page.
        loading = false;
        removeLoadingIcon();
    }

    /// <summary>
    /// Hide the loading icon.
    /// </summary>
    private void removeLoadingIcon() {

        if (loadingView != null) {
            loadingView.setVisibility(View.INVISIBLE);
        }
    }
    private void showsMessageForNoData() {

        list.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
        layoutNoData.setVisibility(View.VISIBLE);

        if (modeSearch == ModeSearch.TICKET) {
            lb_Title.setText("No Tickets Found");
        } else if (modeSearch == ModeSearch.DEVICE) {
            lb_Title.setText("No Devices Found");
        } else if (modeSearch == ModeSearch.PEOPLE) {
            lb_Title.setText("No People Found");
        }

        lb_Description.setText("Search again");
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The loading footer row has no item behind it.
            if (position >= adapterList.getCount()) {
                return;
            }

            // In split view the clicked row is remembered and handed to the adapter; the adapter
            // then redraws in both cases before the detail opens.
            if (shouldShowSplitViewMode()) {
                lastPositionSelected = position;
                adapterList.setLastPositionSelected(lastPositionSelected);
            }

            adapterList.notifyDataSetChanged();
            showsItemDetail(position);
        }
    };

    /**
     * Which of the three searches a tab runs; it travels through the arguments as a Serializable,
     * which every Java enum is.
     */
    public  enum ModeSearch {
        TICKET, DEVICE, PEOPLE
    }

    /**
     * Watches scrolling and requests the next page when the last rows come into view.
     */
    public class ScrollListener implements AbsListView.OnScrollListener {

        private int visibleThreshold = 0;
        private int currentPage = 0;
        private int previousTotal = 0;
        private ModeSearch modeSearch;

        public ScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        public ScrollListener(ModeSearch mode) {
            this.modeSearch = mode;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // While a fetch is pending, a totalItemCount larger than the last recorded total means
            // new rows have arrived, so loading is cleared and that total becomes the new
            // baseline.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
            } else {
                // With visibleThreshold 0 this fires once the last row is visible; for example 20
                // rows, 8 visible and first visible 12 give 20 - 8 = 12 <= 12 + 0.
                if (totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold) && canFetchMoreItems()) {
                    loading = true;
                    // Remembered so loadData can restore the scroll position after the new page
                    // arrives.
                    topItem = firstVisibleItem;
                    fetchMore();
                }
            }
        }
    }
}
