/*
 * Checks the app's lower layers against a local help-desk server started fresh for each test. A
 * profile saved at login is read back both through Persistence and as a single row from
 * SpicyProvider's accounts URI. TicketsService.getTicket reports through a shared BaseCallback
 * into a one-slot array that each test polls. Every test logs in as the desktop admin first, so
 * ticket requests go to that server, and the server is shut down afterwards.
 */
package com.belsanor.services;

import static com.belsanor.TestSupport.context;
import static com.belsanor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.belsanor.TestSupport;
import com.belsanor.db.Persistence;
import com.belsanor.db.SpicyProvider;
import com.belsanor.models.Comment;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.Ticket;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.stubserver.HelpDeskServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The core the screens rest on: profiles in SpicyProvider, the Retrofit converter with the
 * app's deserializers, and BaseCallback's error mapping.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    private HelpDeskServer server;
    /**
     * Written by whichever callback method runs, so it holds either a Ticket or a
     * ServiceException. JUnit builds a new instance per test, so the slot starts null each time.
     */
    private final Object[] answer = new Object[1];

    @Before
    public void setUp() throws Exception {
        server = HelpDeskServer.start();
        // Must follow start: the login saves a profile pointing at this server, which both the
        // profile check and the ticket requests read.
        TestSupport.loginDesktop(server);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    /**
     * Success and failure write the same slot, so a test tells them apart by casting. A cast to
     * the wrong type fails with ClassCastException rather than an assertion.
     */
    private BaseCallback<Ticket> callback() {
        return new BaseCallback<Ticket>() {
            @Override
            public void onSuccess(Ticket ticket) {
                answer[0] = ticket;
            }

            @Override
            public void onFailure(ServiceException e) {
                answer[0] = e;
            }
        };
    }

    @Test
    public void profileSavedThroughPersistenceIsReadBackThroughSpicyProvider() {
        ProfileUser logged = new Persistence(context()).getUserLogged();
        assertEquals(TestSupport.ADMIN, logged.getUsername());
        assertEquals(TestSupport.ADMIN_PASSWORD, logged.getPassword());
        Cursor cursor = SpicyProvider.query(SpicyProvider.ACCOUNTS_CONTENT_URI, null, null, null, null, context());
        // Exactly one account row, because the login in setUp is the only profile saved.
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void ticketWithCommentsParsesThroughTheAppsConverter() {
        new TicketsService(context()).getTicket(callback(), "101");
        // getTicket answers asynchronously. idleUntil keeps the loopers running, and the
        // assertTrue fails if the slot stays empty.
        assertTrue(idleUntil(() -> answer[0] != null));
        Ticket ticket = (Ticket) answer[0];
        assertEquals("101", ticket.getId());
        // The loop ORs every comment's flag, so one comment with an attachment is enough.
        boolean attachment = false;
        for (Comment comment : ticket.getComments()) {
            attachment |= comment.hasAttachment();
        }
        assertTrue(ticket.getComments().size() > 1);
        assertTrue(attachment);
    }

    @Test
    public void missingTicketGivesTheServersCouldntFindMessage() {
        // An id the server's store does not hold. The check relies on BaseCallback passing the
        // server's error text through as the exception message.
        new TicketsService(context()).getTicket(callback(), "999");
        assertTrue(idleUntil(() -> answer[0] != null));
        assertTrue(((ServiceException) answer[0]).getMessage().contains("Couldn't find"));
    }
}
