/*
 * Lists the disks of one device, with paging, pull-to-refresh and an empty-state message, on top
 * of ListActivity. onCreate sets up the toolbar and the service, then on a fresh start reads the
 * device from the intent and requests the first page, or finishes if there is no device. Each
 * successful response appends the disks with a non-zero size to Disks and hands a new
 * AdapterDisksInventoryList to loadData; a failure opens an error dialog. reload clears the list
 * and fetchMore advances its page before asking again. After recreation, the saved list and device
 * are restored without a new request.
 */
package com.belsanor.ui.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.cache.Cache;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.models.Device;
import com.belsanor.models.Disk;
import com.belsanor.models.list.BaseList;
import com.belsanor.services.DeviceDetailsService;
import com.belsanor.services.callbacks.ListCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.ui.adapters.AdapterDisksInventoryList;

import java.util.ArrayList;

import retrofit2.Response;

public class DisksActivity extends ListActivity {
    /**
     * Constants for identification of insuing instance state data.
     */
    private static final String PARAM_DISKS = "disks";
    private static final String PARAM_DEVICE = "device";
    /**
     * Screen title
     */
    private static final String TITLE_SCREEN_GROUP = "Disks";
    /**
     * List containing Disks in a specific Device the users selects
     */
    private BaseList<Disk> Disks = null;

    /**
     * The device that user requests the Disks
     */
    private Device Device;
    /**
     * Created in onCreate and cancelled in onDestroy; requests are skipped while it is null.
     */
    public DeviceDetailsService mDeviceDetailsService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        shouldInludeToolbar(true);

        super.onCreate(savedInstanceState);
        mDeviceDetailsService = new DeviceDetailsService(this);
        // The toolbar is looked up only after super.onCreate has run; if it is absent, no title or
        // up arrow is set.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar!=null){
            setSupportActionBar(toolbar);
            if(getSupportActionBar()!=null){
                getSupportActionBar().setTitle(TITLE_SCREEN_GROUP);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowTitleEnabled(true);
            }
        }

        // Disks starts empty on every create, so the restore path can add the saved items to it.
        Disks = new BaseList<Disk>();
        AnalyticsUtils.trackPageView((AnalyticsApplication) getApplication(), "/inventory/device/disks");

        // On recreation no request is sent here, because onRestoreInstanceState refills the screen
        // from the bundle.
        if (savedInstanceState == null) {
            Device = getIntent().getParcelableExtra(PARAM_DEVICE);
            if(Device!= null) {
                executeRequestCallForDeviceDisks();
            }else{
                this.finish();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Device is still null after a recreation, since onCreate reads it only on a fresh start,
        // so this branch runs exactly in that case.
        if(this.Device == null) {
            this.Device = savedInstanceState.getParcelable(PARAM_DEVICE);
            ArrayList<Disk> list = savedInstanceState.getParcelableArrayList(PARAM_DISKS);
            if(list!=null)
                Disks.addAll(list);
            if (Disks!= null) {
                // The restored list is also put into the shared Cache before it is shown.
                Cache.getInstance().setDisks(Disks);
                loadData(new AdapterDisksInventoryList(this, Disks));
            } else {
                executeRequestCallForDeviceDisks();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The whole accumulated list is saved, including every page fetched so far.
        outState.putParcelableArrayList(PARAM_DISKS, Disks);
        outState.putParcelable(PARAM_DEVICE, Device);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.Disks = null;
        this.Device = null;
        // Cancelling stops this screen's pending requests; a callback that still arrives finds
        // Disks null and is ignored.
        if(mDeviceDetailsService != null) mDeviceDetailsService.cancel();
    }

    @Override
    protected boolean canFetchMoreItems(){
        // Whether more pages exist is decided by the list itself.
        return Disks.canFetchMoreItems();
    }

    @Override
    protected void reload(){
        // The flag is set before the request so the base class can treat the next loadData as a
        // reload.
        isReloading = true;
        // Clearing first means the response refills the list instead of adding to the disks
        // already shown.
        Disks.clear();
        executeRequestCallForDeviceDisks();
    }

    @Override
    protected void fetchMore(){
        isFetching = true;
        // Moving the page forward first makes the request below ask for the next page, whose disks
        // are then appended.
        Disks.moveToNextPage();
        executeRequestCallForDeviceDisks();
    }

    // Tapping a disk does nothing.
    @Override
    protected void showsItemDetail(int itemPress){}

    @Override
    protected void showsMessageForNoData(){
        super.showsMessageForNoData();
        findViewById(R.id.msgNoData).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.lblNoDataTitle)).setText("No Disks Found");
        removeLoadingIcon();
    }

    @Override
    protected void removeMessageForNoData(){
        findViewById(R.id.msgNoData).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.lblNoDataTitle)).setVisibility(View.INVISIBLE);
    }

    /**
     * Requests the current page of the device's Disks from the server
     */
    private void executeRequestCallForDeviceDisks() {
        // Without a device or a service no request is sent and the screen stays as it is.
        if(Device != null && mDeviceDetailsService!=null) {
            mDeviceDetailsService.getDeviceDisks(new ListCallback<Disk>() {
                @Override
                public void onSuccess(BaseList<Disk> result, Response response) {
                    handleSuccessResponseForGetDeviceDisks(result);
                }

                @Override
                public void onFailure(ServiceException exception) {
                    handleFailureResponseForGetDeviceDisks(exception);
                }
            }, Device.getId(), Disks.page());
        }
    }

    private void handleSuccessResponseForGetDeviceDisks(BaseList<Disk> responseBase) {
        // Disks is null once onDestroy has run, so a late response is dropped.
        if(Disks!= null){
            // Only the Disks with size != 0
            for(Disk d: responseBase){
                // Disks of size zero are skipped. For example, a page with sizes 500, 0 and 120
                // adds two entries.
                if(d.getSize() != 0){
                    Disks.add(d);
                }
            }
            // A new adapter over the whole accumulated list is built after every page.
            loadData(new AdapterDisksInventoryList(this, Disks));
        }
    }

    private void handleFailureResponseForGetDeviceDisks(ServiceException exception) {
        showDialogError(exception);
    }
}
