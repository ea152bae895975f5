/*
 * Robolectric tests for app start and desktop login against a stub server that is started fresh
 * for each test. They follow splash routing to Welcome or the profile list, then HelpDeskLogin's
 * validation, success and failure, the community-profile paths, and deleting the last stored
 * profile. Most tests take the next started intent and open that screen with it, then check the
 * stored profiles through Persistence.
 */
package com.belsanor.ui.activities;

import static com.belsanor.TestSupport.ADMIN;
import static com.belsanor.TestSupport.ADMIN_PASSWORD;
import static com.belsanor.TestSupport.context;
import static com.belsanor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanor.Belsanor;
import com.belsanor.R;
import com.belsanor.TestSupport;
import com.belsanor.db.Persistence;
import com.belsanor.models.ProfileUser;
import com.belsanor.stubserver.HelpDeskServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/**
 * Start and desktop login: splash routing, Welcome, HelpDeskLogin's validation, success and
 * failure, and deleting the last profile.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    /**
     * Only some tests log in; the others start with no stored profile.
     */
    private HelpDeskServer server;

    @Before
    public void setUp() throws Exception {
        server = HelpDeskServer.start();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // Polls until a start is recorded; returns null if none arrives before idleUntil gives up.
        idleUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no dialog or no message view the result is "", so callers can poll contains() on it
        // without a null check.
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private HelpDeskLogin localLogin(String server, String password) {
        HelpDeskLogin login = Robolectric.buildActivity(HelpDeskLogin.class).setup().get();
        // The local button switches the form to desktop login before the fields are filled and the
        // login button is pressed.
        login.findViewById(R.id.localButton).performClick();
        ((EditText) login.findViewById(R.id.txtLoginEmail)).setText(ADMIN);
        ((EditText) login.findViewById(R.id.txtLoginPassword)).setText(password);
        ((EditText) login.findViewById(R.id.txtLoginServer)).setText(server);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void firstRunShowsWelcomeAndLogInOpensHelpDeskLogin() {
        Belsanor splash = Robolectric.buildActivity(Belsanor.class).setup().get();
        // With no stored profile and Welcome not yet acknowledged, the splash routes to Welcome.
        Intent welcome = nextStarted(splash);
        assertEquals(Welcome.class.getName(), welcome.getComponent().getClassName());

        Welcome screen = Robolectric.buildActivity(Welcome.class, welcome).setup().get();
        screen.findViewById(R.id.btnLogin).performClick();
        Intent login = nextStarted(screen);
        assertEquals(HelpDeskLogin.class.getName(), login.getComponent().getClassName());
        // The login screen is told it was opened from Welcome, and Welcome records that it was
        // acknowledged.
        assertTrue(login.getBooleanExtra("isFromWelcome", false));
        assertTrue(new Persistence(context()).getWelcomeAcknowledged());
    }

    @Test
    public void desktopLoginLandsOnTheHubAndStoresTheProfile() {
        HelpDeskLogin login = localLogin(server.url(), ADMIN_PASSWORD);
        Intent hub = nextStarted(login);
        assertEquals(ActionDrawerListMenu.class.getName(), hub.getComponent().getClassName());
        // Exactly one profile is stored, with the admin user and the stub server's port.
        ArrayList<ProfileUser> profiles = new Persistence(context()).getAllProfilesToArray();
        assertEquals(1, profiles.size());
        assertEquals(ADMIN, profiles.get(0).getUsername());
        assertEquals(server.port(), profiles.get(0).getPort());
    }

    @Test
    public void wrongPasswordShowsTheAppsError() {
        localLogin(server.url(), "wrong");
        // The server's rejection comes back asynchronously, as a dialog showing the app's message.
        assertTrue(idleUntil(() -> latestDialogMessage().contains("Invalid username or password")));
    }

    @Test
    public void emptyServerShowsItsValidationMessage() {
        localLogin("", ADMIN_PASSWORD);
        // A condition that is never true runs the looper until idleUntil times out, so any pending
        // work has finished before the dialog is read.
        idleUntil(() -> false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context().getString(R.string.msg_invalid_server), shadowOf(dialog).getMessage().toString());
        // A failed validation stores no profile.
        assertTrue(new Persistence(context()).isProfileTableEmpty());
    }

    @Test
    public void aLoggedInProfileLogsInAgainFromTheProfilesScreen() {
        // With a profile already logged in, the profiles screen forwards straight to the hub.
        TestSupport.loginDesktop(server);
        ProfilesActivity profiles = Robolectric.buildActivity(ProfilesActivity.class).setup().get();
        assertEquals(ActionDrawerListMenu.class.getName(), nextStarted(profiles).getComponent().getClassName());
    }

    @Test
    public void aCommunityProfileOffersTheFeedApp() {
        ProfileUser community = new ProfileUser();
        // Type 2 is used here for a community profile, stored without any server details.
        community.setType(2);
        community.setProfileName("Community");
        new Persistence(context()).insertProfileInDB(community);
        ProfilesActivity profiles = Robolectric.buildActivity(ProfilesActivity.class).setup().get();
        ListView list = (ListView) profiles.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = nextStarted(profiles);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(com.belsanor.Constants.FEED_PLAY_STORE, store.getData());
    }

    @Test
    public void rejectedCommunitySignInOpensTheProfileFormWithTheStoredCredentials() {
        ProfileUser profile = TestSupport.loginDesktop(server);
        // Stored community credentials that the sign-in will reject.
        profile.setCommunityUsername(ADMIN);
        profile.setCommunityPassword("wrong");
        Intent community = new Intent(context(), BrowserActivity.class)
                .putExtra("url_param", com.belsanor.Constants.community_url)
                .putExtra("Community", true);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, community).setup().get();
        // The rejection shows as a dialog; its positive button leads to the profile form.
        assertTrue(idleUntil(() -> latestDialogMessage().contains("Wrong username or password")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        EditProfileActivity form = Robolectric.buildActivity(EditProfileActivity.class, nextStarted(browser)).setup().get();
        // The form is filled with the stored username and password.
        assertEquals(ADMIN, ((EditText) form.findViewById(R.id.lbl_body_username)).getText().toString());
        assertEquals("wrong", ((EditText) form.findViewById(R.id.lbl_body_password)).getText().toString());
    }

    @Test
    public void storedProfileOpensProfilesAndDeletingTheLastReturnsToWelcome() {
        ProfileUser profile = TestSupport.loginDesktop(server);
        // With Welcome acknowledged and a profile stored, the splash routes to the profiles
        // screen.
        new Persistence(context()).storeWelcomeAcknowledged();
        Belsanor splash = Robolectric.buildActivity(Belsanor.class).setup().get();
        assertEquals(ProfilesActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        Intent edit = new Intent(context(), HelpDeskLogin.class).putExtra("profile", profile);
        HelpDeskLogin login = Robolectric.buildActivity(HelpDeskLogin.class, edit).setup().get();
        // Deleting and confirming removes the only profile, so the app returns to Welcome and the
        // profile table is empty.
        login.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Welcome.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(new Persistence(context()).isProfileTableEmpty());
    }
}
