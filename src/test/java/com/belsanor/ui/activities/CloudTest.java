/*
 * Exercises the cloud account flows against a local help-desk server acting as the cloud. It
 * covers login through HelpDeskLogin, re-signing an expired session, searches under a cloud login,
 * login errors, sign-up through CloudSignUp with its GDPR consent fragment, and the hidden
 * developer screen. Most tests first point the app at the server by writing CLOUD_URL into
 * DevMode's preferences. They then build activities with Robolectric and poll with idleUntil for
 * the next started activity or the latest dialog text. Outcomes are checked in the started
 * intents, in the profile Persistence reports as logged in, and in the server's store.
 */
package com.belsanor.ui.activities;

import static com.belsanor.TestSupport.context;
import static com.belsanor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belsanor.Constants;
import com.belsanor.R;
import com.belsanor.TestSupport;
import com.belsanor.aaandroid.AAAndroid;
import com.belsanor.db.Persistence;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.Ticket;
import com.belsanor.stubserver.HelpDesk;
import com.belsanor.stubserver.HelpDeskServer;
import com.belsanor.stubserver.Model;
import com.belsanor.ui.fragments.GdprFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * The cloud: sign-in through the AAA stand-in, sign-up with its consent step, and the developer
 * mode's cloud address, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    private HelpDeskServer server;

    @Before
    public void setUp() {
        server = HelpDeskServer.start();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /** Points the app at the server through the developer mode setting, as DevMode saves it. */
    private void useServerAsCloud() {
        // commit rather than apply, so the value is written before an activity that reads it is
        // built.
        context().getSharedPreferences(DevMode.class.getSimpleName(), Context.MODE_PRIVATE).edit()
                .putString("CLOUD_URL", server.url()).commit();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // Each poll attempt is stored in next. On a timeout next holds null and an empty name is
        // returned, so the caller's assertEquals fails with a readable message.
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0] == null ? "" : next[0].getComponent().getClassName();
    }

    /**
     * Returns an empty string when there is no dialog or no message view, so polls can call equals
     * or contains without null checks.
     */
    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private HelpDeskLogin cloudLogin(String email, String password) {
        useServerAsCloud();
        // Built only after useServerAsCloud, so the screen picks up the server address.
        HelpDeskLogin login = Robolectric.buildActivity(HelpDeskLogin.class).setup().get();
        type(login, R.id.txtLoginEmail, email);
        type(login, R.id.txtLoginPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    private CloudSignUp signUpWithCompany(String company) {
        Intent intent = new Intent(context(), CloudSignUp.class).putExtra("isFromSignUp", true);
        CloudSignUp signUp = Robolectric.buildActivity(CloudSignUp.class, intent).setup().get();
        type(signUp, R.id.txtLoginCompany, company);
        signUp.findViewById(R.id.btnLogin).performClick();
        return signUp;
    }

    @Test
    public void cloudLoginLandsOnTheHubKeepsTheAaaCookieAndSharesTheLogin() {
        HelpDeskLogin login = cloudLogin("owner@acme.test", "CloudPass1");
        assertEquals(ActionDrawerListMenu.class.getName(), nextStarted(login));
        ProfileUser stored = new Persistence(context()).getUserLogged();
        assertEquals(ProfileUser.cloudType, stored.getType());
        // The stored profile keeps the identity cookie the server set at login.
        assertTrue(stored.getAaaCookies().startsWith("aaa_identity="));

        // What LoginProvider hands to the other apps that may read it.
        try (Cursor shared = context().getContentResolver().query(Uri.parse("content://com.belsanor.aaandroid"), null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            // The shared row carries the email and password exactly as typed at login.
            assertEquals("owner@acme.test", shared.getString(shared.getColumnIndex("email")));
            assertEquals("CloudPass1", shared.getString(shared.getColumnIndex("password")));
        }
    }

    @Test
    public void anExpiredCloudSessionIsSignedInAgainAndTheListLoads() {
        assertEquals(ActionDrawerListMenu.class.getName(), nextStarted(cloudLogin("owner@acme.test", "CloudPass1")));
        // Dropping the server's sessions invalidates the stored cookie. The list then loads only
        // if the app signs in again with the stored credentials.
        server.store().sessions.clear();
        ActionDrawerListMenu hub = Robolectric.buildActivity(ActionDrawerListMenu.class).setup().get();
        assertTrue(idleUntil(() -> InventoryTest.shows(hub, android.R.id.list, "Welcome to your cloud help desk")));
    }

    @Test
    public void aCloudSearchKeepsToTheListsFilter() {
        assertEquals(ActionDrawerListMenu.class.getName(), nextStarted(cloudLogin("owner@acme.test", "CloudPass1")));
        SearchActivity search = SearchActivityTest.search("welcome");
        assertTrue(idleUntil(() -> InventoryTest.shows(search, android.R.id.list, "Welcome to your cloud help desk")));
        // A matching title outside the list's current filter must stay out of the search results.
        assertFalse(InventoryTest.shows(search, android.R.id.list, "Welcome kit not delivered"));
    }

    @Test
    public void aCloudSearchScrolledToItsEndListsEachMatchOnce() {
        assertEquals(ActionDrawerListMenu.class.getName(), nextStarted(cloudLogin("owner@acme.test", "CloudPass1")));
        // Locks the store while adding, so the server's request threads never see the desk's list
        // mid-change.
        synchronized (server.store()) {
            HelpDesk desk = server.store().deskOf("owner@acme.test");
            // Adds 25 closed tickets whose summaries match the search word. With the one existing
            // closed match this gives the 26 rows expected at the end.
            for (int i = 1; i <= 25; i++) {
                Model.Ticket ticket = new Model.Ticket();
                ticket.id = server.store().nextId();
                ticket.summary = "Welcome pack " + i;
                ticket.status = "closed";
                ticket.createdAt = ticket.updatedAt = ticket.closedAt = new Date();
                // Reuses the creator of ticket 122 in the same desk, so the new tickets point at
                // an existing user.
                ticket.creatorId = desk.ticket(122).creatorId;
                desk.tickets.add(ticket);
            }
        }
        ActionDrawerListMenu hub = Robolectric.buildActivity(ActionDrawerListMenu.class).setup().get();
        Spinner[] filters = new Spinner[1];
        assertTrue(idleUntil(() -> (filters[0] = hub.findViewById(R.id.toolbar).findViewWithTag("spinner_nav")) != null
                && filters[0].getAdapter().getCount() > 0));
        for (int i = 0; i < filters[0].getAdapter().getCount(); i++) {
            // Switches the hub to its Closed filter, which the search that follows is expected to
            // keep.
            if (filters[0].getAdapter().getItem(i).toString().equals("Closed")) filters[0].setSelection(i);
        }
        assertTrue(idleUntil(() -> InventoryTest.shows(hub, android.R.id.list, "Welcome pack 25")));

        ListView list = SearchActivityTest.search(hub, "welcome").findViewById(android.R.id.list);
        // Three rounds of jumping to the last row, each followed by half a second of idling, give
        // the list time to load more rows. A batch appended twice would show as repeated
        // summaries.
        for (int scroll = 0; scroll < 3; scroll++) {
            idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            list.setSelection(list.getAdapter().getCount() - 1);
            long end = System.currentTimeMillis() + 500;
            idleUntil(() -> System.currentTimeMillis() > end);
        }
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only Ticket items are collected; other rows in the adapter are skipped.
            if (list.getAdapter().getItem(i) instanceof Ticket) rows.add(((Ticket) list.getAdapter().getItem(i)).getSummary());
        }
        assertEquals(rows.toString(), 26, rows.size());
        // Exactly 26 rows and 26 distinct summaries, so each match appears once and none is
        // missing.
        assertEquals(26, new HashSet<>(rows).size());
    }

    @Test
    public void wrongCloudPasswordShowsTheMappedAaaError() {
        cloudLogin("owner@acme.test", "wrong");
        // The expected text comes from the app's own AAA_ERRORS table, so the test checks that the
        // mapping is used, not a fixed wording.
        String expected = com.belsanor.ui.Constants.AAA_ERRORS.get(AAAndroid.Error.INVALID_CREDENTIALS);
        assertTrue(idleUntil(() -> latestDialogMessage().equals(expected)));
    }

    @Test
    public void signUpWithAnEmptyCompanyShowsItsMessage() {
        // A single space must still give the empty-company message.
        signUpWithCompany(" ");
        // The poll result is not asserted; the assertEquals below reports whatever message did or
        // did not appear.
        idleUntil(() -> !latestDialogMessage().isEmpty());
        assertEquals(context().getString(R.string.msg_empty_company), latestDialogMessage());
    }

    @Test
    public void fullSignUpEndsWithTheNewProfileLoggedIn() {
        useServerAsCloud();
        CloudSignUp signUp = signUpWithCompany("Globex Corp");
        // Once the company step succeeds, the form reveals the personal fields, and their
        // visibility marks that switch.
        assertTrue(idleUntil(() -> signUp.findViewById(R.id.txtLoginFirstName).getVisibility() == View.VISIBLE));
        type(signUp, R.id.txtLoginFirstName, "Hank");
        type(signUp, R.id.txtLoginLastName, "Scorpio");
        type(signUp, R.id.txtLoginEmail, "hank@globex.test");
        type(signUp, R.id.txtLoginPassword, "GlobexPass1");
        signUp.findViewById(R.id.btnLogin).performClick();
        // Submitting shows the consent fragment tagged GDPR. Both its checkbox and its button are
        // clicked to continue.
        idleUntil(() -> signUp.getSupportFragmentManager().findFragmentByTag("GDPR") != null);
        View consent = ((GdprFragment) signUp.getSupportFragmentManager().findFragmentByTag("GDPR")).getView();
        consent.findViewById(R.id.checkbox).performClick();
        consent.findViewById(R.id.button).performClick();

        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(signUp).getNextStartedActivity()) != null);
        // Sign-up hands over to ProfilesActivity with this flag, and that activity must then open
        // the hub.
        assertTrue(next[0].getBooleanExtra("IS_FROM_CLOUD_SIGN_UP", false));
        ProfilesActivity profiles = Robolectric.buildActivity(ProfilesActivity.class, next[0]).setup().get();
        assertEquals(ActionDrawerListMenu.class.getName(), nextStarted(profiles));
        assertEquals("hank@globex.test", new Persistence(context()).getUserLogged().getUsername());
        // The server's store must now hold a desk for the new email, so the account was created
        // there.
        assertNotNull(server.store().deskOf("hank@globex.test"));
    }

    @Test
    public void tenTitleTapsOpenDevModeWhoseCloudAddressTakesTheNextCloudRequest() {
        // As the community browser opens it when the community refuses the credentials.
        Intent edit = new Intent(context(), EditProfileActivity.class).putExtra("typeProfile", "community")
                .putExtra("isTemporary", true).putExtra("profile", TestSupport.loginDesktop(server));
        EditProfileActivity profile = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
        View title = profile.findViewById(R.id.title);
        // Nine taps must open nothing; only the tenth opens DevMode.
        for (int i = 0; i < 9; i++) title.performClick();
        assertNull(shadowOf(profile).getNextStartedActivity());
        title.performClick();
        Intent open = shadowOf(profile).getNextStartedActivity();
        assertEquals(DevMode.class.getName(), open.getComponent().getClassName());

        // The compiled-in address is kept so the static field can be reset after DevMode changes
        // it.
        String shipped = Constants.cloud_url;
        DevMode devMode = Robolectric.buildActivity(DevMode.class, open).setup().get();
        type(devMode, R.id.cloudUrl, server.url());
        devMode.findViewById(R.id.button_cloud).performClick();
        // A later start of the app keeps only the saved setting.
        Constants.cloud_url = shipped;

        // No useServerAsCloud here, so the request reaches the server only through the address
        // saved by DevMode. The server's already-taken error proves it was asked.
        signUpWithCompany("Acme");
        assertTrue(idleUntil(() -> latestDialogMessage().contains("Domain has already been taken")));
    }
}
