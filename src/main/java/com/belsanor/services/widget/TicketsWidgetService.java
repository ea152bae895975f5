/*
 * Background job that loads tickets for one home-screen widget. It reads the widget's saved
 * profile and filter name from per-widget preferences, resolves the filter's group URL from the
 * cached filter list, and requests one page of tickets. On success it publishes the tickets, the
 * visible slice and a title through static fields, then notifies the ResultReceiver from the
 * enqueuing intent. On failure it sends a broadcast instead. The static fields are shared
 * process-wide and are overwritten by each run.
 */
package com.belsanor.services.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.belsanor.cache.TicketsFilterCache;
import com.belsanor.db.Persistence;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.Ticket;
import com.belsanor.models.TicketsFilter;
import com.belsanor.models.list.BaseList;
import com.belsanor.services.TicketsService;
import com.belsanor.services.callbacks.ListCallback;
import com.belsanor.services.exceptions.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class TicketsWidgetService extends JobIntentService {

    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    public static TicketsFilter currentGroup;
    public static String ticketTextTitle;
    /**
     * Reassigned on every run, so readers must not keep a reference across updates.
     */
    public static BaseList<Ticket> tickets = new BaseList<>();
    public static BaseList<Ticket> ticketsToShow = new BaseList<>();
    private static final String ACTION_DOWNLOAD = "action.DOWNLOAD_DATA";
    private ResultReceiver mResultReceiver;
    /**
     * Result code passed to the ResultReceiver with the success extras.
     */
    public static final int SHOW_RESULT = 123;
    public static final String RECEIVER = "receiver";
    private ProfileUser current_profile = null;
    private int cellsToShow = 0;
    public String currentTicketFilter = "Unassigned";
    public Map<String, String> ticketFilters = null;

    /**
     * Every enqueue uses the same job id, so the system treats all widget downloads as one job
     * type.
     */
    public static void enqueueWork(Context context, Intent intent, WidgetResultReceiver receiver) {
        intent.putExtra(RECEIVER, receiver);
        intent.setAction(ACTION_DOWNLOAD);
        enqueueWork(context, TicketsWidgetService.class, TicketsWidgetService.DOWNLOAD_JOB_ID, intent);
    }

    static final int DOWNLOAD_JOB_ID = 1000;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (intent.hasExtra("EXTRA_WIDGET_CELLS_TO_SHOW")) {
            // Falls back to 25 cells when the extra is absent.
            cellsToShow = intent.getIntExtra("EXTRA_WIDGET_CELLS_TO_SHOW", 25);
        } else {
            cellsToShow = 25;
        }

        // May be null, in which case results are not delivered; the success path checks before
        // sending.
        mResultReceiver = intent.getParcelableExtra(RECEIVER);
        prepareFilters();
    }

    private void prepareFilters() {
        // Preferences are per widget: id 7 reads the file named "widget7".
        SharedPreferences prefs = getSharedPreferences("widget" + appWidgetId, Context.MODE_PRIVATE);
        ArrayList<ProfileUser> profiles = new Persistence(getApplicationContext()).getAllProfilesToArray();
        int profileId = prefs.getInt("profile_id", -1);
        current_profile = null;
        // Matches the saved profile id; with the -1 default no profile matches and no request is
        // made.
        for (ProfileUser profile : profiles) {
            if (profileId == profile.getId()) {
                current_profile = profile;
            }
        }

        currentTicketFilter = prefs.getString("ticket_filter", "Unassigned");

        TicketsFilterCache ticketsFilterCache = new TicketsFilterCache(null);
        ticketsFilterCache.retrieveFilters(getApplication().getApplicationContext());

        ArrayList<TicketsFilter> ticketsFilterList = ticketsFilterCache.getFilterList();
        ticketFilters = new HashMap<>();
        for (TicketsFilter ticketsFilter : ticketsFilterList) {
            // Maps filter name to group URL; a duplicate name keeps the URL of the later entry.
            ticketFilters.put(ticketsFilter.getProp_name(), ticketsFilter.getProp_group_url());
        }
        // If the saved name is not in the map, the group is built with a null URL.
        currentGroup = new TicketsFilter(currentTicketFilter, ticketFilters.get(currentTicketFilter));

        // Reset so the requested page comes from an empty list rather than a previous run.
        tickets = new BaseList<>();
        // With no matching profile the job ends here without a result or broadcast.
        if (current_profile != null) {
            executeRequestCallForTickets();
        }
    }

    /**
     * Takes the first min(cellsToShow, size) tickets, e.g. 25 cells and 40 tickets gives 25, and
     * 25 cells and 10 tickets gives 10.
     */
    private BaseList<Ticket> ticketsToShow(BaseList<Ticket> tickets) {
        BaseList<Ticket> ticketsToShow = new BaseList<>();

        for (int i = 0; i < cellsToShow; i++) {
            if (i < tickets.size()) {
                ticketsToShow.add(tickets.get(i));
            }
        }
        return ticketsToShow;
    }

    private void executeRequestCallForTickets() {
        TicketsService ticketsService = new TicketsService(getApplicationContext(), current_profile, true);
        if (currentGroup != null) {
            ticketsService.getTickets(
                    new ListCallback<Ticket>() {
                        @Override
                        public void onSuccess(BaseList<Ticket> tickets, Response response) {
                            handleSuccessResponseForGetTickets(tickets);
                        }

                        @Override
                        public void onFailure(ServiceException e) {
                            handleFailureResponseForGetTickets(e);
                        }
                    },
                    currentGroup.getProp_group_url(),
                    com.belsanor.models.list.Constants.PER_PAGE_WIDGET,
                    tickets.page()
            );
        }
    }

    /**
     * Writes the static fields before sending the result, so the receiver can read them when
     * notified.
     */
    private void handleSuccessResponseForGetTickets(BaseList<Ticket> tickets) {
        TicketsWidgetService.tickets = tickets;
        ticketsToShow = ticketsToShow(TicketsWidgetService.tickets);
        if (TicketsWidgetService.currentGroup != null) {
            ticketTextTitle = String.valueOf(tickets.getTotalItems()) + " " + TicketsWidgetService.currentGroup.getProp_name();
        }

        SharedPreferences prefs = getSharedPreferences("UPDATE_LIST", Context.MODE_PRIVATE);
        Intent intent = new Intent();
        // The UPDATE_LIST flag is consumed: it picks the action once and is then reset to false.
        if (prefs.getBoolean("UPDATE_LIST", false)) {
            intent.putExtra("EXTRA_ACTION", "RENDER_LIST");
        } else {
            intent.putExtra("EXTRA_ACTION", AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        }

        prefs.edit().putBoolean("UPDATE_LIST", false).apply();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtra("currentGroup", currentGroup);

        SharedPreferences widgetSharedPreference = getSharedPreferences("widget" + this.appWidgetId, MODE_PRIVATE);
        SharedPreferences.Editor editor = widgetSharedPreference.edit();
        // Marks that this widget has shown data; the failure path uses it to choose between a
        // plain update and SERVER_ERROR.
        editor.putBoolean("was_loaded_previously", true);
        editor.apply();

        if (mResultReceiver != null) {
            mResultReceiver.send(SHOW_RESULT, intent.getExtras());
        }
        stopSelf();
    }

    /**
     * Failures go out as a broadcast, not through the ResultReceiver.
     */
    private void handleFailureResponseForGetTickets(ServiceException e) {
        Intent intent = new Intent();
        Boolean delivered = false;
        // For a 503, a widget that loaded before just gets an update broadcast, while one that
        // never loaded gets SERVER_ERROR; any other code gets a plain update broadcast.
        if (e.getCode() == 503) {
            SharedPreferences sharedPreferences = getSharedPreferences("widget" + appWidgetId, Context.MODE_PRIVATE);
            if (sharedPreferences.getBoolean("was_loaded_previously", false)) {
                intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                intent.putExtra("EXTRA_NO_REFRESH", false);
            } else {
                intent.setAction("SERVER_ERROR");
            }
            delivered = true;
        }

        if (!delivered) {
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        }
        // Added on every path; in the 503 update branch it rewrites the same value.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        sendBroadcast(intent);
        stopSelf();
    }
}
