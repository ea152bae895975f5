/*
 * Shows the entries of one timeline action for a device. onCreate takes the action from the intent
 * or the saved bundle, and finishes at once when there is none. Otherwise it picks a list from the
 * action's summary text: installable names for applications or hotfixes, updates for attributes,
 * and nothing for other summaries. It records a page view for the first two kinds, inflates and
 * binds the layout, and calls populate, which wraps the list in an AdapterDeviceTimeLine. reload
 * repeats the summary check and populates again, and onSaveInstanceState keeps the action for
 * recreation.
 */
package com.belsanor.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belsanor.R;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.models.Application;
import com.belsanor.models.TimeLineAction;
import com.belsanor.ui.adapters.AdapterDeviceTimeLine;

import java.util.List;

public class DeviceTimeLineActivity extends  BaseActivity {

    /**
     * Key under which the action travels in both the intent extras and the saved bundle.
     */
    private static final String TIMELINE = "Time_line";
    private static final String TITLE_SCREEN_TIME_LINE= "Timeline";

    @BindView(android.R.id.list)
    ListView list;

    @BindView(R.id.msgNoData)
    View layoutNoData;

    @BindView(R.id.lblNoDataTitle)
    TextView titleNoData;

    @BindView(R.id.showing_loading_text)
    View loadingView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.bottomBanners)
    ViewGroup banners;

    private TimeLineAction action;

    private AdapterDeviceTimeLine adapter;
    private  List<Application> app_list = null;
    /**
     * This starts false and is only ever set to true, so once set it stays set for the activity's
     * life.
     */
    private  Boolean isModeInstallablesNames = false; //true when the list holds installable names (applications, hotfixes)

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            action = getIntent().getParcelableExtra(TIMELINE);
        } else {
            action = savedInstanceState.getParcelable(TIMELINE);
        }



        // Without an action nothing is inflated or bound, so the activity closes before it touches
        // any view.
        if(action != null){
            // The checks run in order and are case-sensitive. For example, a summary of
            // "application installed" takes this branch and sets the names mode, while a summary
            // holding both "hotfix" and "attribute" also lands here and never reaches the
            // attribute branch.
            if(action.getSummary().contains("application") || action.getSummary().contains("hotfix") )
            {
                app_list = action.getInstallableNames();
                isModeInstallablesNames = true;
                AnalyticsUtils.trackPageView((AnalyticsApplication) getApplication(), "/inventory/details/timeline/software");
            }
            else if(action.getSummary().contains("attribute"))
            {
                AnalyticsUtils.trackPageView((AnalyticsApplication) getApplication(), "/inventory/details/timeline/device_update");
                app_list = action.getUpdates();
            }else{
                app_list = null;
            }

            // The layout is set and bound only after the list is chosen, but it must come before
            // populate, which uses list and loadingView.
            setContentView(R.layout.listview_with_toolbar);
            ButterKnife.bind(this);
            if(toolbar!=null) {
                setSupportActionBar(toolbar);
            }
            if(getSupportActionBar()!=null){
                getSupportActionBar().setTitle(TITLE_SCREEN_TIME_LINE);
                // show the up arrow in the action bar
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            //adding banners
            addingBanners(R.id.RV_ListView, banners);
            populate();
        }else{
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The action goes into the bundle before the superclass saves its own state.
        savedInstanceState.putParcelable(TIMELINE,action);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app_list  = null;
        adapter =null;
        action = null;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    void populate(){
        // With a null list the ListView gets no adapter, yet it is still made visible and the
        // loading view is still hidden.
        if(app_list != null){
            adapter = new AdapterDeviceTimeLine(this, app_list, isModeInstallablesNames);
            adapter.notifyDataSetChanged();
            list.setAdapter(adapter);
            list.requestLayout();
        }
        removeLoadingIcon();
    }

    @Override
    public void removeLoadingIcon() {
        // The list is shown and the loading text hidden together, so exactly one of them is
        // visible once loading ends.
        list.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.INVISIBLE);
    }

    public void reload(){

        // This relies on action being non-null, which onCreate ensures by finishing when it is
        // absent.
        if(action.getSummary().contains("application") || action.getSummary().contains("hotfix") )
        {
            app_list = action.getInstallableNames();
            isModeInstallablesNames = true;
        }
        else if(action.getSummary().contains("attribute"))
        {
            app_list = action.getUpdates();
        }
        else{
            app_list = null;
        }
        populate();
    }

    public void showMsgForNoData() {
        layoutNoData.setVisibility(View.VISIBLE);
        // Unlike populate, this path also shows the no-data layout with its title before hiding
        // the loading view.
        titleNoData.setText("No Timeline Found");
        removeLoadingIcon();
    }


}
