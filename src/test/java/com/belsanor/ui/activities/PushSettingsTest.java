package com.belsanor.ui.activities;

import static com.belsanor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.TestSupport;
import com.belsanor.cache.PushRegistrationHelper;
import com.belsanor.stubserver.HelpDeskServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Push notification settings: the per-event switches are loaded from and saved to the server.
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
        PushRegistrationHelper.setSigningKey(null);
        server.shutdown();
    }

    /** The position of that event's row once the server's answer shows, else -1. */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            TextView label = list.getAdapter().getView(i, null, list).findViewById(R.id.txtPushSettingRow);
            if (label != null && label.getText().toString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isOn(ListView list, int position) {
        return ((Switch) list.getAdapter().getView(position, null, list).findViewById(R.id.switchPushSettingRow)).isChecked();
    }

    @Test
    public void eventSwitchedOffIsStoredOnTheServerAndShowsOffWhenReopened() {
        // As push registration leaves it: the desktop's service identifier.
        PushRegistrationHelper.setSigningKey(server.store().desktop.desktopId);
        ActivityController<PushSettings> controller = Robolectric.buildActivity(PushSettings.class).setup();
        ListView list = controller.get().findViewById(R.id.lstSettings);
        assertTrue(idleUntil(() -> position(list, "Ticket Closed") > 0));
        int closed = position(list, "Ticket Closed");
        assertTrue(isOn(list, closed));

        list.performItemClick(list.getAdapter().getView(closed, null, list), closed, closed);
        controller.pause().stop().destroy();
        assertTrue(idleUntil(() -> !server.store().desktop.pushEvents.contains("ticket-closed")));
        assertTrue(server.store().desktop.pushEvents.contains("ticket-opened"));

        ListView reopened = Robolectric.buildActivity(PushSettings.class).setup().get().findViewById(R.id.lstSettings);
        assertTrue(idleUntil(() -> position(reopened, "Ticket Closed") == closed));
        assertFalse(isOn(reopened, closed));
    }

    @Test
    public void optionsTheServerRejectsShowAMessageInsteadOfSwitches() {
        PushRegistrationHelper.setSigningKey("99");
        ListView list = Robolectric.buildActivity(PushSettings.class).setup().get().findViewById(R.id.lstSettings);
        assertTrue(idleUntil(() -> list.getCount() == 4));
        View message = list.getAdapter().getView(1, null, list);
        assertTrue(((TextView) message.findViewById(R.id.push_message)).getText().toString().contains("upgrade"));
        assertEquals(-1, position(list, "Ticket Closed"));
    }
}
