/*
 * Shows the tools screen as a three-column grid filled by AdapterToolList and sets the host's
 * action bar title. onCreateView inflates and binds the layout. onActivityCreated then attaches
 * the adapter and layout manager and records a page view.
 */
package com.belsanor.ui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belsanor.R;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.ui.activities.BaseActivity;
import com.belsanor.ui.adapters.AdapterToolList;
import com.belsanor.ui.strictMode.StrictModeHelper;

public class ToolsFragment extends BaseFragment {

    @BindView(R.id.view_recycler)
    RecyclerView mRecyclerView;

    public ToolsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // StrictMode is turned on before the superclass setup runs.
        StrictModeHelper.enableDefaults();
        super.onActivityCreated(savedInstanceState);

        // The rest needs the host activity for the action bar cast and analytics, so setup stops
        // here without one.
        if (getActivity() == null) {
            return;
        }


        // Get the action bar
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        //Populate adapter
        mRecyclerView.setAdapter(new AdapterToolList());

        // A span count of three lays the tool items out in three columns.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        if (actionBar != null) {
            // Enable and set the action bar title
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.title_tools);
        }

        // Tracked only on first creation; recreation with saved state, such as after rotation,
        // sends no page view.
        if (savedInstanceState == null && getActivity() != null) {
            AnalyticsUtils.trackPageView(
                    ((AnalyticsApplication) getActivity().getApplication()),
                    "/tools");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_tools, container, false);
        // Fills mRecyclerView from the view just inflated; onActivityCreated uses it after this
        // returns.
        ButterKnife.bind(this, v);
        return v;
    }
}
