/*
 * Hosts one browser fragment that fills the screen. The fragment is chosen once from the
 * "Community" extra and found again after recreation. New intents and back presses are forwarded
 * to it, and any dialog the fragments ask for is built here.
 */
package com.belsanor.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.belsanor.R;
import com.belsanor.services.callbacks.Constants;
import com.belsanor.ui.fragments.BrowserFragment;
import com.belsanor.ui.fragments.CommunityBrowser;

/**
 * In-app browser: shows the page in "url_param" with BrowserFragment, or the community site with
 * CommunityBrowser when "Community" is true.
 */
public class BrowserActivity extends BaseActivity {

    private BrowserFragment browserFragment;

    /**
     * True when a network is connected; otherwise tells the user so and returns false.
     */
    public static boolean checkInternetFailureMsg(Context context) {
        if (checkInternet(context)) {
            return true;
        }
        // Shows the shared no-internet text as a long toast.
        Toast.makeText(context, Constants.ErrorNoInternet, Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The fragments read their address and options from this activity's extras.
            browserFragment = getIntent().getBooleanExtra("Community", false) ? new CommunityBrowser() : new BrowserFragment();
            // replace into android.R.id.content puts the fragment over the whole window without a
            // layout of its own.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, browserFragment).commit();
        } else {
            // After recreation the fragment manager has restored the fragment, so it is looked up
            // rather than created. The field must be set before onNewIntent or back can use it.
            browserFragment = (BrowserFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets the shown fragment react to a new address when the activity is reused.
        browserFragment.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // The fragment always sees the back press first, and then the activity closes anyway.
        browserFragment.onBackPressed();
        super.onBackPressed();
    }

    /**
     * The browser fragments show dialog 0 when a page fails to load.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is not checked: every dialog id gives the same page-error alert.
        return new AlertDialog.Builder(this)
                .setTitle(R.string.title_error)
                .setMessage(R.string.browser_page_error)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
