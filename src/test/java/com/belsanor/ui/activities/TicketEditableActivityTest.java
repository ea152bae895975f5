/*
 * Drives the ticket form end to end against a HelpDeskServer that is started and logged into
 * before each test and shut down after it, so every test begins with a fresh store. Tests reach
 * the form in three ways: through the hub's floating button, whose recorded intent is built into a
 * new activity; with an edit intent; or with no intent at all. After Save they wait for the form
 * to finish and then read the server's store. Where a detail screen follows, it is built from the
 * form's next started intent.
 */
package com.belsanor.ui.activities;

import static com.belsanor.TestSupport.context;
import static com.belsanor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.TestSupport;
import com.belsanor.stubserver.HelpDeskServer;
import com.belsanor.stubserver.Model.Ticket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The new/edit ticket form: a full new ticket reaches the server and opens in the detail, an edit
 * changes the server's ticket, and the quick form refuses an empty summary.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketEditableActivityTest {

    /**
     * Recreated in setUp for every test, so tickets made by one test never show up in another's
     * store.
     */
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

    /**
     * Scans the server's ticket list for an exact summary match and returns null when none
     * matches. Holding the store's monitor keeps the scan from overlapping any server code that
     * locks the same object. Callers use the result directly, so a missing ticket fails as a
     * NullPointerException rather than an assertion.
     */
    private Ticket ticket(String summary) {
        synchronized (server.store()) {
            for (Ticket ticket : server.store().desktop.tickets) {
                if (ticket.summary.equals(summary)) return ticket;
            }
        }
        return null;
    }

    /** The hub, with its ticket list loaded. */
    private ActionDrawerListMenu hub() {
        // Waits for both the visible button and at least one drawn ticket row, so callers can
        // click the button knowing the list has loaded. The test fails here if the hub never gets
        // that far.
        ActionDrawerListMenu hub = Robolectric.buildActivity(ActionDrawerListMenu.class).setup().get();
        assertTrue(idleUntil(() -> hub.findViewById(R.id.fab).getVisibility() == View.VISIBLE
                && ((ListView) hub.findViewById(android.R.id.list)).getChildCount() > 0));
        return hub;
    }

    /**
     * Both must hold: the loading text gone and at least one custom-field view added to the list.
     */
    private static boolean loaded(TicketEditableActivity form) {
        return form.findViewById(R.id.showing_loading_text).getVisibility() == View.GONE
                && ((LinearLayout) form.findViewById(R.id.customsFieldsList)).getChildCount() > 0;
    }

    /** The new-ticket form opened from the hub's button, with its full form loaded. */
    private TicketEditableActivity openFullForm() {
        ActionDrawerListMenu hub = hub();
        hub.findViewById(R.id.fab).performClick();
        // The click only records the intent and nothing is actually started, so the form is built
        // from that recorded intent by hand.
        Intent open = shadowOf(hub).getNextStartedActivity();
        TicketEditableActivity form = Robolectric.buildActivity(TicketEditableActivity.class, open).setup().get();
        // More options switches to the full form, whose custom fields must finish loading before
        // the tests fill them in.
        form.findViewById(R.id.moreOptions).performClick();
        assertTrue(idleUntil(() -> loaded(form)));
        return form;
    }

    @Test
    public void newTicketIsCreatedWithItsFieldsAndOpensInTheDetail() throws Exception {
        TicketEditableActivity form = openFullForm();

        ((EditText) form.findViewById(R.id.txtSummary)).setText("Projector in room 4 is dead");
        ((EditText) form.findViewById(R.id.txtDescription)).setText("No picture since Monday.");
        ((Spinner) form.findViewById(R.id.spinnerPriorityType)).setSelection(2);
        ((EditText) form.findViewById(R.id.txtDate)).setText("2030-05-17");
        // Waits for the adapter, types, then waits until filtering leaves exactly one suggestion,
        // so position 0 in the click below is that match.
        AutoCompleteTextView contact = (AutoCompleteTextView) form.findViewById(R.id.txtContact);
        assertTrue(idleUntil(() -> contact.getAdapter() != null));
        contact.setText("Jordan");
        assertTrue(idleUntil(() -> contact.getAdapter() != null && contact.getAdapter().getCount() == 1));
        // Robolectric lays out no drop-down, so the one suggestion is picked as its list would.
        ListView suggestions = new ListView(form);
        suggestions.setAdapter(contact.getAdapter());
        contact.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        // The assignee list opens once the help desk users have come.
        assertTrue(idleUntil(() -> form.findViewById(R.id.txtHelpDeskUsers).performClick()
                && ShadowAlertDialog.getLatestAlertDialog() != null));
        // The assignee dialog's items are matched by their label, and clicking the match sets the
        // assignee that the store check below reads back.
        ShadowAlertDialog assign = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < assign.getItems().length; i++) {
            if (assign.getItems()[i].toString().equals("Sam Rivera")) assign.clickOnItem(i);
        }
        form.findViewById(R.id.btnSave).performClick();

        // The form finishing is the sign that the save is done, so the store is read only after
        // this wait.
        assertTrue(idleUntil(form::isFinishing));
        Ticket created = ticket("Projector in room 4 is dead");
        assertEquals("No picture since Monday.", created.description);
        // The spinner was set to position 2 and the server stored 3, so the stored priority is the
        // spinner position plus one: 2 + 1 = 3.
        assertEquals(3, created.priority);
        // A fixed pattern with Locale.US makes the comparison independent of the JVM's default
        // locale.
        assertEquals("2030-05-17", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(created.dueAt));
        assertEquals("jordan.lee@belsanor.test", server.store().desktop.user(created.creatorId).email);
        assertEquals("sam.rivera@belsanor.test", server.store().desktop.user(created.assigneeId).email);
        assertEquals("IT", created.custom.get("c_department"));

        Intent detail = shadowOf(form).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(TicketDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the new ticket's id as a string extra, not an int.
        assertEquals(String.valueOf(created.id), detail.getStringExtra("TICKET_DETAIL"));
        assertTrue(form.isFinishing());
        TicketDetailActivity shown = Robolectric.buildActivity(TicketDetailActivity.class, detail).setup().get();
        // The summary is looked for inside the comment list, where the detail draws it as a row,
        // and it must actually be shown, not just present.
        assertTrue(idleUntil(() -> {
            TextView summary = shown.findViewById(R.id.comment_list).findViewById(R.id.lblTicketDetailSummary);
            return summary != null && summary.isShown() && "Projector in room 4 is dead".equals(summary.getText().toString());
        }));
    }

    @Test
    public void typedContactEmailWithoutASuggestionBecomesTheCreator() {
        // No suggestion is picked here, so the typed address alone decides which user the store
        // records as creator.
        TicketEditableActivity form = openFullForm();

        ((EditText) form.findViewById(R.id.txtSummary)).setText("Badge reader rejects my card");
        ((EditText) form.findViewById(R.id.txtContact)).setText("priya.shah@belsanor.test");
        form.findViewById(R.id.btnSave).performClick();

        assertTrue(idleUntil(form::isFinishing));
        Ticket created = ticket("Badge reader rejects my card");
        assertEquals("priya.shah@belsanor.test", server.store().desktop.user(created.creatorId).email);
    }

    @Test
    public void editingASummaryChangesItOnTheServer() {
        // Opening the hub waits until tickets have loaded. The edit form's summary is then read
        // right after setup, with no wait, so it must already be known from that load.
        hub();
        Intent edit = new Intent(context(), TicketEditableActivity.class).putExtra("TICKET_DETAIL", "102");
        TicketEditableActivity form = Robolectric.buildActivity(TicketEditableActivity.class, edit).setup().get();
        EditText summary = (EditText) form.findViewById(R.id.txtSummary);
        assertEquals("New laptop for onboarding", summary.getText().toString());
        // Save is clicked only after the form's loading text has gone.
        assertTrue(idleUntil(() -> form.findViewById(R.id.showing_loading_text).getVisibility() == View.GONE));

        summary.setText("New laptop for onboarding, 16 GB");
        form.findViewById(R.id.btnSave).performClick();
        assertTrue(idleUntil(form::isFinishing));
        assertEquals("New laptop for onboarding, 16 GB", server.store().desktop.ticket(102).summary);
    }

    @Test
    public void quickFormWithAnEmptySummaryShowsAToastAndSendsNothing() throws Exception {
        // Counted before anything happens, so the last assertion proves that no ticket was added.
        int tickets = server.store().desktop.tickets.size();
        // Built with no intent, the form opens in quick mode with the txtQuickSummary box.
        TicketEditableActivity form = Robolectric.buildActivity(TicketEditableActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.txtQuickSummary)).setText("   ");
        form.findViewById(R.id.btnSave).performClick();
        // A whitespace-only summary counts as empty. The sleep gives any background send time to
        // run, and draining the main looper makes any posted toast visible. Polling can't be used
        // because the test waits for something not to happen.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Please enter some text for your ticket summary", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(tickets, server.store().desktop.tickets.size());
    }
}
