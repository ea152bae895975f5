package com.belsanor.networking.Pinning;

import static com.belsanor.TestSupport.ADMIN;
import static com.belsanor.TestSupport.ADMIN_PASSWORD;
import static com.belsanor.TestSupport.context;
import static com.belsanor.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.db.Persistence;
import com.belsanor.stubserver.HelpDeskServer;
import com.belsanor.ui.activities.ActionDrawerListMenu;
import com.belsanor.ui.activities.HelpDeskLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigInteger;

import okhttp3.tls.HeldCertificate;

/**
 * Certificates of an https server: an untrusted one is asked about before the login goes on, a
 * pinned one that changed is asked about again, and refusing leaves everything as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateTest {

    private HelpDeskServer server;

    @Before
    public void setUp() {
        server = HelpDeskServer.startTls();
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private HelpDeskLogin login() {
        HelpDeskLogin login = Robolectric.buildActivity(HelpDeskLogin.class).setup().get();
        login.findViewById(R.id.localButton).performClick();
        ((EditText) login.findViewById(R.id.txtLoginEmail)).setText(ADMIN);
        ((EditText) login.findViewById(R.id.txtLoginPassword)).setText(ADMIN_PASSWORD);
        ((EditText) login.findViewById(R.id.txtLoginServer)).setText(server.url());
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** The certificate dialog shown, once its message says it. */
    private static AlertDialog dialogSaying(String text) {
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains(text)));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String pin(HeldCertificate certificate) {
        return new BigInteger(1, certificate.certificate().getPublicKey().getEncoded()).toString(16);
    }

    private static String storedPin() {
        CertificatePinsManger.restore(context());
        return CertificatePinsManger.getPinByHost("127.0.0.1");
    }

    private static boolean opensTheHub(HelpDeskLogin login) {
        Intent next = shadowOf(login).getNextStartedActivity();
        return next != null && ActionDrawerListMenu.class.getName().equals(next.getComponent().getClassName());
    }

    /** The app trusted the server's certificate before; the server now presents another one. */
    private String replaceTrustedCertificate() {
        String old = pin(server.certificate());
        CurrentCertificate.setHost("127.0.0.1");
        CurrentCertificate.setPublicKey(old);
        CurrentCertificate.insertAtDisk(context());
        server.changeCertificate();
        return old;
    }

    @Test
    public void anUntrustedCertificateIsAskedAboutAndTrustingItLogsInAndStoresThePin() {
        HelpDeskLogin login = login();
        dialogSaying("not trusted").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> opensTheHub(login)));
        assertEquals(pin(server.certificate()), storedPin());
    }

    /** A server whose certificate has an EC key, not RSA, is asked about like any other. */
    @Test
    public void anUntrustedEcCertificateIsAskedAboutAndTrustingItLogsIn() {
        server.changeCertificate(true);
        HelpDeskLogin login = login();
        dialogSaying("not trusted").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> opensTheHub(login)));
        assertEquals(pin(server.certificate()), storedPin());
    }

    @Test
    public void aReplacedCertificateIsAskedAboutAndTrustingItReplacesThePin() {
        replaceTrustedCertificate();
        HelpDeskLogin login = login();
        dialogSaying("has changed").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(idleUntil(() -> opensTheHub(login)));
        assertEquals(pin(server.certificate()), storedPin());
    }

    @Test
    public void refusingAReplacedCertificateSendsNothing() {
        String old = replaceTrustedCertificate();
        HelpDeskLogin login = login();
        AlertDialog dialog = dialogSaying("has changed");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> false);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(opensTheHub(login));
        assertEquals(old, storedPin());
        assertFalse(new Persistence(context()).isLoggedInUser());
    }
}
