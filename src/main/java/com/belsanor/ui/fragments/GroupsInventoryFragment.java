/*
 * Shows a paged list of groups fetched from GroupsService and lets the user open a group's devices
 * or hand a query to SearchActivity. onActivityCreated creates an empty BaseList and the service,
 * then either requests the first page or restores the saved list and search state. Each response
 * is appended to the shared Groups list and passed to ListFragment.loadData wrapped in a new
 * adapter. fetchMore advances the page before requesting, and reload starts a fresh list and
 * detaches the adapter before refetching. Search state saved in onSaveInstanceState is reapplied
 * when onCreateOptionsMenu rebuilds the search view.
 */
package com.belsanor.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.SearchView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belsanor.R;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.models.Group;
import com.belsanor.models.list.BaseList;
import com.belsanor.services.GroupsService;
import com.belsanor.services.callbacks.ListCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.ui.activities.ActionDrawerListMenu;
import com.belsanor.ui.activities.BaseActivity;
import com.belsanor.ui.activities.CertificateHandlerMessages;
import com.belsanor.ui.activities.DevicesInventoryActivity;
import com.belsanor.ui.activities.NewTimelineActivity;
import com.belsanor.ui.activities.SearchActivity;
import com.belsanor.ui.adapters.AdapterGroupsInventoryList;

import java.util.ArrayList;

import retrofit2.Response;

public class GroupsInventoryFragment extends ListFragment {

  public static final String TAG = "GroupsInventoryFragment";
  public static final String PARAM_GROUP = "group";
  /**
   * Bundle keys for the saved group list and the search view's expanded state and query text.
   */
  private static final String PARAM_GROUP_LIST = "group_list";
  private static final String PARAM_SEARCH_EXPANDED = "search_expanded";
  private static final String PARAM_SEARCH_TEXT = "search_text";

  private Unbinder unbinder;
  private MenuItem timeline;
  private MenuItem searchItem;
  private SearchView searchView;

  private boolean searchExpanded;
  private String searchText;

  public GroupsService mGroupsService;
  /**
   * Holds every page received so far and also supplies the page number for the next request;
   * onDestroy sets it to null, which the success handler checks.
   */
  private BaseList<Group> Groups = null;

  // region Handler of Response to get the groups from the server
  private ListCallback<Group> handlerServiceResponseForGetGroups = new ListCallback<Group>() {
    @Override
    public void onSuccess(BaseList<Group> list, Response response) {
      // The received page is appended to Groups, not swapped in, so earlier pages stay in the
      // list.
      handleSuccessResponseForGetGroups(list);
    }

    @Override
    public void onFailure(ServiceException exception) {
      handleFailureResponseForGetGroups(exception);
    }
  };
  // endregion

  @Override
  protected void bindView(View view) {
    unbinder = ButterKnife.bind(this, view);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Returning here leaves Groups and the service unset, so nothing later in this method may run
    // without an activity.
    if (getActivity() == null) {
      return;
    }
    // The list must exist before restoreActivity or executeRequestCallForGroups, since both add to
    // it or read its page.
    this.Groups = new BaseList<Group>();
    mGroupsService = new GroupsService(getContext());

    if (getActivity() != null) {
      AnalyticsUtils.trackPageView((AnalyticsApplication) getActivity().getApplication(),
          "/inventory/groups");
    }

    setHasOptionsMenu(true);
    //DRAWER
    if (shouldShowSplitViewMode() && savedInstanceState == null) {
      ((ActionDrawerListMenu) getActivity()).enableDrawerToggle();

      // Sets Timeline in the detail pane
      final Bundle args = new Bundle();
      args.putBoolean("IS_PEOPLE_TIMELINE", false);
      // Only on a fresh start: after recreation the fragment manager restores the detail fragment
      // itself, so replacing it again is not needed.
      Fragment mTimelineFragment = new TimelineFragment();
      mTimelineFragment.setArguments(args);
      FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.replace(R.id.detail_fragment, mTimelineFragment, TimelineFragment.TAG);
      transaction.commit();
    }

    ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setTitle(getString(R.string.title_inventory));
    }

