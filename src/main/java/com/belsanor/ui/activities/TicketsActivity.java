package com.belsanor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.cache.Cache;
import com.belsanor.models.Device;
import com.belsanor.models.Ticket;
import com.belsanor.models.list.BaseList;
import com.belsanor.services.TicketsService;
import com.belsanor.services.callbacks.ListCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.ui.adapters.AdapterTicketList;

import retrofit2.Response;

/**
 * Pages through the tickets of one device, opened from the device's menu with the "device"
 * extra. A tapped ticket opens in TicketDetailActivity.
 */
public class TicketsActivity extends ListActivity {

    private static final String PARAM_DEVICE = "device";

    private BaseList<Ticket> tickets = new BaseList<>();
    private Device device;
    private TicketsService mTicketsService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        shouldInludeToolbar(true);
        super.onCreate(savedInstanceState);
        mTicketsService = new TicketsService(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("Tickets");
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        device = savedInstanceState == null ? (Device) getIntent().getParcelableExtra(PARAM_DEVICE)
                : (Device) savedInstanceState.getParcelable(PARAM_DEVICE);
        if (device == null) {
            finish();
            return;
        }
        Cache.getInstance().setDeviceTickets(tickets);
        executeRequestCallForDeviceTickets();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(PARAM_DEVICE, device);
        super.onSaveInstanceState(outState);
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
        if (mTicketsService != null) mTicketsService.cancel();
    }

    @Override
    protected boolean canFetchMoreItems() {
        return tickets.canFetchMoreItems();
    }

    @Override
    protected void reload() {
        isReloading = true;
        tickets.clear();
        executeRequestCallForDeviceTickets();
    }

    @Override
    protected void fetchMore() {
        isFetching = true;
        tickets.moveToNextPage();
        executeRequestCallForDeviceTickets();
    }

    @Override
    protected void showsItemDetail(int position) {
        if (position < tickets.size()) {
            Intent intent = new Intent(this, TicketDetailActivity.class);
            intent.putExtra("TICKET_DETAIL", tickets.get(position).getId());
            startActivity(intent);
        }
    }

    @Override
    protected void showsMessageForNoData() {
        super.showsMessageForNoData();
        findViewById(R.id.msgNoData).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.lblNoDataTitle)).setText("No Tickets Found");
        findViewById(R.id.showing_loading_text).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void removeMessageForNoData() {
        findViewById(R.id.msgNoData).setVisibility(View.INVISIBLE);
    }

    private void executeRequestCallForDeviceTickets() {
        mTicketsService.getDeviceTickets(new ListCallback<Ticket>() {
            @Override
            public void onSuccess(BaseList<Ticket> result, Response response) {
                tickets.addAll(result);
                loadData(new AdapterTicketList(TicketsActivity.this, tickets, getListView()));
            }

            @Override
            public void onFailure(ServiceException exception) {
                showDialogError(exception);
            }
        }, device.getId(), tickets.page());
    }
}
