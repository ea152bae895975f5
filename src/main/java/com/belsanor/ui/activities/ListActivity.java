package com.belsanor.ui.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belsanor.R;

/**
 * Base class for activities that shows Lists.
 * Provides an onItemClick handler for each item on the list.
 * Provides empty, loading and content views for the activity.
 * Provides implementation of swipe to refresh.
 * Provides implementation of infinite scroll.
 */
public abstract class ListActivity extends BaseActivity {

    /**
     * Bundle key that keeps the reload flag across activity recreation.
     */
    private static final String PARAM_IS_RELOADING = "is_reloading";

    @BindView(android.R.id.list)
    ListView list;

    @BindView(R.id.bottomBanners)
    ViewGroup banners;

    @BindView(R.id.RV_ListView)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.showing_loading_text)
    View loadingView;

    private int topItem = 0;
    private boolean mNoData;
    /**
     * Read in onCreate to pick the layout, so a subclass has to call shouldInludeToolbar(true)
     * before super.onCreate for it to take effect.
     */
    private boolean shouldInludeToolbar = false;
    Boolean isFetching;
    Boolean isReloading;
    boolean loading;
    private View loadingFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must contain every id bound below, or ButterKnife.bind throws.
        if (!shouldInludeToolbar) {
            setContentView(R.layout.listview);
        }else{
            setContentView(R.layout.listview_with_toolbar);
        }
        ButterKnife.bind(this);
        initiliazeView();
        if (savedInstanceState != null) {
            // Runs after initiliazeView, which sets isReloading to false, so the saved value wins.
            isReloading = savedInstanceState.getBoolean(PARAM_IS_RELOADING);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // isReloading is a Boolean and is unboxed here, so it must not be null when state is
        // saved; initiliazeView sets it to false first.
        outState.putBoolean(PARAM_IS_RELOADING, isReloading);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void executeRequestAgain() {
        super.executeRequestAgain();
        // A repeated request always starts again with a full reload, not with the next page.
        reload();
    }


    public void shouldInludeToolbar (Boolean include) {
        this.shouldInludeToolbar = include;
    }

    /**
     * Internal initialization
     */
    void initiliazeView() {
        // The boxed flags get their values here; loadData unboxes isFetching, so this must run
        // before any data is loaded.
        isFetching = false;
        // loading begins true, so the scroll listener does not ask for more rows until the first
        // load finishes.
        loading = true;
        isReloading = false;
        addingBanners(R.id.RV_ListView, banners);
        // swipeToRefresh() supplies how far the user must pull before a refresh fires.
        mSwipeRefreshLayout.setDistanceToTriggerSync(swipeToRefresh());
        mSwipeRefreshLayout.setColorSchemeResources(R.color.actionbar_bg, R.color.actionbar_bg, R.color.actionbar_bg);
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        reload();
                    }
                }
        );
        list.setOnScrollListener(new ScrollListener());
    }

    /**
     * Calls when its the end of the list.
     */
    void endOfTheList() {
        // The count must be exactly one, so this method never removes a footer that the list does
        // not have.
        if (list != null && list.getFooterViewsCount() == 1 && loadingFooter != null) {
            list.removeFooterView(loadingFooter);
        }
    }

    /**
     * Display a loading more message.
     */
    void loadingMoreItems() {
        LayoutInflater inflater =
                (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer view is inflated once and reused, so it is never added twice.
        if (loadingFooter == null && inflater != null) {
            loadingFooter = inflater.inflate(R.layout.loading_more, null);
        }
        // Adds the footer only when the list has none, so repeat calls do not stack footers.
        if (list != null && list.getFooterViewsCount() == 0) {
            list.addFooterView(loadingFooter);
        }
    }

    /**
     * Set the adapter and content view for the activity.
     *
     * @param adapter
     */
    void loadData(ArrayAdapter<?> adapter) {
        // An empty adapter stops the spinner and shows the no-data message, and leaves loading
        // true, so scrolling does not fetch more.
        if (adapter.getCount() == 0) {
            mSwipeRefreshLayout.setRefreshing(false);
            showsMessageForNoData();
            return;
        } else if (mNoData) {
            removeMessageForNoData();
        }
        if (!canFetchMoreItems()) {
            endOfTheList();
        } else {
            loadingMoreItems();
        }
        adapter.notifyDataSetChanged();
        list.setAdapter(adapter);
        list.requestLayout();
        list.setOnItemClickListener(mOnItemClickListener);
        // After a page fetch, selection moves just past the row that was on top when the fetch
        // began; for example topItem 20 selects row 21. A reload jumps back to row 0.
        if (isFetching) {
            list.setSelection(topItem + 1);
            isFetching = false;
        } else {
            list.setSelection(0);
        }
        list.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setRefreshing(false);
        // Resetting loading lets the scroll listener ask for the next page again.
        loading = false;
        isReloading = false;
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Refresh the ListView
     */
    protected abstract void reload();

    /**
     * When we reach the end of the list
     * dectect if we can load more data.
     *
     * @return
     */
    protected abstract boolean canFetchMoreItems();

    /**
     * Fetch more data to be shown on the list.
     */
    protected abstract void fetchMore();

    /**
     * onItemClick Event Handler for the items in the list.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            showsItemDetail(position);

        }
    };

    public ListView getListView() {
        return list;
    }

    /**
     * Show Item details.
     *
     * @param position
     */
    protected abstract void showsItemDetail(int position);

    /**
     * Called when the list has no data to show.
     */
    protected void showsMessageForNoData() {
        // Sets the flag that loadData reads to decide whether to call removeMessageForNoData.
        mNoData = true;
    }
    /**
     * We have to remove the message shown when no data is found.
     */
    protected abstract void removeMessageForNoData();

    /**
     * Infinite scroll: once the last rows come into view it calls fetchMore, and it also turns
     * swipe-to-refresh on or off.
     */
    public class ScrollListener implements AbsListView.OnScrollListener {
        private int visibleThreshold = 0;

        private int currentPage = 0;
        private int previousTotal = 0;

        public ScrollListener() {
        }

        public ScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            // swipe to refresh is only enabled while the first child is not scrolled above the top
            int top = (view == null || view.getChildCount() == 0) ? 0 : view.getChildAt(0).getTop();

            // A fetch counts as finished only when the item total grows; if a fetch adds no rows,
            // loading stays true and no more fetches run.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
            }
            // With threshold 0 this fires when the last row is visible; for example 50 total, 10
            // visible and first 40 gives 40 <= 40.
            if (!loading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + visibleThreshold) && canFetchMoreItems()) {
                // End has been reached
                loading = true;
                topItem = firstVisibleItem;
                fetchMore();
            }
            // The pull only refreshes when the first row is not scrolled above the top, so
            // scrolling back up the list does not trigger a reload.
            mSwipeRefreshLayout.setEnabled(top >= 0);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }
}
