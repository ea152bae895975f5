/*
 * Base for paged list screens: it inflates a single or two-pane layout, binds the shared views and
 * drives paging for a subclass. The subclass fetches data and hands it over through loadData,
 * which shows either the list or an empty-state message. ScrollListener calls fetchMore as the end
 * of the list nears, and swipe-to-refresh calls reload. The loading flag blocks scroll-triggered
 * fetches until loadData or a larger item count clears it, and isFetching tells loadData that a
 * page was appended, so it keeps the scroll position. A footer view stays attached while more
 * pages can be fetched.
 */
package com.belsanor.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belsanor.R;
import com.belsanor.db.Persistence;
import com.belsanor.models.Server;
import com.belsanor.ui.activities.BaseActivity;
import com.belsanor.ui.adapters.BaseAdapterList;
import com.belsanor.ui.strictMode.StrictModeHelper;

public abstract class ListFragment extends BaseFragment {

  /**
   * Static, so the value is shared by every list screen and read from persistence only while it is
   * still zero.
   */
  public static double serverVersion;

  public static final String PARAM_LAST_POSITION_SELECTED = "last_position_selected";
  public static final String PARAM_IS_RELOADING = "is_reloading";

  @BindView(R.id.RV_ListView)
  SwipeRefreshLayout mSwipeRefreshLayout;

  @BindView(R.id.showing_loading_text)
  View loadingView;

  @BindView(R.id.msgNoData)
  View layoutNoData;

  @BindView(R.id.lblNoDataDescription)
  TextView descriptionNoData;

  @BindView(R.id.bottomBanners)
  ViewGroup banners;

  @BindView(R.id.lblNoDataTitle)
  TextView titleNoData;

  @BindView(android.R.id.list)
  ListView list;

  private Unbinder unbinder;
  Context mContext;
  public View lastViewSelected;
  private BaseAdapterList<?> adapterList;
  private View loadingFooter;
  private boolean mNoData;
  /**
   * Boxed Booleans stay null until onActivityCreated; onSaveInstanceState treats a null
   * isReloading as false.
   */
  public Boolean isFetching;
  public Boolean isReloading;
  public int lastPositionSelected;

  /**
   * Starts true in onActivityCreated so scroll events cannot fetch another page before the first
   * one is shown.
   */
  private boolean loading;

  public class ScrollListener implements AbsListView.OnScrollListener {
    /**
     * With the default of zero, a fetch starts only once the last item is visible.
     */
    private int visibleThreshold = 0;
    private int currentPage = 0;
    private int previousTotal = 0;

    public ScrollListener() {}

    public ScrollListener(int visibleThreshold) {
      this.visibleThreshold = visibleThreshold;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
        int totalItemCount) {

      if (loading) {
        // A higher item count means the requested page arrived, which releases the lock and
        // records the new total.
        if (totalItemCount > previousTotal) {
          loading = false;
          previousTotal = totalItemCount;
          currentPage++;
        }
      } else if (totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold)
          && canFetchMoreItems() && !isFetching) {
        // Example: 20 items, 8 visible, first visible at 12, threshold 0 gives 20 - 8 = 12 <= 12,
        // so the next page is requested.
        loading = true;
        fetchMore();
      }

      // Swipe-to-refresh is enabled only while the first row sits at the very top, so scrolling up
      // inside the list does not trigger a reload.
      int topRowVerticalPosition = (view == null || view.getChildCount() == 0) ? 0
          : view.getChildAt(0).getTop();
      boolean enable = (firstVisibleItem == 0 && topRowVerticalPosition >= 0);
      mSwipeRefreshLayout.setEnabled(enable);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {}
  }

  protected abstract void bindView(View view);

  protected abstract boolean canFetchMoreItems();

  protected abstract void reload();

  protected abstract void fetchMore();

  protected abstract void showsItemDetail(int position);

  protected void showsMessageForNoData() {
    // Recorded so that the next loadData with items calls hidesMessageForNoData.
    mNoData = true;
  }

  protected abstract void hidesMessageForNoData();

