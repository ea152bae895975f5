package com.belsanor.ui.activities;

import android.content.Context;
import android.os.Bundle;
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
 * Provides implementation of infinite scroll.
 */
public abstract class ListActivityNoRefresh extends BaseActivity {
    @BindView(android.R.id.list)
    ListView list;

    @BindView(R.id.bottomBanners)
    ViewGroup banners;

    @BindView(R.id.showing_loading_text)
    View loadingView;

    private int topItem = 0;

    public Boolean isFetching;
    private boolean loading;
    private View loadingFooter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This class always uses the toolbar layout, which must hold every id bound below.
        setContentView(R.layout.listview_with_toolbar);
        ButterKnife.bind(this);
        isFetching = false;
        // loading starts true, so the first scroll event before any data does not call fetchMore.
        loading = true;
        addingBanners(R.id.RV_ListView, banners);
        // Disabling the refresh layout turns off pull-to-refresh for this class.
        findViewById(R.id.RV_ListView).setEnabled(false);
        list.setOnScrollListener(new ScrollListener());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Calls when its the end of the list.
     */
    public void endOfTheList() {
        if (list != null && list.getFooterViewsCount() == 1 && loadingFooter != null) {
            list.removeFooterView(loadingFooter);
        }
    }

    /**
     * Display a loading more message.
     */
    public void loadingMoreItems() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (loadingFooter == null && inflater != null) {
            loadingFooter = inflater.inflate(R.layout.loading_more, null, false);
        }
        if (list != null && list.getFooterViewsCount() == 0) {
            list.addFooterView(loadingFooter);
        }
    }

    /**
     * Set the adapter and content view for the activity.
     *
     * @param adapter
     */
    public void loadData(ArrayAdapter<?> adapter) {
        // An empty adapter shows the no-data message and keeps the list and the loading indicator
        // as they are.
        if (adapter.getCount() == 0) {
            showsMessageForNoData();
            return;
        }
        // The footer shows only while more pages can be fetched.
        if (!canFetchMoreItems()) {
            endOfTheList();
        } else {
            loadingMoreItems();
        }
        adapter.notifyDataSetChanged();
        list.setAdapter(adapter);
        list.requestLayout();
        list.setOnItemClickListener(mOnItemClickListener);
        // isFetching is unboxed here, so it must stay non-null; a subclass sets it before fetching
        // so the list keeps its place.
        if (isFetching) {
            list.setSelection(topItem + 1);
            isFetching = false;
        } else {
            list.setSelection(0);
        }
        list.setVisibility(View.VISIBLE);
        // This clears the activity's loading flag; the scroll listener uses its own flag.
        loading = false;
        removeLoadingIcon();
    }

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

    protected ListView getListView() {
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
    protected abstract void showsMessageForNoData();

    @Override
    public void removeLoadingIcon() {
        loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * Fetches the next page when the end of the list comes into view.
     */
    public class ScrollListener implements AbsListView.OnScrollListener {
        private int visibleThreshold = 0;

        private int currentPage = 0;
        private int previousTotal = 0;

        /**
         * The scroll listener has its own loading flag, separate from the activity's, so loadData
         * does not reset it.
         */
        private boolean loading = true;

        public ScrollListener() {
        }

        public ScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            if (loading) {
                // A fetch counts as finished only when the item total grows; if a fetch returns no
                // rows, no further fetch runs.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    currentPage++;
                }
            }
            // With threshold 0 this fires once the last row is visible; for example 30 total, 8
            // visible and first 22 gives 22 <= 22.
            if (!loading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + visibleThreshold) && canFetchMoreItems()) {
                // End has been reached
                loading = true;
                topItem = firstVisibleItem;
                fetchMore();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }
    }
}
