package com.belsanor.pushNotifications;

import static com.belsanor.TestSupport.context;
import static com.belsanor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.belsanor.Constants;
import com.belsanor.R;
import com.belsanor.TestSupport;
import com.belsanor.db.Persistence;
import com.belsanor.stubserver.HelpDeskServer;
import com.belsanor.stubserver.Model.RemoteSite;
import com.belsanor.stubserver.Store;
import com.belsanor.ui.activities.ActionDrawerListMenu;
import com.belsanor.ui.activities.ActionDrawerListMenuFromWidget;
import com.belsanor.ui.activities.HelpDeskLogin;
import com.belsanor.ui.activities.TicketDetailActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Push notifications: the hub registers the device with the push service, a ticket change on the
 * server reaches the messaging service as a notification that opens the ticket, and deleting the
 * profile unsubscribes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    private HelpDeskServer server;
    private final String[] urls = {Constants.community_url, Constants.push_url};

    @Before
    public void setUp() {
        server = HelpDeskServer.start();
        // developer mode's community and push settings: the replacement server under another host name
        Constants.community_url = "http://localhost:" + server.port();
        Constants.push_url = Constants.community_url + "/push";
        TestSupport.loginDesktop(server);
    }

    @After
    public void tearDown() {
        server.shutdown();
        Constants.community_url = urls[0];
        Constants.push_url = urls[1];
    }

    /** Opens the hub as a login does and waits for the registration; returns the device token. */
    private String register() throws IOException {
        Robolectric.buildActivity(ActionDrawerListMenu.class).setup();
        assertTrue(idleUntil(() -> subscriber() != null && !subscriber().publishers.isEmpty()));
        return FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM");
    }

    private Store.Subscriber subscriber() {
        synchronized (server.store()) {
            for (Store.Subscriber subscriber : server.store().subscribers.values()) {
                if (subscriber.registrationId != null) return subscriber;
            }
            return null;
        }
    }

    /** Sam comments on a ticket through the server's web side. */
    private void comment(int ticket) throws IOException {
        Request request = new Request.Builder().url(server.url() + "/tickets/add_comment.json")
                .header("Authorization", Credentials.basic("sam.rivera@belsanor.test", "TechPass1"))
                .post(new FormBody.Builder().add("id", String.valueOf(ticket)).add("comment[body]", "New cable").build())
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
    }

    /** Plays Firebase: hands each push sent to the token to the messaging service; the texts posted. */
    private List<Notification> deliver(String token) {
        SpiceFCMListenerService service = Robolectric.setupService(SpiceFCMListenerService.class);
        for (Store.Push push : new ArrayList<>(server.store().pushes)) {
            if (push.to.equals(token)) service.onMessageReceived(new RemoteMessage(push.data));
        }
        List<Notification> texts = new ArrayList<>();
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (notification.extras.getCharSequence(Notification.EXTRA_TEXT) != null) texts.add(notification);
        }
        return texts;
    }

    @Test
    public void afterLoginTheServerHoldsOneRegistrationForTheDevice() throws IOException {
        String token = register();
        assertEquals(1, server.store().subscribers.size());
        assertEquals(token, subscriber().registrationId);
        assertEquals(Collections.singleton(Integer.valueOf(server.store().desktop.desktopId)), subscriber().publishers);
    }

    @Test
    public void aCommentOnAnAssignedTicketPostsTheAppsTextThatOpensTheTicket() throws IOException {
        String token = register();
        comment(103);
        List<Notification> posted = deliver(token);
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Ticket #103 has a new comment by Sam Rivera: VPN disconnects every hour",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("channel-01", notification.getChannelId());

        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActionDrawerListMenuFromWidget.class.getName(), open.getComponent().getClassName());
        ActionDrawerListMenuFromWidget hub = Robolectric.buildActivity(ActionDrawerListMenuFromWidget.class, open).setup().get();
        Intent detail = null;
        for (Intent next; (next = shadowOf(hub).getNextStartedActivity()) != null; ) {
            if (TicketDetailActivity.class.getName().equals(next.getComponent().getClassName())) detail = next;
        }
        assertNotNull(detail);
        assertEquals("103", detail.getStringExtra("TICKET_DETAIL"));
    }

    @Test
    public void aPushForAnotherHelpDeskPostsNothing() throws IOException {
        String token = register();
        for (RemoteSite site : server.store().desktop.remoteSites) site.uuid = "another-desk-" + site.uuid;
        comment(103);
        assertEquals(1, server.store().pushes.size());
        assertEquals(0, deliver(token).size());
    }

    @Test
    public void deletingTheProfileUnsubscribesTheDesk() throws IOException {
        register();
        Intent edit = new Intent(context(), HelpDeskLogin.class).putExtra("profile", new Persistence(context()).getUserLogged());
        HelpDeskLogin login = Robolectric.buildActivity(HelpDeskLogin.class, edit).setup().get();
        login.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> subscriber().publishers.isEmpty()));
    }
}