  private AdapterView.OnItemClickListener mOnItemClickListener =
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
          // In two-pane mode the clicked row is stored so the adapter can highlight it after the
          // refresh.
          if (shouldShowSplitViewMode()) {
            ListFragment.this.lastPositionSelected = position;
            ListFragment.this.adapterList.setLastPositionSelected(
                ListFragment.this.lastPositionSelected);
            ListFragment.this.adapterList.setLastPositionSelected(
                ListFragment.this.lastPositionSelected);
            ListFragment.this.adapterList.notifyDataSetChanged();
          }
          ListFragment.this.lastViewSelected = view;
          ListFragment.this.showsItemDetail(position);
        }
      };

  @Override
  public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    View v;
    // The two-pane layout holds the detail pane that subclasses and removeAllDetailsFragment work
    // with.
    if (shouldShowSplitViewMode()) {
      v = inflater.inflate(R.layout.listview_land, container, false);
    } else {
      v = inflater.inflate(R.layout.listview, container, false);
    }
    this.unbinder = ButterKnife.bind(this, v);
    // Lets the subclass bind its own fields to the same view after the base fields are bound.
    bindView(v);
    return v;
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    StrictModeHelper.enableDefaults();

    isFetching = false;
    // Defaults are set before the saved values are read below, so the saved values win.
    loading = true;
    isReloading = false;
    lastPositionSelected = 0;

    BaseActivity activity = (BaseActivity) getActivity();
    if (activity != null) {
      if (!shouldShowSplitViewMode()) {
        activity.addingBanners(R.id.RV_ListView, banners);
      } else {
        activity.addingBanners(R.id.twopane, banners);
      }
    }

    if (savedInstanceState == null) {
      // Detail fragments left from an earlier screen are removed only on a fresh start; after
      // recreation they are kept.
      removeAllDetailsFragment();
    }
    mSwipeRefreshLayout.setDistanceToTriggerSync(((BaseActivity) getActivity()).swipeToRefresh());
    mSwipeRefreshLayout.setColorSchemeResources(R.color.actionbar_bg, R.color.actionbar_bg,
        R.color.actionbar_bg);
    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        reload();
      }
    });

    list.setOnScrollListener(new ScrollListener());
    if (serverVersion == 0) {
      Context appContext = getActivity().getApplicationContext();
      Server.getInstance().setServerVersion(Persistence.getServerVersionPreferences(appContext));
      serverVersion = Server.getInstance().getServerVersion();
    }
    if (savedInstanceState != null) {
      // Restored here so that subclasses running after super.onActivityCreated see the saved
      // reload state.
      isReloading = savedInstanceState.getBoolean(PARAM_IS_RELOADING);
      lastPositionSelected = savedInstanceState.getInt(PARAM_LAST_POSITION_SELECTED);
    }
  }

  @Override
  public void onAttach(Context context) {
    // The context is stored before super so it is available to anything that runs during
    // attachment.
    this.mContext = context;
    super.onAttach(this.mContext);
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    if (isReloading == null) {
      isReloading = false;
    }
    outState.putBoolean(PARAM_IS_RELOADING, isReloading);
    outState.putInt(PARAM_LAST_POSITION_SELECTED, lastPositionSelected);
    super.onSaveInstanceState(outState);
  }

  public void endOfTheList() {
    // Removes the footer only when exactly one footer is attached and it was created here.
    if (list == null || list.getFooterViewsCount() != 1 || loadingFooter == null) {
      return;
    }
    list.removeFooterView(loadingFooter);
  }

  public void loadingMoreItems() {
    LayoutInflater inflater =
        (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // The footer is inflated once and reused on later calls.
    if (loadingFooter == null && inflater != null && getActivity() != null) {
      loadingFooter = inflater.inflate(R.layout.loading_more,
          new LinearLayout(getActivity().getApplicationContext()));
    }
    // Adds the footer only when none is attached, so repeated calls do not stack footers.
    if (list == null || list.getFooterViewsCount() != 0) {
      return;
    }
    list.addFooterView(loadingFooter);
  }

  public void loadData(BaseAdapterList<?> data) {
    if (list == null) {
      return;
    }

    adapterList = data;
    // An empty adapter shows the empty-state message and returns early, leaving loading,
    // isReloading and the loading view as they were.
    if (adapterList.getCount() == 0) {
      mSwipeRefreshLayout.setRefreshing(false);
      showsMessageForNoData();
      return;
    }

    if (mNoData) {
      hidesMessageForNoData();
    }

    // The footer stays while more pages can be fetched and is removed on the last page.
    if (Boolean.valueOf(canFetchMoreItems()) == false) {
      endOfTheList();
    } else {
      loadingMoreItems();
    }

    // The adapter is attached only once; later calls only notify the adapter passed in.
    if (list.getAdapter() == null) {
      list.setAdapter(adapterList);
    }

    list.setOnItemClickListener(mOnItemClickListener);
    if (shouldShowSplitViewMode() && lastPositionSelected >= 0) {
      // Outside an append, a saved selection past the end resets to the first row, for example 15
      // with 10 items gives 0.
      if (!isFetching && lastPositionSelected >= adapterList.getCount()) {
        lastPositionSelected = 0;
      }
    }
    adapterList.setLastPositionSelected(lastPositionSelected);
    adapterList.notifyDataSetChanged();

    // After an append the scroll position is kept; otherwise the list jumps to the top when the
    // first row is selected.
    if (isFetching) {
      isFetching = false;
    } else {
      if (lastPositionSelected == 0) {
        list.setSelection(0);
      }
    }
    list.setVisibility(View.VISIBLE);
    mSwipeRefreshLayout.setRefreshing(false);
    // Clearing loading lets ScrollListener request the next page.
    loading = false;
    isReloading = false;
    removeLoadingIcon();
  }

  public ListView getListView() {
    return list;
  }

  private void removeLoadingIcon() {
    if (this.loadingView != null) {
      this.loadingView.setVisibility(View.INVISIBLE);
    }
  }

  private void removeAllDetailsFragment() {
    FragmentManager fragmentManager = getFragmentManager();
    if (fragmentManager != null) {
      // Each detail fragment found is removed in its own transaction.
      Fragment ticketDetailFragment =
          fragmentManager.findFragmentByTag(TicketDetailsFragment.LOG_TAG);
      if (ticketDetailFragment != null) {
        fragmentManager.beginTransaction().remove(ticketDetailFragment).commit();
      }

      Fragment deviceDetailFragment = fragmentManager.findFragmentByTag(DeviceDetailsFragment.TAG);
      if (deviceDetailFragment != null) {
        fragmentManager.beginTransaction().remove(deviceDetailFragment).commit();
      }

      Fragment timelineFragment = fragmentManager.findFragmentByTag(TimelineFragment.TAG);
      if (timelineFragment != null) {
        fragmentManager.beginTransaction().remove(timelineFragment).commit();
      }
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (this.unbinder != null) {
      this.unbinder.unbind();
    }
  }
}
