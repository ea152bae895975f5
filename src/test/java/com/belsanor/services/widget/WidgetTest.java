/*
 * Drives the SpiceWidget home-screen widget end to end under Robolectric. Each test configures a
 * widget through WidgetConfig and runs the JobWorkItems it queued by hand through
 * TicketsWidgetService. It then reads the widget's RemoteViews as rendered by the shadow
 * AppWidgetManager. QueueingJobScheduler captures each enqueued item in a static list, so setUp
 * must clear that list and JobIntentService's cached enqueuers before every test. Row contents
 * come from WidgetService's RemoteViewsFactory, bound to a real ListView. Expected counts are read
 * from the stub server's store, and one test swaps in a server that answers 503 to everything.
 */
package com.belsanor.services.widget;

import static com.belsanor.TestSupport.context;
import static com.belsanor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.Spinner;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.TestSupport;
import com.belsanor.db.Persistence;
import com.belsanor.models.ProfileUser;
import com.belsanor.stubserver.HelpDeskServer;
import com.belsanor.stubserver.Model;
import com.belsanor.ui.activities.ActionDrawerListMenuFromWidget;
import com.belsanor.ui.activities.TicketDetailActivity;
import com.belsanor.ui.activities.TicketEditableActivity;
import com.belsanor.ui.widget.SpiceWidget;
import com.belsanor.ui.widget.WidgetConfig;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The home-screen widget: configured for a profile and a ticket filter, it shows the filter's
 * tickets and the device alert count through its refresh rounds, the alerts bar as set, its rows
 * open the ticket, and an unavailable server shows the error state with its refresh button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.QueueingJobScheduler.class)
public class WidgetTest {

    private HelpDeskServer server;
    private ProfileUser profile;
    private AppWidgetManager widgets;
    /**
     * The widget under test. One test reassigns it to a second widget, after which widget() and
     * text() read that one.
     */
    private int widgetId;

    @Before
    public void setUp() {
        server = HelpDeskServer.start();
        profile = TestSupport.loginDesktop(server);
        widgets = AppWidgetManager.getInstance(context());
        // SpiceWidget also updates widget id 0 (an update broadcast names its ids under
        // EXTRA_APPWIDGET_IDS): Android ignores an unknown id, Robolectric needs one there.
        shadowOf(widgets).bindAppWidgetId(0, new ComponentName(context(), "none"));
        widgetId = shadowOf(widgets).createWidget(SpiceWidget.class, R.layout.widget);
        // The home screen's size for it: room for the header, the alerts bar and ten tickets.
        Bundle size = new Bundle();
        // Set before configure, so the first refresh already sees this height when it draws the
        // list.
        size.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 12 * 48);
        widgets.updateAppWidgetOptions(widgetId, size);
        // JobIntentService keeps the JobScheduler of the first test that queued work.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        // The queue is static and outlives a test. If it were left full, runQueuedTicketWork would
        // run an earlier test's work item.
        QueueingJobScheduler.queued.clear();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private View widget() {
        // Fetched on every call rather than cached, so the polling lambdas see later updates of
        // the widget.
        return shadowOf(widgets).getViewFor(widgetId);
    }

    private String text(int id) {
        return ((TextView) widget().findViewById(id)).getText().toString();
    }

    /** Adds the widget through its configuration screen with that ticket filter. */
    private void configure(String filter) {
        configure(filter, true);
    }

