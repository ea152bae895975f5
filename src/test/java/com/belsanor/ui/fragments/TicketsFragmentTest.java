/*
 * Robolectric tests of the hub's ticket list, run against a fresh local server with a logged-in
 * user. openHub builds the hub and returns the filter spinner from its toolbar. rows reads the
 * summaries of the list rows currently laid out, and showsOnly compares those with the expected
 * ticket ids. Tests pass these to idleUntil because the list fills asynchronously. drawerTo
 * switches sections and looks the spinner up again each time, because a switch can remove or
 * rebuild it.
 */
package com.belsanor.ui.fragments;

import static com.belsanor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.TestSupport;
import com.belsanor.db.Persistence;
import com.belsanor.ui.activities.ActionDrawerListMenu;
import com.belsanor.ui.customViews.BelsanorCustomSpinner;
import com.belsanor.stubserver.HelpDeskServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The hub's ticket list: the server's tickets per filter (fewer filters for a help desk tech),
 * the filter as the drawer leaves and comes back to the section, and the status change by swipe
 * with its undo.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketsFragmentTest {

    private HelpDeskServer server;
    /**
     * Set by openHub, or directly by a test, before rows or drawerTo may be used.
     */
    private ActionDrawerListMenu hub;

    @Before
    public void setUp() {
        server = HelpDeskServer.start();
        TestSupport.loginDesktop(server);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** The "#id - summary" of the rows the list shows. */
    private List<String> rows() {
        // The list is absent while another section is shown, so rows then returns an empty list.
        ListView list = (ListView) hub.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        // Only laid-out children are read, not every adapter item, and hidden rows are skipped.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView summary = (TextView) list.getChildAt(i).findViewById(R.id.ticketSummary);
            if (summary != null && list.getChildAt(i).isShown()) rows.add(summary.getText().toString());
        }
        return rows;
    }

    private boolean showsOnly(String... ids) {
        List<String> rows = rows();
        // The count check stops extra rows from passing. The " - " after the id keeps "10" from
        // matching "#101 - …".
        if (rows.size() != ids.length) return false;
        for (String id : ids) {
            if (rows.stream().noneMatch(row -> row.startsWith("#" + id + " - "))) return false;
        }
        return true;
    }

    private String status(int id) {
        // The status is read while holding the store's monitor, the lock this object is
        // synchronized on.
        synchronized (server.store()) {
            return server.store().desktop.ticket(id).status;
        }
    }

    private BelsanorCustomSpinner openHub() {
        hub = Robolectric.buildActivity(ActionDrawerListMenu.class).setup().get();
        Toolbar toolbar = (Toolbar) hub.findViewById(R.id.toolbar);
        // The filter spinner is the toolbar view tagged "spinner_nav".
        return (BelsanorCustomSpinner) toolbar.findViewWithTag("spinner_nav");
    }

    @Test
    public void listsTheOpenTicketsThenAnotherFilter() {
        BelsanorCustomSpinner filters = openHub();
        // The rows are the failure message, so a failed wait shows what the list held.
        assertTrue(rows().toString(), idleUntil(() -> showsOnly("101", "102", "105")));

        // The label is checked before index 5 is selected, so a reordered filter list fails here
        // rather than later.
        assertEquals("Closed Tickets", filters.getAdapter().getItem(5).toString());
        filters.setSelection(5);
        assertTrue(rows().toString(), idleUntil(() -> showsOnly("104")));
        // The chosen filter is also saved on the logged-in user.
        assertEquals("Closed Tickets", new Persistence(TestSupport.context()).getUserLogged().getFilterName());
    }

    /** Taps the drawer row of a section and returns the toolbar's tickets filter, if any. */
    private BelsanorCustomSpinner drawerTo(int section) {
        ListView drawer = (ListView) hub.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getChildAt(section), section, section);
        // Running the main looper lets the section change take effect before the toolbar is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Gives null when the section has no tickets filter.
        return (BelsanorCustomSpinner) hub.findViewById(R.id.toolbar).findViewWithTag("spinner_nav");
    }

    @Test
    public void theFilterLeavesWithTheTicketsSectionAndWorksWhenItComesBack() {
        openHub();
        assertTrue(idleUntil(() -> showsOnly("101", "102", "105")));
        assertNull(drawerTo(ActionDrawerListMenu.SECTION_INVENTORY));
        assertNull(drawerTo(ActionDrawerListMenu.SECTION_TIMELINE));
        assertEquals("Timeline", hub.getSupportActionBar().getTitle().toString());

        drawerTo(ActionDrawerListMenu.SECTION_TICKETS);
        assertTrue(idleUntil(() -> showsOnly("101", "102", "105")));
        // Looked up again after returning, because the spinner seen before the switch is gone.
        BelsanorCustomSpinner filters = (BelsanorCustomSpinner) hub.findViewById(R.id.toolbar).findViewWithTag("spinner_nav");
        filters.setSelection(5);
        assertTrue(rows().toString(), idleUntil(() -> showsOnly("104")));
    }

    @Test
    public void aRecreatedHubShowsItsSectionsTitle() {
        ActivityController<ActionDrawerListMenu> controller = Robolectric.buildActivity(ActionDrawerListMenu.class).setup();
        hub = controller.get();
        drawerTo(ActionDrawerListMenu.SECTION_TIMELINE);
        // recreate runs the hub's teardown and creation again, so the title has to come back from
        // saved state.
        hub = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Timeline", ((Toolbar) hub.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void swipeClosesATicketAndUndoReopensIt() {
        openHub();
        assertTrue(idleUntil(() -> showsOnly("101", "102", "105")));
        ListView list = (ListView) hub.findViewById(android.R.id.list);
        View row = list.getChildAt(0);
        // For "#101 - …", splitting on spaces gives "#101" and substring(1) gives "101".
        String id = ((TextView) row.findViewById(R.id.ticketSummary)).getText().toString().split(" ")[0].substring(1);

        // A drag to the left past the buttons' width leaves the row open on them.
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The x values drag 260 pixels left at a fixed height of 20, with events 100 ms apart.
        float[] xs = {300, 280, 40, 40};
        for (int i = 0; i < actions.length; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, actions[i], xs[i], 20, 0));
        }
        // The first contextual button closes the ticket.
        row.findViewById(R.id.ticketContextualButtonOne).performClick();
        assertTrue(idleUntil(() -> "closed".equals(status(Integer.parseInt(id)))));
        // The closed ticket leaves the open-tickets filter, so three rows become two.
        assertTrue(idleUntil(() -> rows().size() == 2));

        // The snackbar that follows the close holds the undo action.
        assertTrue(idleUntil(() -> hub.findViewById(android.support.design.R.id.snackbar_action) != null));
        hub.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertTrue(idleUntil(() -> "open".equals(status(Integer.parseInt(id)))));
        assertTrue(idleUntil(() -> showsOnly("101", "102", "105")));
    }

    @Test
    public void aHelpDeskTechHasFewerFiltersAndNoNewTicketButton() {
        // The role is set before the hub is built, since the filters and the button follow the
        // role at that point.
        new Persistence(TestSupport.context()).setRoleUserinPreferences("helpdesk_tech");
        BelsanorCustomSpinner filters = openHub();
        assertTrue(idleUntil(() -> rows().size() == 3));
        assertEquals(7, filters.getAdapter().getCount());
        assertEquals("Past Due Tickets", filters.getAdapter().getItem(2).toString());
        assertEquals(View.GONE, hub.findViewById(R.id.fab).getVisibility());
    }
}
