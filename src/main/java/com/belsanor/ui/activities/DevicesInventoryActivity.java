/*
 * Pages through one inventory group's devices. onCreate reads the group and asks for the first
 * page. Each response is appended to the shared list, and the whole list is handed to a new
 * adapter. When the inherited list screen asks for more, fetchMore moves the list to its next page
 * and asks again. A tap sends the chosen device to DeviceDetailsActivity under the same key the
 * group arrived with.
 */
package com.belsanor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.models.Group;
import com.belsanor.models.GroupInventory;
import com.belsanor.models.list.BaseList;
import com.belsanor.services.GroupsInventoryService;
import com.belsanor.services.callbacks.ListCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.ui.adapters.AdapterDevicesInventoryList;

import retrofit2.Response;

/**
 * Lists the devices of the inventory group given as "arg_group_device", page by page; a tap opens
 * the device's details. com.belsanor.GroupInventoryActivity is its older twin.
 */
public class DevicesInventoryActivity extends ListActivityNoRefresh {

    /**
     * The group comes in under this key, and a tapped device goes out under it to
     * DeviceDetailsActivity.
     */
    private static final String PARAM_GROUP = "arg_group_device";

    private Group group;
    /**
     * Grows with each page that arrives. Its own page counter decides which page is asked for
     * next.
     */
    private BaseList<GroupInventory> devices = new BaseList<>();
    private GroupsInventoryService mGroupsInventoryService;

    private final ListCallback<GroupInventory> handlerServiceResponseForGetDevices = new ListCallback<GroupInventory>() {
        @Override
        public void onSuccess(BaseList<GroupInventory> list, Response response) {
            // Each page is appended, and a new adapter is built over the whole list, so earlier
            // rows stay.
            devices.addAll(list);
            loadData(new AdapterDevicesInventoryList(DevicesInventoryActivity.this, devices));
        }

        @Override
        public void onFailure(ServiceException exception) {
            // A certificate error here can call executeRequestAgain, which asks again for the same
            // page.
            showDialogError(exception);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The group extra is required: its name and id are used below without a null check.
        group = getIntent().getParcelableExtra(PARAM_GROUP);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(group.getName());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        AnalyticsUtils.trackPageView((AnalyticsApplication) getApplication(), "/inventory/group");
        mGroupsInventoryService = new GroupsInventoryService(this);
        executeRequestCallForDevices();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the service's requests when the screen is destroyed.
        mGroupsInventoryService.cancel();
    }

    @Override
    public void executeRequestAgain() {
        // Repeats the request for the page the list is on, without moving it.
        executeRequestCallForDevices();
    }

    @Override
    protected boolean canFetchMoreItems() {
        return devices.canFetchMoreItems();
    }

    @Override
    protected void fetchMore() {
        // The inherited fetching flag is set before the request, so a second scroll event does not
        // ask for the same page again.
        isFetching = true;
        // Advances the page first, so the request below asks for the next page.
        devices.moveToNextPage();
        executeRequestCallForDevices();
    }

    @Override
    protected void showsItemDetail(int position) {
        // Positions past the loaded devices are ignored.
        if (position < devices.size()) {
            Intent intent = new Intent(this, DeviceDetailsActivity.class);
            intent.putExtra(PARAM_GROUP, devices.get(position));
            startActivity(intent);
        }
    }

    @Override
    protected void showsMessageForNoData() {
        findViewById(R.id.msgNoData).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.lblNoDataTitle)).setText("No Devices Found");
        removeLoadingIcon();
    }

    private void executeRequestCallForDevices() {
        // Asks for the group's devices at the list's current page; the result always comes to the
        // single handler above.
        mGroupsInventoryService.getGroupsInventory(handlerServiceResponseForGetDevices, group.getId(), devices.page());
    }
}