    /**
     * The alerts flag sets the device-alerts checkbox before saving. The filter is matched against
     * each spinner item's toString; if nothing matches, the spinner keeps its default selection.
     */
    private void configure(String filter, boolean alerts) {
        Intent intent = new Intent(context(), WidgetConfig.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        WidgetConfig config = Robolectric.buildActivity(WidgetConfig.class, intent).setup().get();
        ((CheckBox) config.findViewById(R.id.checkDeviceAlerts)).setChecked(alerts);
        Spinner filters = config.findViewById(R.id.ticket_filters_spinner);
        for (int i = 0; i < filters.getCount(); i++) {
            if (filters.getItemAtPosition(i).toString().equals(filter)) {
                filters.setSelection(i);
            }
        }
        // The configuration screen must end with RESULT_OK for the launcher to keep the widget.
        // Idling the main looper afterwards lets the resulting update and enqueue happen before
        // the test goes on.
        config.findViewById(R.id.btnSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Robolectric's JobScheduler, keeping the work queued with a job as the system does. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class QueueingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static because Robolectric creates the shadow instance itself. Items stay in enqueue
         * order and are consumed from the front.
         */
        static final List<JobWorkItem> queued = new ArrayList<>();

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem work) {
            queued.add(work);
            // Still delegates to the stock shadow, so the job is also recorded as scheduled.
            return super.enqueue(job, work);
        }
    }

    /** The ticket work the widget queued, run as JobScheduler runs it. */
    private void runQueuedTicketWork() {
        // Polls instead of failing at once, because the widget enqueues from work handled on the
        // looper. The oldest item is then run synchronously through onHandleWork, bypassing the
        // scheduler.
        assertTrue(idleUntil(() -> !QueueingJobScheduler.queued.isEmpty()));
        Robolectric.setupService(TicketsWidgetService.class).onHandleWork(QueueingJobScheduler.queued.remove(0).getIntent());
    }

    /**
     * The two refreshes that follow the setup: the first draws the list for the home screen's
     * size, the second the whole widget with its counts.
     */
    private void showTickets() {
        // Exactly two items are expected after configure. A third left queued would be run by the
        // next runQueuedTicketWork in the same test.
        runQueuedTicketWork();
        runQueuedTicketWork();
        // The header text is filled only by the whole-widget refresh, so an empty text means the
        // counts are not drawn yet.
        assertTrue(idleUntil(() -> text(R.id.widget_ticket_text).length() > 0));
    }

    /** The widget's list filled from its RemoteViewsService as the home screen fills it. */
    private ListView ticketList() {
        Intent intent = new Intent(context(), WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        RemoteViewsService.RemoteViewsFactory rows = Robolectric.setupService(WidgetService.class).onGetViewFactory(intent);
        // Called once before reading, as a host does, so the factory has loaded its rows before
        // getCount and getViewAt.
        rows.onDataSetChanged();
        ListView list = widget().findViewById(R.id.ticket_list);
        list.setAdapter(new BaseAdapter() {
            public int getCount() {
                return rows.getCount();
            }

            public Object getItem(int position) {
                // The adapter only supplies views; performItemClick in the tap test needs no item
                // object.
                return null;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                RemoteViews row = rows.getViewAt(position);
                // What the host marks on the rows of a collection (FLAG_WIDGET_IS_COLLECTION_CHILD).
                ReflectionHelpers.callInstanceMethod(row, "addFlags", ReflectionHelpers.ClassParameter.from(int.class, 2));
                return row.apply(context(), parent);
            }
        });
        // A fixed 480 by 800 measure and layout makes the ListView create its child views. Without
        // it, getChildAt(0) would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void configuredWidgetShowsTheFiltersTicketsAndTheAlertCount() {
        // Expected values come from the server's own store, so they follow whatever the seed data
        // holds. first keeps the earliest open ticket in store order, which must be the list's top
        // row.
        int open = 0;
        Model.Ticket first = null;
        for (Model.Ticket ticket : server.store().desktop.tickets) {
            if (ticket.status.equals("open")) {
                open++;
                first = first == null ? ticket : first;
            }
        }
        int alerts = 0;
        for (Model.Device device : server.store().desktop.devices) {
            for (Model.Alert alert : device.alerts) {
                // Only active alerts whose monitorable is a Device are counted.
                alerts += alert.active && alert.monitorableType.equals("Device") ? 1 : 0;
            }
        }
        configure("Open Tickets");
        showTickets();
        assertEquals(open + " Open Tickets", text(R.id.widget_ticket_text));
        // Singular only for exactly one: 1 gives "1 device alert" and 3 gives "3 device alerts".
        assertEquals(alerts + (alerts == 1 ? " device alert" : " device alerts"), text(R.id.widget_alerts_text));
        ListView list = ticketList();
        // The list is capped at ten rows: 14 open tickets give 10 rows, while 4 give 4.
        assertEquals(Math.min(open, 10), list.getCount());
        assertEquals("#" + first.id + " - " + first.summary, ((TextView) list.getChildAt(0).findViewById(R.id.summary)).getText().toString());
    }

    @Test
    public void alertsSwitchedOffAndOnAgainShowTheAlertsBar() {
        // Configuring again reuses the same widgetId, so the second save replaces the first. No
        // queued work is run, because the configure update alone sets the bar's visibility.
        configure("Open Tickets", false);
        assertEquals(View.GONE, widget().findViewById(R.id.WidgetAlertsLayout).getVisibility());
        configure("Open Tickets", true);
        assertEquals(View.VISIBLE, widget().findViewById(R.id.WidgetAlertsLayout).getVisibility());
    }

    @Test
    public void tappingATicketRowOpensThatTicket() {
        configure("Open Tickets");
        showTickets();
        ListView list = ticketList();
        String summary = ((TextView) list.getChildAt(0).findViewById(R.id.summary)).getText().toString();
        // The started intent must name the hub activity and carry a ticket id, and that id must be
        // the number at the start of the clicked row's summary.
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent tap = shadowOf((Application) context()).getNextStartedActivity();
        assertEquals(ActionDrawerListMenuFromWidget.class.getName(), tap.getComponent().getClassName());
        String ticketId = tap.getStringExtra("TICKET_DETAIL");
        assertTrue(summary.startsWith("#" + ticketId + " - "));
        // The hub is expected to forward straight to TicketDetailActivity with the same
        // TICKET_DETAIL extra.
        ActionDrawerListMenuFromWidget hub = Robolectric.buildActivity(ActionDrawerListMenuFromWidget.class, tap).setup().get();
        Intent detail = shadowOf(hub).getNextStartedActivity();
        assertEquals(TicketDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(ticketId, detail.getStringExtra("TICKET_DETAIL"));
    }

    @Test
    public void unavailableServerShowsTheErrorStateAndRefreshAsksAgain() throws Exception {
        MockWebServer unavailable = new MockWebServer();
        unavailable.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(503);
            }
        });
        // Port 0 on loopback lets the OS pick a free port, which is then written into the profile.
        unavailable.start(InetAddress.getByName("127.0.0.1"), 0);
        profile.setPort(unavailable.getPort());
        // Saved before configure, so the widget's ticket work reads the unreachable port.
        new Persistence(context()).updateProfileInDB(profile);
        try {
            configure("Open Tickets");
            // A single work item is run here, and its failed request alone must bring up the error
            // container.
            runQueuedTicketWork();
            assertTrue(idleUntil(() -> widget().findViewById(R.id.widget_error_container).getVisibility() == View.VISIBLE));
            // The normal container must be INVISIBLE, not GONE; the check is exact.
            assertEquals(View.INVISIBLE, widget().findViewById(R.id.widget_container).getVisibility());

            // Counted before the click, so the next check proves the refresh button sent a new
            // request.
            int asked = unavailable.getRequestCount();
            widget().findViewById(R.id.widget_refresh_button).performClick();
            assertTrue(idleUntil(() -> unavailable.getRequestCount() > asked));
            // The progress bar must show while that refresh is pending.
            assertEquals(View.VISIBLE, widget().findViewById(R.id.widget_progressBar).getVisibility());
        } finally {
            // In finally, so a failed assertion still shuts the extra server down; tearDown only
            // stops the help-desk server.
            unavailable.shutdown();
        }
    }

