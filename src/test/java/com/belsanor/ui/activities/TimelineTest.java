/*
 * Checks the timeline screens against a fresh, logged-in HelpDeskServer per test, reusing
 * InventoryTest's helpers to open activities, follow started intents and read row text. The hub's
 * timeline section is compared with the server's activity count and order. A device's timeline is
 * reached through its details row menu. actions() keeps only TimeLineAction items, because the
 * adapter also holds other rows, such as the YESTERDAY heading seen in the row text.
 */
package com.belsanor.ui.activities;

import static com.belsanor.TestSupport.context;
import static com.belsanor.TestSupport.idleUntil;
import static com.belsanor.TestSupport.loginDesktop;
import static com.belsanor.ui.activities.InventoryTest.nextStarted;
import static com.belsanor.ui.activities.InventoryTest.open;
import static com.belsanor.ui.activities.InventoryTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belsanor.R;
import com.belsanor.models.TimeLineAction;
import com.belsanor.stubserver.HelpDeskServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity timeline: the hub's section, a device's timeline and an install event's names.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    private HelpDeskServer server;

    @Before
    public void setUp() {
        server = HelpDeskServer.start();
        loginDesktop(server);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /**
     * Skips adapter items that are not TimeLineAction and returns an empty list while the list has
     * no adapter yet, so idleUntil can poll it safely.
     */
    private static List<TimeLineAction> actions(Activity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.timelineList)).getAdapter();
        List<TimeLineAction> actions = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TimeLineAction) {
                actions.add((TimeLineAction) adapter.getItem(i));
            }
        }
        return actions;
    }

    /**
     * Opens the device details, picks the timeline menu row, and waits until at least one event is
     * listed, so callers never read a list that is still loading.
     */
    private NewTimelineActivity deviceTimeline(int id) {
        NewTimelineActivity timeline = InventoryTest.openRow(InventoryTest.deviceDetails(server, id),
                R.string.item_menu_device_timeline, NewTimelineActivity.class);
        assertTrue(idleUntil(() -> !actions(timeline).isEmpty()));
        return timeline;
    }

    @Test
    public void theTimelineSectionListsTheServersEventsNewestFirst() {
        ActionDrawerListMenu hub = open(ActionDrawerListMenu.class, new Intent(context(), ActionDrawerListMenu.class));
        ((ListView) hub.findViewById(R.id.left_drawer)).performItemClick(null, ActionDrawerListMenu.SECTION_TIMELINE, 0);
        int events = server.store().desktop.activities.size();
        // Waits for the count to equal the server's, not merely be non-empty, so the order check
        // below sees the whole list.
        assertTrue(idleUntil(() -> hub.findViewById(R.id.timelineList) != null && actions(hub).size() == events));
        List<TimeLineAction> actions = actions(hub);
        // Newest first: no event may have a later update time than the one before it. Equal times
        // pass.
        for (int i = 1; i < actions.size(); i++) {
            assertFalse(actions.get(i).getUpdatedAt().after(actions.get(i - 1).getUpdatedAt()));
        }
        String rows = rows((ListView) hub.findViewById(R.id.timelineList));
        // The joined row text is used as the failure message, so a mismatch shows every row.
        assertTrue(rows, rows.startsWith("YESTERDAY\n") && rows.endsWith("Ticket #104 was closed: Reset email password\n"));
    }

    @Test
    public void aDevicesTimelineListsOnlyThatDevicesEvents() {
        List<TimeLineAction> actions = actions(deviceTimeline(11));
        assertEquals(2, actions.size());
        for (TimeLineAction action : actions) {
            // Device ids are compared as strings.
            assertEquals("11", action.getDeviceId());
        }
    }

    @Test
    public void tappingAnInstallEventShowsItsInstalledNames() {
        NewTimelineActivity timeline = deviceTimeline(13);
        ListView list = timeline.findViewById(R.id.timelineList);
        // Every event row is clicked, and the next started intent read below must then be the
        // installed-names screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof TimeLineAction) {
                list.performItemClick(null, i, i);
            }
        }
        DeviceTimeLineActivity installed = open(DeviceTimeLineActivity.class, nextStarted(timeline));
        assertTrue(rows((ListView) installed.findViewById(android.R.id.list)).startsWith("Microsoft Office 2019\n"));
    }
}
