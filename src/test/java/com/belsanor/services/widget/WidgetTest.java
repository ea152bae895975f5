package com.belsanor.services.widget;

import static com.belsanor.TestSupport.context;
import static com.belsanor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.Spinner;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.TestSupport;
import com.belsanor.stubserver.HelpDeskServer;
import com.belsanor.stubserver.Model;
import com.belsanor.ui.widget.SpiceWidget;
import com.belsanor.ui.widget.WidgetConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home-screen widget: configured for a profile and a ticket filter, it shows that filter's
 * tickets and the device alert count from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private HelpDeskServer server;
    private AppWidgetManager widgets;
    private int widgetId;

    @Before
    public void setUp() {
        server = HelpDeskServer.start();
        TestSupport.loginDesktop(server);
        widgets = AppWidgetManager.getInstance(context());
        // SpiceWidget also updates widget id 0 (an update broadcast names its ids under
        // EXTRA_APPWIDGET_IDS): Android ignores an unknown id, Robolectric needs one there.
        shadowOf(widgets).bindAppWidgetId(0, new ComponentName(context(), "none"));
        widgetId = shadowOf(widgets).createWidget(SpiceWidget.class, R.layout.widget);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private View widget() {
        return shadowOf(widgets).getViewFor(widgetId);
    }

    private String text(int id) {
        return ((TextView) widget().findViewById(id)).getText().toString();
    }

    /** Adds the widget through its configuration screen with that ticket filter. */
    private void configure(String filter) {
        Intent intent = new Intent(context(), WidgetConfig.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        WidgetConfig config = Robolectric.buildActivity(WidgetConfig.class, intent).setup().get();
        Spinner filters = config.findViewById(R.id.ticket_filters_spinner);
        for (int i = 0; i < filters.getCount(); i++) {
            if (filters.getItemAtPosition(i).toString().equals(filter)) {
                filters.setSelection(i);
            }
        }
        config.findViewById(R.id.btnSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
    }

    /** The ticket work the widget queued, run as JobScheduler would run it. */
    private void runQueuedTicketWork() {
        JobScheduler jobs = context().getSystemService(JobScheduler.class);
        assertTrue(idleUntil(() -> jobs.getPendingJob(TicketsWidgetService.DOWNLOAD_JOB_ID) != null));
        WidgetResultReceiver receiver = new WidgetResultReceiver(new Handler(Looper.getMainLooper()));
        receiver.setReceiver((SpiceWidget) shadowOf(widgets).getAppWidgetProviderFor(widgetId));
        Intent work = new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra("EXTRA_WIDGET_CELLS_TO_SHOW", 10)
                .putExtra(TicketsWidgetService.RECEIVER, receiver);
        Robolectric.setupService(TicketsWidgetService.class).onHandleWork(work);
    }

    /** The list's rows, as the home screen gets them from the widget's RemoteViewsService. */
    private RemoteViewsService.RemoteViewsFactory rows() {
        Intent intent = new Intent(context(), WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(WidgetService.class).onGetViewFactory(intent);
        rows.onDataSetChanged();
        return rows;
    }

    @Test
    public void configuredWidgetShowsTheFiltersTicketsAndTheAlertCount() {
        int open = 0;
        for (Model.Ticket ticket : server.store().desktop.tickets) {
            open += ticket.status.equals("open") ? 1 : 0;
        }
        configure("Open Tickets");
        runQueuedTicketWork();

        assertTrue(idleUntil(() -> text(R.id.widget_ticket_text).length() > 0));
        assertEquals(open + " Open Tickets", text(R.id.widget_ticket_text));
        assertTrue(text(R.id.widget_alerts_text).endsWith(" device alerts"));
        RemoteViewsService.RemoteViewsFactory rows = rows();
        assertEquals(Math.min(open, 10), rows.getCount());
        ListView list = widget().findViewById(R.id.ticket_list);
        View row = rows.getViewAt(0).apply(context(), list);
        System.out.println("ROW=" + ((TextView) row.findViewById(R.id.summary)).getText() + " L=" + list.getOnItemClickListener());
        list.getOnItemClickListener().onItemClick(list, row, 0, 0);
        idleUntil(() -> false);
        Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("TAG=" + list.getTag() + " rowtags=" + row.getTag());
        try { ((android.app.PendingIntent) list.getTag()).send(context(), 0, new Intent().putExtra("x", 1)); } catch (Exception e) { e.printStackTrace(); }
        System.out.println("NEXT2=" + shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
        System.out.println("NEXT=" + next + " extras=" + (next == null ? null : next.getExtras()));
    }
}
