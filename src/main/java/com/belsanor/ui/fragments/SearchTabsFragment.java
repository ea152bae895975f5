/*
 * Asks for search totals across tickets, devices and people, then shows them as sliding tabs over
 * a pager with one SearchContentFragment per kind. onActivityCreated builds the search service and
 * requests the totals when the arguments hold a search text. The success callback stores the
 * totals, builds three pager items from them, attaches the pager adapter and the tab strip, and
 * hides the loading view. The pager adapter reads mTabs, so the items have to exist before the
 * adapter is set, and generalView, stored in onViewCreated, is where the response handler finds
 * its views.
 */
package com.belsanor.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belsanor.R;
import com.belsanor.models.SearchTotals;
import com.belsanor.services.SearchService;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.ui.layout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchTabsFragment extends Fragment {

    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private List<SamplePagerItem> mTabs = new ArrayList<>();
    private SearchService mSearchService;
    private String searchString;
    private SearchTotals mSearchTotals;
    private View generalView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSearchService = new SearchService(getContext());

        // Without a "search" argument nothing is requested and the tabs are never built.
        if (getArguments() != null && getArguments().containsKey("search")) {
            searchString = getArguments().getString("search");
            executeRequestCallForSearchTotals();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.general_search_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Kept because the totals arrive after onCreateView has returned, and the handler looks up
        // the pager, tabs and loading view through it.
        generalView = view;
    }

    BaseCallback<SearchTotals> handlerServiceResponseForGetSearchTotals = new BaseCallback<SearchTotals>() {
        @Override
        public void onSuccess(SearchTotals value) {
            handleSuccessResponseForGetSearchTotals(value);
        }

        @Override
        public void onFailure(ServiceException throwable) {
            handleFailureResponseForGetSearchTotals(throwable);
        }
    };

    private void executeRequestCallForSearchTotals() {
        if (mSearchService != null) {
            mSearchService.searchTotals(handlerServiceResponseForGetSearchTotals, searchString);
        }
    }

    private void handleSuccessResponseForGetSearchTotals(SearchTotals results) {

        // Stored before createTabs, which reads the totals for the tab titles.
        mSearchTotals = results;
        createTabs();
        loadTabsInView();
        generalView.findViewById(R.id.showing_loading_text).setVisibility(View.GONE);
    }

    private void createTabs() {
        // mTabs is rebuilt on each successful response, so it always holds three tabs.
        mTabs.clear();
        // Each title carries its count, e.g. a ticket total of 7 gives "Tickets (7)"; the order
        // added here is the pager order.
        mTabs.add(new SamplePagerItem(searchString, "Tickets (" + mSearchTotals.getTicketTotals() + ")", SearchContentFragment.ModeSearch.TICKET));
        mTabs.add(new SamplePagerItem(searchString, "Devices (" + mSearchTotals.getDeviceTotals() + ")", SearchContentFragment.ModeSearch.DEVICE));
        mTabs.add(new SamplePagerItem(searchString, "People (" + mSearchTotals.getPeopleTotals() + ")", SearchContentFragment.ModeSearch.PEOPLE));
    }

    private void loadTabsInView() {
        // Skipped when the fragment has no activity, since getResources below needs the fragment
        // to be attached.
        if (getActivity() != null) {
            mViewPager = (ViewPager) generalView.findViewById(R.id.viewpager);
            // The pager uses this fragment's child fragment manager, so the tab fragments belong to
            // this fragment rather than to the activity.
            mViewPager.setAdapter(new SampleFragmentPagerAdapter(getChildFragmentManager()));

            mSlidingTabLayout = (SlidingTabLayout) generalView.findViewById(R.id.sliding_tabs);
            mSlidingTabLayout.setDistributeEvenly(true);
            mSlidingTabLayout.setViewPager(mViewPager);
            mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.actionbar_bg));

            // Customize the tab indicator color
            mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
                @Override
                public int getIndicatorColor(int position) {
                    // The same color is returned for every tab position.
                    return getResources().getColor(R.color.cell_gray_background);
                }
            });

        }
    }

    private void handleFailureResponseForGetSearchTotals(ServiceException throwable) {

    }

    /**
     * As a FragmentPagerAdapter, it calls getItem only when the fragment manager holds no fragment
     * for that position yet, and keeps created fragments afterwards.
     */
    class SampleFragmentPagerAdapter extends FragmentPagerAdapter {

        SampleFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new SearchContentFragment whose arguments carry this tab's search text,
            // title and mode.
            return mTabs.get(position).createFragment();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabs.get(position).getTitle();
        }
    }

    /**
     * Unchanging description of one tab; createFragment turns it into the fragment that runs that
     * tab's search.
     */
    static class SamplePagerItem {

        private final String mSearch;
        private final String mTitle;
        private final SearchContentFragment.ModeSearch mMode;

        SamplePagerItem(String search, String title, SearchContentFragment.ModeSearch mode) {
            mSearch = search;
            mTitle = title;
            mMode = mode;
        }

        Fragment createFragment() {
            return SearchContentFragment.newInstance(mSearch, mTitle, mMode);
        }

        String getSearch() {
            return mSearch;
        }

        String getTitle() {
            return mTitle;
        }

        SearchContentFragment.ModeSearch getMode() {
            return mMode;
        }

    }
}
