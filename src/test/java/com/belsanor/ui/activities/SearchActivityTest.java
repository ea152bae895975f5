/*
 * Robolectric tests for ticket search against a stub server with a logged-in desktop profile. The
 * search helper waits for the hub toolbar's search item, expands it, submits a query, and opens
 * the SearchActivity that the submit starts. The tests then wait for that screen's results or for
 * its empty state.
 */
package com.belsanor.ui.activities;

import static com.belsanor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.TestSupport;
import com.belsanor.stubserver.HelpDeskServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A search typed in the ticket list's search box opens SearchActivity with the matching tickets,
 * or with the app's empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private HelpDeskServer server;

    @Before
    public void setUp() {
        server = HelpDeskServer.start();
        TestSupport.loginDesktop(server);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** Submits the query in the hub's ticket search and opens the search screen it starts. */
    static SearchActivity search(String query) {
        // Uses a new hub; the other overload lets a caller search from a hub it has already set
        // up.
        return search(Robolectric.buildActivity(ActionDrawerListMenu.class).setup().get(), query);
    }

    static SearchActivity search(ActionDrawerListMenu hub, String query) {
        Toolbar toolbar = (Toolbar) hub.findViewById(R.id.toolbar);
        MenuItem[] item = new MenuItem[1];
        // The toolbar menu is inflated after setup, so the item is polled for and kept in a
        // one-element array.
        assertTrue(idleUntil(() -> (item[0] = toolbar.getMenu().findItem(R.id.menuSearch)) != null));
        item[0].expandActionView();
        ((SearchView) item[0].getActionView()).setQuery(query, true);
        Intent intent = shadowOf(hub).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    @Test
    public void searchFromTheListShowsTheMatchingTickets() {
        SearchActivity activity = search("printer");
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Rows appear only once the server's results have arrived.
        assertTrue(idleUntil(() -> list.getChildCount() > 0));
        // Exactly one ticket matches "printer".
        assertEquals(1, list.getAdapter().getCount());
        TextView summary = (TextView) list.getChildAt(0).findViewById(R.id.ticketSummary);
        assertEquals("#101 - Printer on 2nd floor jams", summary.getText().toString());
    }

    @Test
    public void searchWithNoMatchShowsTheEmptyState() {
        SearchActivity activity = search("nothing like this");
        View noData = activity.findViewById(R.id.msgNoData);
        // The empty-state view becomes visible only after the empty result comes back.
        assertTrue(idleUntil(() -> noData.getVisibility() == View.VISIBLE));
        assertEquals("No Tickets Found", ((TextView) activity.findViewById(R.id.lblNoDataTitle)).getText().toString());
    }
}