    // A fresh start fetches the first page; a recreated fragment first tries the saved list.
    if (savedInstanceState == null) {
      executeRequestCallForGroups();
    } else {
      restoreActivity(savedInstanceState);
    }
  }

  @Override
  public void onResume() {
    // Collapses search whenever the fragment comes back to the front, for example after returning
    // from SearchActivity.
    if (searchItem != null) {
      searchItem.collapseActionView();
    }
    super.onResume();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_inventory, menu);
    searchItem = menu.findItem(R.id.menuSearch);
    timeline = menu.findItem(R.id.quick_timeline);
    // Hidden here in every mode; onPrepareOptionsMenu hides it again in split view each time the
    // menu is prepared.
    timeline.setVisible(false);
    searchItem.setActionView(R.layout.action_search_view);
    // A MenuItem keeps one expand listener, so the listener set further down replaces this one.
    searchItem.setOnActionExpandListener(searchOnActionExpandListener);
    searchView = (SearchView) searchItem.getActionView();
    searchView.setIconifiedByDefault(false);
    searchView.setIconified(false);

    //Customize the background of the SearchView
    int plateId =
        searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
    // The platform's internal SearchView parts are looked up by resource name at runtime, since
    // the app has no compile-time ids for them.
    View searchPlate = searchView.findViewById(plateId);
    searchPlate.setBackgroundResource(R.drawable.actionbar_searchview_selector);

    //Hide the magnifying glass
    int searchMagGlassId = searchView.getContext().getResources()
        .getIdentifier("android:id/search_mag_icon", null, null);
    ImageView searchMagGlass = (ImageView) searchView.findViewById(searchMagGlassId);
    searchMagGlass.setImageDrawable(null);
    searchMagGlass.setVisibility(View.GONE);

    //Customize the close icon of the SearchView
    int searchCloseIconId = searchView.getContext().getResources()
        .getIdentifier("android:id/search_close_btn", null, null);
    ImageView closeIconSearchView = (ImageView) searchView.findViewById(searchCloseIconId);
    closeIconSearchView.setImageDrawable(
        getResources().getDrawable(R.drawable.ic_action_content_cancel));
    closeIconSearchView.setBackgroundResource(R.drawable.actionbar_buttons_selector);

    //Customize the query text of the SearchView
    int searchTextId = searchView.getContext().getResources()
        .getIdentifier("android:id/search_src_text", null, null);
    AutoCompleteTextView searchTextView =
        (AutoCompleteTextView) searchView.findViewById(searchTextId);
    searchTextView.setHintTextColor(
        getResources().getColor(R.color.gray_light_divider_list_drawerNav));
    searchTextView.setTextColor(getResources().getColor(android.R.color.white));
    // The hint starts with three spaces; the ImageSpan over index 1 to 2 draws the search icon in
    // place of the middle space, leaving one space on each side before the hint text.
    SpannableStringBuilder ssb = new SpannableStringBuilder("   ");
    ssb.append(getString(R.string.search_hint_devices));
    Drawable magIcon = getResources().getDrawable(R.drawable.ic_action_action_search);
    // The icon is drawn as a square 1.25 times the text size, for example 40 px text gives a 50 px
    // icon.
    int textSize = (int) (searchTextView.getTextSize() * 1.25);
    magIcon.setBounds(0, 0, textSize, textSize);
    ssb.setSpan(new ImageSpan(magIcon), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    searchTextView.setHint(ssb);

    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextSubmit(String query) {
        // Submitting does not filter this list; the query goes to SearchActivity in DEVICE mode,
        // and clearing focus first hides the keyboard.
        searchView.clearFocus();
        Intent mIntent = new Intent(getActivity(), SearchActivity.class);
        mIntent.putExtra("search", searchView.getQuery().toString());
        mIntent.putExtra("mode", SearchActivity.ModeSearch.DEVICE);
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
        searchView.requestFocus();
        final InputMethodManager inputMethodManager =
            (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (inputMethodManager != null) {
          // Forces the soft keyboard open as soon as the search view expands.
          inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
        }
        return true;
      }

      @Override
      public boolean onMenuItemActionCollapse(MenuItem item) {
        searchView.clearFocus();
        return true;
      }
    });

    // Reopens the search view with the query saved before recreation; without saved state
    // searchText is null and the view stays collapsed.
    if (searchExpanded && searchText != null) {
      searchView.requestFocus();
      searchItem.expandActionView();
      // Passing false sets the text without submitting, so restoring does not launch
      // SearchActivity again.
      searchView.setQuery(searchText, false);
    } else {
      searchView.clearFocus();
    }

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    timeline = menu.findItem(R.id.quick_timeline);
    if (shouldShowSplitViewMode()) {
      timeline.setVisible(false);
    }
    super.onPrepareOptionsMenu(menu);
  }

  MenuItem.OnActionExpandListener searchOnActionExpandListener =
      new MenuItem.OnActionExpandListener() {
        @Override
        public boolean onMenuItemActionCollapse(MenuItem item) {
          return true;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item) {
          return true;
        }
      };

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    // Saving the whole list lets restoreActivity rebuild the screen without a network request.
    outState.putParcelableArrayList(PARAM_GROUP_LIST, Groups);
    if (searchItem != null && searchView != null) {
      // Search state is saved only once the menu exists; otherwise restoreActivity reads false and
      // null.
      outState.putBoolean(PARAM_SEARCH_EXPANDED, searchItem.isActionViewExpanded());
      outState.putString(PARAM_SEARCH_TEXT, searchView.getQuery().toString());
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    if (item.getItemId() == R.id.quick_timeline) {
      onTimeLineClick();
    }
    // Every item selection re-hides the magnifying glass, and returning true consumes all items.
    int searchMagGlassId = searchView.getContext().getResources()
        .getIdentifier("android:id/search_mag_icon", null, null);
    ImageView searchMagGlass = (ImageView) searchView.findViewById(searchMagGlassId);
    searchMagGlass.setImageDrawable(null);
    searchMagGlass.setVisibility(View.GONE);
    return true;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // With Groups null, a response arriving after destruction is ignored by
    // handleSuccessResponseForGetGroups; cancel stops pending service calls.
    Groups = null;
    if (unbinder != null) {
      unbinder.unbind();
    }
    if (mGroupsService != null) {
      mGroupsService.cancel();
    }
  }

  @Override
  protected boolean canFetchMoreItems() {
    return Groups.canFetchMoreItems();
  }

  @Override
  protected void reload() {
    // loadData clears this flag; if state is saved first, restoreActivity sees it and refetches
    // instead of showing the saved list.
    isReloading = true;
    Groups = new BaseList<Group>();
    // The loading footer goes first: with a footer left, setAdapter(null) keeps a wrapping
    // adapter and loadData would not attach the new one.
    endOfTheList();
    list.setAdapter(null);
    this.executeRequestCallForGroups();
  }

  @Override
  protected void fetchMore() {
    isFetching = true;
    // The page must move before the request, because executeRequestCallForGroups reads the page
    // from Groups.
    Groups.moveToNextPage();
    this.executeRequestCallForGroups();
  }

  @Override
  protected void showsItemDetail(int position) {
    // Level 1 - Do we have any data from the source?
    if (Groups == null || position >= Groups.size()) {
      return;
    }

    // Level 2 - Do we have data for what we're selecting?
    Group group = Groups.get(position);
    if (group == null) {
      return;
    }
    // The selected group is passed to the devices screen under the key arg_group_device.
    Intent nextActivity = new Intent(getActivity(), DevicesInventoryActivity.class);
    nextActivity.putExtra("arg_group_device", group);
    startActivity(nextActivity);
  }

  @Override
  protected void showsMessageForNoData() {
    super.showsMessageForNoData();
    // Only the empty-state layout stays visible, with the groups-specific message.
    list.setVisibility(View.INVISIBLE);
    loadingView.setVisibility(View.INVISIBLE);
    layoutNoData.setVisibility(View.VISIBLE);
    titleNoData.setText(getString(R.string.data_no_found_groups_inventory));
  }

  @Override
  protected void hidesMessageForNoData() {
    layoutNoData.setVisibility(View.INVISIBLE);
  }

  private void executeRequestCallForGroups() {
    if (mGroupsService != null) {
      // The page comes from the current list, so after reload the fresh list requests its first
      // page again.
      mGroupsService.getGroups(handlerServiceResponseForGetGroups, this.Groups.page());
    }
  }

  private void handleSuccessResponseForGetGroups(BaseList<Group> groups) {
    if (this.Groups != null) {
      // Each page builds a new adapter over the same list; loadData attaches an adapter only when
      // the ListView has none, which is why reload clears the adapter first.
      this.Groups.addAll(groups);
      loadData(new AdapterGroupsInventoryList(mContext, this.Groups));
    }
  }

  /**
   * Shows the error through the hosting activity, which must be a BaseActivity; its retry hook
   * calls reload, so a retry starts over from the first page.
   */
  private void handleFailureResponseForGetGroups(ServiceException exception) {
    ((BaseActivity) this.mContext).showDialogError(exception);
    ((BaseActivity) this.mContext).setOnCertificateHandletMessageListener(
        new CertificateHandlerMessages() {

          @Override
          public void executeRequestAgain() {
            GroupsInventoryFragment.this.reload();
          }
        });
  }

  private void restoreActivity(Bundle savedInstanceState) {
    ArrayList<Group> restoredGroups = savedInstanceState.getParcelableArrayList(PARAM_GROUP_LIST);
    if (restoredGroups != null) {
      // Merges the saved groups into the empty list created in onActivityCreated.
      this.Groups.addAll(restoredGroups);
    }
    searchExpanded = savedInstanceState.getBoolean(PARAM_SEARCH_EXPANDED, false);
    searchText = savedInstanceState.getString(PARAM_SEARCH_TEXT);

    // Refetches when nothing was saved or a reload was in progress; isReloading already holds its
    // saved value because ListFragment.onActivityCreated runs first through super and restores it.
    boolean shouldExecuteRequest =
        (this.Groups == null || this.Groups.size() == 0 || isReloading == true);
    if (!shouldExecuteRequest) {
      this.loadData(new AdapterGroupsInventoryList(mContext, this.Groups));
    } else {
      this.executeRequestCallForGroups();
    }
  }

  void onTimeLineClick() {
    // Opens the timeline with a new Group whose id is set by setId, not with a group from the
    // list.
    Intent intent = new Intent(getActivity(), NewTimelineActivity.class);
    Group g = new Group();
    g.setId();
    intent.putExtra(GroupsInventoryFragment.PARAM_GROUP, g);
    startActivity(intent);
  }
}