    /**
     * A second widget added and refreshed leaves the first widget's new-ticket button working:
     * it still opens the new-ticket screen.
     */
    @Test
    public void firstWidgetsNewTicketButtonStillOpensANewTicketAfterASecondWidgetIsAdded() {
        configure("Open Tickets");
        showTickets();
        // Keeps the first widget's id, because widgetId now moves to the second widget and
        // widget() and text() follow it.
        int first = widgetId;
        widgetId = shadowOf(widgets).createWidget(SpiceWidget.class, R.layout.widget);
        configure("Open Tickets");
        // The round that follows: the first widget's list and whole widget, then the second one.
        runQueuedTicketWork();
        runQueuedTicketWork();
        runQueuedTicketWork();
        assertTrue(idleUntil(() -> text(R.id.widget_ticket_text).length() > 0));

        // The first widget is read by its saved id. If its button has no working click, tap is
        // null and assertNotNull reports it.
        shadowOf(widgets).getViewFor(first).findViewById(R.id.btnNewTicket).performClick();
        Intent tap = shadowOf((Application) context()).getNextStartedActivity();
        assertNotNull("the first widget's new-ticket button started nothing", tap);
        assertEquals(ActionDrawerListMenuFromWidget.class.getName(), tap.getComponent().getClassName());
        // The WIDGET_NEW_TICKET extra is what the hub must turn into a TicketEditableActivity
        // launch, checked next.
        assertTrue(tap.hasExtra("WIDGET_NEW_TICKET"));
        ActionDrawerListMenuFromWidget hub = Robolectric.buildActivity(ActionDrawerListMenuFromWidget.class, tap).setup().get();
        assertEquals(TicketEditableActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }
}
