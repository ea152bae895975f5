/*
 * Shared base of the app's screens. Dialog helpers all lead into showAlertMessage, with
 * listenerAlertCancel as the OK action. showDialogError turns a failed request into either a plain
 * error or a certificate-trust prompt. Accepting the prompt stores the certificate and calls
 * executeRequestAgain on certificateHandler, which is this screen unless
 * setOnCertificateHandletMessageListener sets another. Two static fields are shared by every
 * screen: the application context and the class name of the last resumed screen.
 */
package com.belsanor.ui.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.belsanor.Constants;
import com.belsanor.R;
import com.belsanor.cache.Cache;
import com.belsanor.db.Persistence;
import com.belsanor.networking.Pinning.CurrentCertificate;
import com.belsanor.services.exceptions.ServiceException;

import java.net.URL;

/**
 * Base of the main version's screens: the loading dialog, the alert and error dialogs, the
 * certificate warning with its retry, log out and a few helpers. com.belsanor.GeneralView is its
 * older twin.
 */
public class BaseActivity extends AppCompatActivity implements CertificateHandlerMessages {

    /**
     * Holds the most recent dialog from showLoadingIcon; removeLoadingIcon dismisses only that
     * one.
     */
    public ProgressDialog loadingDialog;
    /**
     * OK or cancel action used by every alert built here; null simply closes the dialog.
     */
    public DialogInterface.OnClickListener listenerAlertCancel;
    /**
     * Set by every onCreate, so the static checkInternet works without a context.
     */
    private static Context appContext;
    /**
     * Set in onResume and never cleared, so it names the screen resumed last, even after that
     * screen has paused.
     */
    private static String resumedActivity;
    /**
     * Gets executeRequestAgain after a certificate is accepted. It defaults to this screen and is
     * never null.
     */
    private CertificateHandlerMessages certificateHandler = this;

    /**
     * Sends the user to the store page of the community feed app (see ProfilesActivity).
     */
    public DialogInterface.OnClickListener feedDialogAppListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            try {
                // Without an app to open the store link, the community feed is opened as a web
                // page instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Constants.FEED_PLAY_STORE));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(Constants.community_feed_url)));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
    }

    /**
     * True when a network is connected; with a null context the application's is used.
     */
    public static boolean checkInternet(Context context) {
        // Falls back to the context of the last screen created. With neither context, it reports a
        // connection, so callers go on and meet the network error instead.
        Context c = context != null ? context : appContext;
        if (c == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * "new_ticket" becomes "New Ticket".
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder s = new StringBuilder();
        for (String word : text.split("_")) {
            if (!word.isEmpty()) {
                // Each word gets a leading space, and empty parts from repeated or edge
                // underscores are skipped. For example "a__b" gives " A B", trimmed to "A B".
                s.append(' ').append(word.substring(0, 1).toUpperCase()).append(word.substring(1));
            }
        }
        return s.toString().trim();
    }

    /**
     * Ads are not served by this build: the banner area stays hidden and the content keeps its place.
     */
    public void addingBanners(int idLayout, ViewGroup banners) {
        if (banners != null) {
            banners.setVisibility(View.GONE);
        }
    }

    public int swipeToRefresh() {
        // Turns 120 dp into pixels; at density 2.0 that is 240.
        return (int) (getResources().getDisplayMetrics().density * 120);
    }

    public boolean shouldShowSplitViewMode() {
        return getResources().getBoolean(R.bool.shouldShowSplit);
    }

    /**
     * True when the screen in front (the last one resumed) is of that class.
     */
    public boolean isCurrentActivityRunning(String className) {
        // className must be non-null; it is compared with the resumed screen's fully qualified
        // class name.
        return className.equals(resumedActivity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumedActivity = getClass().getName();
    }

    public void showLoadingIcon() {
        // The dialog is indeterminate, has an empty title and cannot be cancelled by the user.
        loadingDialog = ProgressDialog.show(this, "", getString(R.string.loading_please_wait), true);
    }

    public void removeLoadingIcon() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showAlertMessage(String title, String msg) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listenerAlertCancel)
                .show();
    }

    public void showErrorMessage(String msg) {
        showAlertMessage(getString(R.string.title_error), msg);
    }

    public void showingDialog(String msg) {
        showAlertMessage("", msg);
    }

    /**
     * Asks whether to reset the Active Directory password of the person named msg.
     */
    public void showAlertConfirmResetPassMessage(String msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.person_reset_password_question, msg))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    public void showAlertNewPassMessage(String title, String msg, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /**
     * Shows a failed request's title and message. An untrusted or changed server certificate asks
     * the user whether to trust it; trusting stores the certificate and sends the request again.
     */
    public void showDialogError(ServiceException exception) {
        removeLoadingIcon();
        // Boolean.TRUE.equals treats a null flag as false. A changed certificate takes priority
        // over an untrusted one.
        final boolean changed = Boolean.TRUE.equals(exception.isWarningCertificateChanged());
        if (!changed && !Boolean.TRUE.equals(exception.isWarningCertificateUntrusted())) {
            // Plain errors fall back to the generic error title when the exception has none.
            String title = exception.getTitle() != null ? exception.getTitle() : getString(R.string.title_error);
            showAlertMessage(title, exception.getMessage());
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(exception.getTitle())
                .setMessage(Html.fromHtml(exception.getMessage() == null ? "" : exception.getMessage()))
                .setNegativeButton(android.R.string.cancel, listenerAlertCancel)
                .setPositiveButton(R.string.dialog_trust_certificate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (changed) {
                            try {
                                // For a changed certificate, the host on record is rebuilt as an
                                // https URL and its certificate is stored again. If that URL is
                                // malformed, nothing is stored and the request is not sent again.
                                CurrentCertificate.updateAtDisk(BaseActivity.this, new URL("https://" + CurrentCertificate.getHost()));
                            } catch (java.net.MalformedURLException e) {
                                return;
                            }
                        } else {
                            // For an untrusted certificate, the current one is stored as trusted.
                            CurrentCertificate.insertAtDisk(BaseActivity.this);
                        }
                        // Runs only after the certificate was stored; cancel leaves the failed
                        // request as it is.
                        certificateHandler.executeRequestAgain();
                    }
                })
                .show();
    }

    public void setOnCertificateHandletMessageListener(CertificateHandlerMessages handler) {
        // Passing null goes back to this screen as the handler.
        certificateHandler = handler != null ? handler : this;
    }

    /**
     * Sends the last request again after a certificate was trusted; screens that make requests
     * override it.
     */
    @Override
    public void executeRequestAgain() {
    }

    /**
     * Leaves the current profile: nothing stays selected or logged in and the caches are emptied.
     */
    public void logOut() {
        // Stored login state is cleared first, then the in-memory caches, and last the current
        // profile.
        new Persistence(this).logOut();
        Cache.getInstance().destroyCache();
        Cache.setCurrentUser(null);
    }
}
