/*
 * Checks the hub's Settings list against a fresh HelpDeskServer, logging in inside each test so
 * the profile can be changed first. openSettings builds the hub, switches to the settings section
 * and keeps the list. click draws a row through the adapter and clicks it, and the next started
 * intent shows where that row leads. Positions count from both ends: the switch first, push
 * settings second, then acknowledgements, profile switch and footer last.
 */
package com.belsanor.ui.fragments;

import static com.belsanor.TestSupport.ADMIN;
import static com.belsanor.TestSupport.context;
import static com.belsanor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.TestSupport;
import com.belsanor.db.Persistence;
import com.belsanor.models.ProfileUser;
import com.belsanor.stubserver.HelpDeskServer;
import com.belsanor.ui.activities.AboutActivity;
import com.belsanor.ui.activities.ActionDrawerListMenu;
import com.belsanor.ui.activities.ProfilesActivity;
import com.belsanor.ui.activities.PushSettings;
import com.belsanor.ui.activities.TicketEditableActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The hub's Settings section: its footer, the drive-by tickets switch and the rows that open other
 * screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private HelpDeskServer server;
    /**
     * Set only by openSettings, so click and nextStarted need it to have run first.
     */
    private ActionDrawerListMenu hub;
    private ListView list;

    @Before
    public void setUp() {
        server = HelpDeskServer.start();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private void openSettings() {
        hub = Robolectric.buildActivity(ActionDrawerListMenu.class).setup().get();
        hub.showSection(ActionDrawerListMenu.SECTION_SETTINGS);
        // The wait's result is not asserted here. If the list never appears, list stays null and
        // its first use fails.
        idleUntil(() -> hub.findViewById(R.id.lstSettings) != null);
        list = hub.findViewById(R.id.lstSettings);
    }

    /** The row at that position, clicked as the list does. */
    private View click(int position) {
        // The drawn row is returned so the caller can inspect its switch after the click.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, position);
        return row;
    }

    private Intent nextStarted() {
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void footerShowsServerVersionAndUser() {
        TestSupport.loginDesktop(server);
        openSettings();
        // The footer is the last position in the list.
        View footer = list.getAdapter().getView(list.getCount() - 1, null, list);
        assertEquals("Server: " + server.url(), ((TextView) footer.findViewById(R.id.lblOnServer)).getText().toString());
        assertEquals("Server version: 7.5.300", ((TextView) footer.findViewById(R.id.lblServerVersion)).getText().toString());
        assertEquals("Logged in as: " + ADMIN, ((TextView) footer.findViewById(R.id.lblLoggedInAs)).getText().toString());
    }

    @Test
    public void turningDriveByTicketsOnOpensTheQuickTicketForm() {
        ProfileUser profile = TestSupport.loginDesktop(server);
        // Saved with the switch off before the hub opens, so the click below turns it on rather
        // than off.
        profile.setQuickTicketOn(false);
        new Persistence(context()).updateProfileInDB(profile);
        openSettings();

        View row = click(0);
        // Both the row's switch and the stored profile must now show the setting as on.
        assertTrue(((Switch) row.findViewById(R.id.switchPushSettingRow)).isChecked());
        assertTrue(new Persistence(context()).getUserLogged().isQuickTicketOn());
        // A form built with no intent shows the quick summary because the stored profile now has
        // the switch on.
        TicketEditableActivity form = Robolectric.buildActivity(TicketEditableActivity.class).setup().get();
        assertEquals(View.VISIBLE, form.findViewById(R.id.quickSummary).getVisibility());
        // The custom attributes come; the full form stays hidden behind "More details".
        assertTrue(idleUntil(() -> ((ViewGroup) form.findViewById(R.id.customsFieldsList)).getChildCount() > 0));
        assertFalse(form.findViewById(R.id.idTicketEditableScroll).isShown());
        assertTrue(form.findViewById(R.id.quickSummary).isShown());
    }

    @Test
    public void rowsOpenPushSettingsAcknowledgementsAndSwitchProfile() {
        ProfileUser profile = TestSupport.loginDesktop(server);
        openSettings();

        click(1);
        Intent push = nextStarted();
        assertEquals(PushSettings.class.getName(), push.getComponent().getClassName());
        assertEquals(profile.getId(), ((ProfileUser) push.getParcelableExtra("profileUser")).getId());

        // Counting from the end: acknowledgements sit third from last and the profile switch
        // second from last, before the footer.
        click(list.getCount() - 3);
        Intent about = nextStarted();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity acknowledgements = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        ViewGroup scroll = (ViewGroup) ((ViewGroup) acknowledgements.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(context().getString(R.string.acknowledgements_text), ((TextView) scroll.getChildAt(0)).getText().toString());

        click(list.getCount() - 2);
        Intent profiles = nextStarted();
        assertEquals(ProfilesActivity.class.getName(), profiles.getComponent().getClassName());
        // The profile screen opens with a logout flag, and by then the stored login has already
        // been cleared.
        assertTrue(profiles.getBooleanExtra("logout", false));
        assertFalse(new Persistence(context()).isLoggedInUser());
    }
}
