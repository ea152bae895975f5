/*
 * Feeds a home-screen widget's ticket list, where each row shows a ticket's number and summary and
 * opens that ticket in ActionDrawerListMenuFromWidget when tapped. The constructor and
 * onDataSetChanged both copy TicketsWidgetService's shared ticketsToShow list into a new list, so
 * rows reflect what that service last stored. The constructor also resolves the widget's saved
 * filter name to its group URL once. getViewAt then copies that filter onto the widget's profile
 * before packing the profile into each row's click extras.
 */
package com.belsanor.ui.adapters;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.belsanor.R;
import com.belsanor.cache.TicketsFilterCache;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.Ticket;
import com.belsanor.models.TicketsFilter;
import com.belsanor.models.list.BaseList;
import com.belsanor.services.widget.TicketsWidgetService;
import com.belsanor.ui.activities.ActionDrawerListMenuFromWidget;
import com.belsanor.ui.widget.SpiceWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterWidgetTicketList implements RemoteViewsService.RemoteViewsFactory {
    private List<Ticket> Tickets;
    private Context context = null;
    private ProfileUser currentProfile;
    private TicketsFilter currentFilter;

    public AdapterWidgetTicketList(Context context, Intent intent) {
        this.context = context;
        final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        currentProfile = SpiceWidget.getCurrrentProfileAtWidget(context, appWidgetId);
        Tickets = new BaseList<>();
        if (TicketsWidgetService.tickets != null) {
            Tickets.addAll(TicketsWidgetService.ticketsToShow);
        }
        // Each widget has its own preferences file named after its id, so id 12 reads "widget12";
        // with no saved choice the filter is "Unassigned".
        String filterName = context.getSharedPreferences("widget" + appWidgetId, Context.MODE_PRIVATE)
                .getString("ticket_filter", "Unassigned");
        TicketsFilterCache ticketsFilterCache = new TicketsFilterCache(null);
        ticketsFilterCache.retrieveFilters(context);
        ArrayList<TicketsFilter> list = ticketsFilterCache.getFilterList();
        // Maps filter name to group URL, with a repeated name keeping the last URL; a saved name
        // that matches no cached filter gets a null URL from get.
        HashMap<String, String> filterMap = new HashMap<>();
        for (TicketsFilter filter : list) {
            filterMap.put(filter.getProp_name(), filter.getProp_group_url());
        }
        currentFilter = new TicketsFilter(filterName, filterMap.get(filterName));
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        // The list is replaced rather than cleared, so rows only change on the next refresh.
        Tickets = new BaseList<>();
        if (TicketsWidgetService.tickets != null) {
            Tickets.addAll(TicketsWidgetService.ticketsToShow);
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return Tickets.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.ticket_row_widget);
        // A position past the end gets an empty row instead of throwing.
        if (position < Tickets.size()) {
            Ticket ticket = Tickets.get(position);

            Spanned summary = Html.fromHtml(ticket.getSummary());
            row.setTextViewText(R.id.summary, "#" + ticket.getId() + " - " + summary);

            // The shared profile object is updated on every row, so every parcelled profile
            // carries the current filter.
            currentProfile.setFilterName(currentFilter.getProp_name());
            currentProfile.setFilterURL(currentFilter.getProp_group_url());
            Bundle bundle = new Bundle();
            bundle.putBoolean("fromWidget", true);
            bundle.putString("uuid", currentProfile.getUuid());
            bundle.putInt("profileId", currentProfile.getId());
            bundle.putParcelable("profileUser", currentProfile);
            bundle.putString("TICKET_DETAIL", ticket.getId());
            Intent actionDrawerListMenuIntent = new Intent(context, ActionDrawerListMenuFromWidget.class);

            actionDrawerListMenuIntent.putExtras(bundle);
            // RemoteViews only applies a fill-in intent by merging it with a pending intent
            // template on the collection view.
            row.setOnClickFillInIntent(R.id.widgetRow, actionDrawerListMenuIntent);
        }
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the widget host use its default loading row.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
