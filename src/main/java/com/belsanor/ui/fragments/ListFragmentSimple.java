/*
 * Base for list screens. After the view is created it binds the list, the swipe layout, the
 * loading view and the banner container. loadData then takes an adapter and either flags the empty
 * case or shows the list and hides the loading view. Subclasses decide how the no-data message is
 * hidden and how an item's detail opens, and a tap on a row refreshes the adapter before handing
 * the position to showsItemDetail. onActivityCreated also places banners, clears detail fragments
 * and loads the stored server version into a static field shared by every instance.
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
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belsanor.R;
import com.belsanor.db.Persistence;
import com.belsanor.models.Server;
import com.belsanor.ui.activities.BaseActivity;
import com.belsanor.ui.adapters.BaseAdapterList;
import com.belsanor.ui.strictMode.StrictModeHelper;

public abstract class ListFragmentSimple extends BaseFragment {

	// to store logged in Servers version
	public static double serverVersion = 0;
	/**
	 * Last adapter passed to loadData; the row click listener calls notifyDataSetChanged on it,
	 * and that listener is attached only after loadData has set this field.
	 */
	private BaseAdapterList<?> adapterList;
	/**
	 * Set true by showsMessageForNoData; loadData reads it so hidesMessageForNoData runs only when
	 * a no-data message was shown before.
	 */
	public boolean mNoData;
	Context mContext;
	@BindView(android.R.id.list) ListView list;
	@BindView(R.id.RV_ListView) SwipeRefreshLayout mSwipeRefreshLayout;
	@BindView(R.id.showing_loading_text) View loadingView;
	@BindView(R.id.bottomBanners) ViewGroup banners;

	private Unbinder unbinder;

	private android.widget.AdapterView.OnItemClickListener mOnItemClickListener = new android.widget.AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Refreshes the adapter before the subclass opens the detail for the tapped row.
				adapterList.notifyDataSetChanged();
				showsItemDetail(position);
		}

	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		StrictModeHelper.enableDefaults();

		if (getActivity() == null) {
			return;
		}

		// In split view the banners go into the twopane container; otherwise they go into the
		// container with the swipe layout's id.
		if(!(this).shouldShowSplitViewMode()) {
			((BaseActivity)getActivity()).addingBanners(R.id.RV_ListView, banners);
		} else {
			((BaseActivity)getActivity()).addingBanners(R.id.twopane, banners);
		}

		// Clears any ticket, device or timeline detail fragment before the list loads.
		removeAllDetailsFragment();

		// The pull-to-refresh gesture is turned off; loadData still calls setRefreshing(false)
		// when the data is empty.
		mSwipeRefreshLayout.setEnabled(false);

		// The stored version is read from preferences into the Server singleton and copied into
		// this class's static field only while ListFragment.serverVersion is still zero, which
		// here means not yet loaded.
		if(ListFragment.serverVersion == 0) { // not yet
			Context context = getActivity().getApplicationContext();
			Server.getInstance().setServerVersion(Persistence.getServerVersionPreferences(context));
			serverVersion = Server.getInstance().getServerVersion();
		}

	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView;

		// Split view uses the landscape layout; both layouts must contain every id bound below,
		// because each binding is required.
		if(this.shouldShowSplitViewMode()) {
			contentView = inflater.inflate(R.layout.listview_land, container, false);
		} else {
			contentView = inflater.inflate(R.layout.listview, container, false);
		}

		unbinder = ButterKnife.bind(this, contentView);
		return contentView;
	}

	@Override
	public void onAttach(Context context) {
		// Keeps the context passed at attach time for use by this class and its subclasses.
		mContext = context;
		super.onAttach(mContext);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinder is set only in onCreateView, so it is null for a fragment destroyed without a
		// view; a second unbind throws IllegalStateException.
		if (unbinder != null) {
			unbinder.unbind();
		}
	}

	/**
	 * Must run after onCreateView, because it uses the bound views. Example: an adapter with 0
	 * rows stops the refresh spinner and calls showsMessageForNoData, while the list keeps its old
	 * adapter and the loading view is left as it was. With 5 rows it hides any earlier no-data
	 * message, attaches the adapter and the click listener, shows the list and hides the loading
	 * view.
	 */
	public void loadData(BaseAdapterList<?> mAdapterList) {
		this.adapterList = mAdapterList;
		if (adapterList.getCount() == 0) {
			mSwipeRefreshLayout.setRefreshing(false);
			showsMessageForNoData();
		} else {
			if(mNoData) {
				hidesMessageForNoData();
			}
			adapterList.notifyDataSetChanged();
			list.setAdapter(adapterList);
			list.requestLayout();
			list.setOnItemClickListener(mOnItemClickListener);
			list.setVisibility(View.VISIBLE);
			removeLoadingIcon();
		}
	}

	public ListView getListView() {
		return list;
	}

	@Override
	public boolean isTablet() {
		return getResources().getBoolean(R.bool.isTablet);
	}
	
	private void removeLoadingIcon() {
		// INVISIBLE keeps the view's space in the layout, unlike GONE.
		loadingView.setVisibility(View.INVISIBLE);
	}

	public boolean isTabletInLandscapeMode() {
		return getResources().getBoolean(R.bool.isTabletLandscape);
	}

	private void removeAllDetailsFragment() {

		// getFragmentManager returns null while the fragment is not attached, and in that case
		// nothing is removed.
		FragmentManager fragmentManager = getFragmentManager();

		if (fragmentManager != null) {
			// Removing Ticket Details fragment
			Fragment detailFragment =
					fragmentManager.findFragmentByTag(TicketDetailsFragment.LOG_TAG);

			if (detailFragment != null) {
				// Each removal is its own transaction; commit only schedules it, so the fragment
				// is gone once the manager runs its pending transactions.
				fragmentManager.beginTransaction().remove(detailFragment).commit();
			}

			// Removing Device Details fragment
			Fragment deviceDetailsFragment = fragmentManager.findFragmentByTag(DeviceDetailsFragment.TAG);

			if (deviceDetailsFragment != null) {
				fragmentManager.beginTransaction().remove(deviceDetailsFragment).commit();
			}

			// Removing Timeline fragment
			Fragment userTimelineFragment =
					fragmentManager.findFragmentByTag(TimelineFragment.TAG);

			if (userTimelineFragment != null) {
				fragmentManager.beginTransaction().remove(userTimelineFragment).commit();
			}
		}
	}

	protected abstract void hidesMessageForNoData();
	protected abstract void showsItemDetail(int position);
	/**
	 * A subclass that overrides this must call super, or mNoData stays false and loadData will
	 * never call hidesMessageForNoData when data arrives.
	 */
	protected void showsMessageForNoData() {
		mNoData = true;
	}
}
