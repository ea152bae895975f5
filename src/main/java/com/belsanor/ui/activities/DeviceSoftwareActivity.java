/*
 * Shows the software list screen for one device. onCreate inflates the toolbar-and-list layout,
 * binds its views with ButterKnife, and reads the device from the launching intent or from the
 * saved bundle. It then wires pull-to-refresh to reload, records a page view, adds the bottom
 * banners and shows the no-data message. populate wraps softwareList in an AdapterDeviceSoftware
 * and shows the list. onDestroy drops the activity's references to the list, device, adapter and
 * ListView.
 */
package com.belsanor.ui.activities;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belsanor.R;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.models.Device;
import com.belsanor.models.Software;
import com.belsanor.ui.adapters.AdapterDeviceSoftware;

import java.util.ArrayList;

public class DeviceSoftwareActivity  extends BaseActivity {

    private static final String TITLE_SCREEN_SOFTWARE = "Software Installed";
    /**
     * Key for reading the device from both the intent extras and the saved-state bundle.
     */
    private static final String PARAM_DEVICE = "device";
    private ArrayList<Software> softwareList;
    private Device device;
    private AdapterDeviceSoftware adapter;

    @BindView(android.R.id.list)
    ListView lv;

    @BindView(R.id.msgNoData)
    View layoutNoData;

    @BindView(R.id.lblNoDataTitle)
    TextView lblNoDataTitle;

    @BindView(R.id.showing_loading_text)
    View loadingView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.RV_ListView)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.bottomBanners)
    ViewGroup banners;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_with_toolbar);
        // Binding must follow setContentView, because the bound views are looked up in the layout
        // it just inflated.
        ButterKnife.bind(this);
        if(toolbar!=null) {
            setSupportActionBar(toolbar);
        }
        if(getSupportActionBar()!=null){
            getSupportActionBar().setTitle(TITLE_SCREEN_SOFTWARE);
            // show the up arrow in the action bar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // A fresh start reads the device from the intent and a recreation reads it from the
        // bundle; onRestoreInstanceState later reads the same key again.
        if (savedInstanceState == null) {
            device = getIntent().getParcelableExtra(PARAM_DEVICE);
        } else {
            device = savedInstanceState.getParcelable(PARAM_DEVICE);
        }

        // All three color slots use the same action bar color, so the refresh spinner stays one
        // color.
        mSwipeRefreshLayout.setDistanceToTriggerSync(swipeToRefresh());
        mSwipeRefreshLayout.setColorSchemeResources(R.color.actionbar_bg, R.color.actionbar_bg, R.color.actionbar_bg);
        //set on refresh listener
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        AnalyticsUtils.trackPageView((AnalyticsApplication) getApplication(), "/inventory/details/software");

        //adding banners
        addingBanners(android.R.id.list, banners);
        // Nothing fills softwareList: the device extra carries no software, so the page says so.
        showMsgForNoData();
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        device = savedInstanceState.getParcelable(PARAM_DEVICE);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is acted on, by going back. Every item, handled or not, returns true,
        // so each menu event counts as consumed.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return  true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        softwareList= null;
        device= null;
        lv = null;
        adapter = null;
    }

    void populate(){
        // Each call builds a fresh adapter over the current softwareList instead of updating the
        // old one.
        adapter = new AdapterDeviceSoftware(this, softwareList);
        adapter.notifyDataSetChanged();
        lv.setAdapter(adapter);
        lv.requestLayout();
        lv.setVisibility(View.VISIBLE);
        removeLoadingIcon();
    }

    @Override
    public void removeLoadingIcon(){
        // This only makes the list visible; hiding loadingView is left to showMsgForNoData.
        lv.setVisibility(View.VISIBLE);
    }

    // Pull-to-refresh does nothing here.
    private void reload(){
    }

    void showMsgForNoData(){
        layoutNoData.setVisibility(View.VISIBLE);
        lblNoDataTitle.setText("No Software Installed Found");
        // The loading view is hidden before the list is made visible, so the empty message is not
        // shown under a spinner.
        loadingView.setVisibility(View.INVISIBLE);
        removeLoadingIcon();
    }

}
