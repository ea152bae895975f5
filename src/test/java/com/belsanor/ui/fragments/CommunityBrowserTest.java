/*
 * Opens BrowserActivity the way a community login does, with the community URL and flags in its
 * intent, against a fresh HelpDeskServer. Most tests log in on the desktop first and wait until
 * the WebView's last loaded URL is the community address, then check the buttons, recreation and a
 * page error. The rejected-login test sets a wrong community password on the profile before
 * opening, confirms the resulting dialog, and follows the started intent into EditProfileActivity.
 */
package com.belsanor.ui.fragments;

import static com.belsanor.TestSupport.context;
import static com.belsanor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.belsanor.Constants;
import com.belsanor.R;
import com.belsanor.TestSupport;
import com.belsanor.models.ProfileUser;
import com.belsanor.stubserver.HelpDeskServer;
import com.belsanor.ui.activities.BrowserActivity;
import com.belsanor.ui.activities.EditProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The community site in BrowserActivity, as a community login opens it: it logs in with the
 * profile's community credentials, and rejected ones lead to the community profile form.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityBrowserTest {

    private HelpDeskServer server;

    @Before
    public void setUp() {
        // TestSupport's login also points the community address at it, as developer mode does.
        server = HelpDeskServer.start();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private BrowserActivity openCommunity() {
        return communityScreen().get();
    }

    /**
     * Returns the controller rather than the activity, so a test can recreate the screen.
     */
    private ActivityController<BrowserActivity> communityScreen() {
        Intent intent = new Intent(context(), BrowserActivity.class)
                .putExtra("url_param", Constants.community_url)
                .putExtra("show_push_settings_putton", true)
                .putExtra("Community", true);
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup();
    }

    /** After a desktop login, the community screen once its page has loaded. */
    private ActivityController<BrowserActivity> loadedCommunityScreen() {
        TestSupport.loginDesktop(server);
        ActivityController<BrowserActivity> screen = communityScreen();
        WebView page = screen.get().findViewById(R.id.browser);
        // The page counts as loaded once the shadow WebView records the community address as its
        // last loaded URL.
        assertTrue(idleUntil(() -> Constants.community_url.equals(shadowOf(page).getLastLoadedUrl())));
        return screen;
    }

    @Test
    public void logsInAndShowsTheCommunityPage() {
        BrowserActivity browser = loadedCommunityScreen().get();
        assertTrue(browser.findViewById(R.id.community_push_settings).isEnabled());
    }

    @Test
    public void reloadStaysEnabledAfterRecreation() {
        // recreate() tears down and rebuilds the activity. The looper is drained so posted work
        // runs before the reload button is checked.
        BrowserActivity browser = loadedCommunityScreen().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(browser.findViewById(R.id.btnReload).isEnabled());
    }

    @Test
    public void aPageLoadErrorShowsTheErrorDialog() {
        BrowserActivity browser = loadedCommunityScreen().get();
        WebView page = browser.findViewById(R.id.browser);
        // The WebView here does no networking, so the failure is delivered by calling the
        // registered client directly with a host-lookup error.
        shadowOf(page).getWebViewClient().onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", Constants.community_url);
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Compared with the string resource rather than literal text, so the check holds in any
        // locale.
        assertEquals(browser.getString(R.string.browser_page_error), message.getText().toString());
    }

    @Test
    public void rejectedCredentialsOpenTheCommunityProfileForm() {
        // The wrong password is set on the profile returned by the login, before the screen opens,
        // so the first community login attempt is rejected.
        ProfileUser profile = TestSupport.loginDesktop(server);
        profile.setCommunityUsername(TestSupport.ADMIN);
        profile.setCommunityPassword("wrong");
        BrowserActivity browser = openCommunity();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A one-slot array lets the lambda keep the intent it polled, since a local captured by a
        // lambda must be effectively final.
        Intent[] edit = new Intent[1];
        assertTrue(idleUntil(() -> (edit[0] = shadowOf(browser).getNextStartedActivity()) != null));
        assertEquals(EditProfileActivity.class.getName(), edit[0].getComponent().getClassName());
        assertEquals("community", edit[0].getStringExtra("typeProfile"));
        // The browser finishes as it hands over to the profile form.
        assertTrue(browser.isFinishing());

        // Signing in again there without a password stays on the form with its message.
        EditProfileActivity form = Robolectric.buildActivity(EditProfileActivity.class, edit[0]).setup().get();
        ((EditText) form.findViewById(R.id.lbl_body_username)).setText(TestSupport.ADMIN);
        ((EditText) form.findViewById(R.id.lbl_body_password)).setText("");
        form.findViewById(R.id.btnSave).performClick();
        // Read right after the click with no idling, so the empty-password check and its dialog
        // happen on the main thread.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(form.getString(R.string.msg_invalid_password), message.getText().toString());
        assertFalse(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedActivity());

        // With the password typed, Save signs in.
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) form.findViewById(R.id.lbl_body_password)).setText(TestSupport.ADMIN_PASSWORD);
        // Save must be enabled before the click.
        assertTrue(form.findViewById(R.id.btnSave).isEnabled());
        form.findViewById(R.id.btnSave).performClick();
        // Read with no waiting, so a valid sign-in starts the browser again from within the click.
        assertEquals(BrowserActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }
}
