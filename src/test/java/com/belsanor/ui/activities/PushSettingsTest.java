/*
 * Robolectric tests of the push-notification settings screen against a stub server. Opening the
 * hub registers the app for push, which creates a subscriber in the store; subscriber() finds it
 * by its non-empty publisher list. The screen's switches mirror the event names in the store's
 * desktop.pushEvents set, and switch changes are written back once the screen is torn down.
 * Clearing the subscriber's publishers makes the server refuse the settings request, which the
 * screen shows as a message instead of switches.
 */
package com.belsanor.ui.activities;

import static com.belsanor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.TestSupport;
import com.belsanor.cache.PushRegistrationHelper;
import com.belsanor.stubserver.HelpDeskServer;
import com.belsanor.stubserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Push notification settings, reached from Settings after the hub's own push registration: the
 * per-event switches are loaded from and saved to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PushSettingsTest {

    private HelpDeskServer server;

    @Before
    public void setUp() {
        server = HelpDeskServer.start();
        TestSupport.loginDesktop(server);
    }

    @After
    public void tearDown() {
        // Resets the static signing key, so no test inherits a key from the one before.
        PushRegistrationHelper.setSigningKey(null);
        server.shutdown();
    }

    private Store.Subscriber subscriber() {
        // The server's threads may change the subscriber map, so it is read under the store's
        // lock. The result is the first subscriber with any publisher, or null while registration
        // has not completed.
        synchronized (server.store()) {
            for (Store.Subscriber subscriber : server.store().subscribers.values()) {
                if (!subscriber.publishers.isEmpty()) return subscriber;
            }
            return null;
        }
    }

    /** The hub as a login opens it, once registered for push; then Settings → Push Notifications. */
    private ActivityController<PushSettings> openPushSettings() {
        ActionDrawerListMenu hub = Robolectric.buildActivity(ActionDrawerListMenu.class).setup().get();
        // Push settings work only once the hub's push registration has reached the server.
        assertTrue(idleUntil(() -> subscriber() != null));
        ((ListView) hub.findViewById(R.id.left_drawer)).performItemClick(null, ActionDrawerListMenu.SECTION_SETTINGS, 0);
        // The settings list exists only after the settings section has been shown in the hub.
        assertTrue(idleUntil(() -> hub.findViewById(R.id.lstSettings) != null));
        ListView settings = hub.findViewById(R.id.lstSettings);
        // Row 1 of the settings list starts the push settings screen; the start is recorded
        // synchronously, so no wait is needed.
        settings.performItemClick(settings.getAdapter().getView(1, null, settings), 1, 1);
        Intent push = shadowOf(hub).getNextStartedActivity();
        return Robolectric.buildActivity(PushSettings.class, push).setup();
    }

    /** The position of that event's row once the server's answer shows, else -1. */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            // Rows without this label, such as message rows, are skipped, so only event rows can
            // match.
            TextView label = list.getAdapter().getView(i, null, list).findViewById(R.id.txtPushSettingRow);
            if (label != null && label.getText().toString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isOn(ListView list, int position) {
        // Reads the checked state from a freshly bound row, so it reflects the adapter's data
        // rather than any on-screen view.
        return ((Switch) list.getAdapter().getView(position, null, list).findViewById(R.id.switchPushSettingRow)).isChecked();
    }

    @Test
    public void theServersEventsShowAndTwoSwitchedOffAreStoredThere() {
        // Removing this event before the screen loads makes its switch show off.
        server.store().desktop.pushEvents.remove("ticket-reopened");
        ActivityController<PushSettings> controller = openPushSettings();
        ListView list = controller.get().findViewById(R.id.lstSettings);
        // Polling until the row is found at a position above 0 waits for the server's event list
        // to replace whatever the list showed first.
        assertTrue(idleUntil(() -> position(list, "Ticket Closed") > 0));
        int closed = position(list, "Ticket Closed");
        int opened = position(list, "Ticket Opened");
        assertTrue(isOn(list, closed) && isOn(list, opened));
        assertFalse(isOn(list, position(list, "Ticket Re-Opened")));

        // Tapping an event row toggles its switch, turning both of these off.
        list.performItemClick(list.getAdapter().getView(closed, null, list), closed, closed);
        list.performItemClick(list.getAdapter().getView(opened, null, list), opened, opened);
        // Changes are checked only after pause, stop and destroy, when the screen sends them to
        // the server.
        controller.pause().stop().destroy();
        assertTrue(idleUntil(() -> !server.store().desktop.pushEvents.contains("ticket-closed")));
        // Only the two switched-off events are gone; ticket-closed-dup stays, so events are
        // matched by exact name, not by prefix.
        assertEquals(new HashSet<>(Arrays.asList("ticket-assigned", "ticket-closed-dup", "ticket-comment")),
                server.store().desktop.pushEvents);
    }

    @Test
    public void optionsTheServerRejectsShowAMessageInsteadOfSwitches() {
        Robolectric.buildActivity(ActionDrawerListMenu.class).setup();
        // Registration must finish before the subscriber can be found and changed.
        assertTrue(idleUntil(() -> subscriber() != null));
        // The desk is no longer acknowledged, so the server refuses the identifier.
        subscriber().publishers.clear();
        // Built without an extra, as when opened directly rather than from Settings.
        ListView list = Robolectric.buildActivity(PushSettings.class).setup().get().findViewById(R.id.lstSettings);
        // The refused request gives a four-row list, with the message in row 1 and no event rows.
        assertTrue(idleUntil(() -> list.getCount() == 4));
        View message = list.getAdapter().getView(1, null, list);
        assertTrue(((TextView) message.findViewById(R.id.push_message)).getText().toString().contains("upgrade"));
        assertEquals(-1, position(list, "Ticket Closed"));
    }
}
