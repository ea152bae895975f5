/*
 * Adapts BrowserFragment to the community site. super.onActivityCreated calls this class's
 * setComponentsBrowserScreen and setWebViewClient through overriding, so the navigation buttons
 * are taken from the activity's action-bar layout and a different link policy applies. After that
 * call returns, this class enables reload, sets the scroll bars, and shows either a push-settings
 * button or the side-menu button, depending on the extras. A successful login enables the
 * push-settings button through onCommunityLogin. Going back also clears the stored login of a
 * community user.
 */
package com.belsanor.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belsanor.R;
import com.belsanor.cache.RemoteSitesSingleton;
import com.belsanor.db.Persistence;
import com.belsanor.models.ProfileUser;
import com.belsanor.ui.activities.ActionDrawerListMenu;
import com.belsanor.ui.activities.PushSettings;

public class CommunityBrowser extends BrowserFragment
{
    private static final String LOG_TAG = CommunityBrowser.class.getSimpleName();

    /**
     * Only the presence of this key matters, not its value. When present, the push-settings button
     * is shown instead of the side-menu button.
     */
    public static final String SHOW_PUSH_SETTINGS_BUTTON = "show_push_settings_putton";

    /**
     * These private fields are separate from BrowserFragment's private fields of the same names.
     * This class's view setup and WebViewClient use only these.
     */
    private Button btnBack, btnForward, btnReload;

    /**
     * Set only when the extras ask for the push-settings button, so it is null in every other
     * case.
     */
    private ImageButton pushNotificationSettings;

    private View.OnClickListener onReloadClickedListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onReloadClicked(v);
        }
    };

    private View.OnClickListener onBackClickedListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onBackClicked(v);
        }
    };

    private View.OnClickListener onForwardClickedListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            onForwardClicked(v);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();

        // A detached fragment gets neither the community view mode nor the menu buttons.
        if(getActivity() == null) return;

        if (bundle == null)
            bundle = getActivity().getIntent().getExtras();

        // The superclass has already restored the WebView history from a saved bundle.
        communityViewMode();

        final boolean hasIntentToShowPushNotificationSettings;

        if(bundle != null && bundle.containsKey(SHOW_PUSH_SETTINGS_BUTTON))
            hasIntentToShowPushNotificationSettings = true;
        else
            hasIntentToShowPushNotificationSettings = false;

        //If the button to show the Side Menu is in the layout, we add an onClickListener
        Button btnMenu = (Button) getActivity().findViewById(R.id.community_menu);

        // The push-settings button starts disabled and is enabled only by onCommunityLogin. When a
        // community cookie already exists no login runs, so the hook is not called.
        if(hasIntentToShowPushNotificationSettings)
        {
            pushNotificationSettings = (ImageButton)getActivity().findViewById(R.id.community_push_settings);
            pushNotificationSettings.setVisibility(View.VISIBLE);
            pushNotificationSettings.setEnabled(false);
            pushNotificationSettings.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getActivity(),PushSettings.class);
                    startActivity(intent);
                }
            });

        }
        else if (btnMenu != null)
        {
            btnMenu = (Button) getActivity().findViewById(R.id.community_menu);
            btnMenu.setVisibility(View.VISIBLE);

            btnMenu.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Compares the exact class, so a subclass of ActionDrawerListMenu gets no
                    // drawer from this button.
                    if (getActivity().getClass() == ActionDrawerListMenu.class)
                    {
                        ((ActionDrawerListMenu) getActivity()).openDrawer();
                    }
                }
            });
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
    }

    /**
     * Enables and shows the push-settings button after a successful community login, when that
     * button was set up.
     */
    @Override
    protected void onCommunityLogin()
    {
        if( pushNotificationSettings != null )
        {
            pushNotificationSettings.setEnabled(true);
            pushNotificationSettings.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Writes the push-settings key only when the button was set up.
        if( pushNotificationSettings != null )
            outState.putBoolean(SHOW_PUSH_SETTINGS_BUTTON,true);
    }

    /**
     * Runs from BrowserFragment.onActivityCreated in place of the parent's setup. It hides the
     * support action bar of an ActionDrawerListMenu host and wires back, forward and reload from
     * the activity's R.id.actionbar layout. Unlike the parent, it sets up no close button.
     */
    @Override
    public void setComponentsBrowserScreen()
    {
        FragmentActivity activity = getActivity();
        if (activity instanceof ActionDrawerListMenu)
        {
            ActionBar supportActionBar = ((ActionDrawerListMenu) activity).getSupportActionBar();
            if (supportActionBar != null)
                supportActionBar.hide();
        }

        if(getActivity() == null) return;

        LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.actionbar);

        btnBack = (Button) layout.findViewById(R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setEnabled(false);

        btnForward = (Button) layout.findViewById(R.id.btnForward);
        btnForward.setVisibility(View.VISIBLE);
        btnForward.setEnabled(false);

        btnReload = (Button) layout.findViewById(R.id.btnReload);
        btnReload.setVisibility(View.VISIBLE);
        // Reload stays disabled until communityViewMode enables it, which happens on a fresh
        // start and after recreation.
        btnReload.setEnabled(false);

        btnBack.setOnClickListener(onBackClickedListener);
        btnReload.setOnClickListener(onReloadClickedListener);
        btnForward.setOnClickListener(onForwardClickedListener);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void communityViewMode()
    {
        // Needs setComponentsBrowserScreen to have run; otherwise btnReload is still null.
        this.btnReload.setEnabled(true);

        browser.setHorizontalScrollBarEnabled(false);
        browser.setVerticalScrollBarEnabled(true);
    }

    @Override
    public void setWebViewClient()
    {
        // Replaces the parent's client, so links with other schemes no longer go to an ACTION_VIEW
        // intent.
        browser.setWebViewClient(new WebViewClient()
        {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                try
                {
                    // WebViewClient's ERROR_* codes are negative, so any of them shows the
                    // activity's dialog 0. Any exception thrown while showing it is swallowed.
                    if (errorCode < 0 && getActivity() != null)
                        getActivity().showDialog(0);
                }
                catch (Exception e)
                {
                }
            }

            @SuppressLint("NewApi")
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args)
            {
                super.onReceivedLoginRequest(view, realm, account, args);
            }

            public void onPageFinished(WebView view, String url)
            {
                // Same handling as the parent's onPageFinished, except that every button access is
                // null-checked.
                pageFinished = true;
                if (browser != null)
                {
                    if (browser.canGoBack() && btnBack != null)
                    {
                        btnBack.setEnabled(true);
                    }
                    else
                    {
                        //the navigation buttons are not always present
                        if(btnBack != null)
                            btnBack.setEnabled(false);
                    }

                    if (browser.canGoForward() && btnForward != null)
                    {
                        btnForward.setEnabled(true);
                    }
                    else
                    {
                        //the navigation buttons are not always present
                        if(btnForward != null)
                            btnForward.setEnabled(false);
                    }

                    // Cache mode is set back to cache-else-network after every finished page.
                    browser.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Only http and https links are loaded, together with the activity's waiting icon.
                // Other links, including null ones, are ignored, because true is returned in every
                // case.
                if (url != null && (url.startsWith("http:") || url.startsWith("https:")))
                {
                    view.loadUrl(url);
                    if(getActivity() != null && getActivity().findViewById(R.id.waitingIcon) != null)
                        getActivity().findViewById(R.id.waitingIcon).setVisibility(View.VISIBLE);
                }

                return true;
            }
        });
    }

    /**
     * Like the parent's reload listener: the WebView's current address replaces url before
     * loading.
     */
    void onReloadClicked(View view)
    {
        url = browser.getUrl();
        loadUrl();
    }

    @Override
    public void onBackPressed()
    {
        // The parent first removes every cookie.
        super.onBackPressed();

        if(getActivity() != null)
        {
            Persistence persistence = new Persistence(getActivity());
            ProfileUser user = persistence.getUserLogged();
            // Only a stored user marked as community is logged out: the logged-in flag becomes
            // false, the stored id becomes -1 and the remote site list is cleared.
            if (user != null && user.isCommunity())
            {
                persistence.storeLoggedInUser(false);
                persistence.storeLoggedInUserId(-1);
                RemoteSitesSingleton.getInstance().clearSites();
            }
        }
    }

    @Override
    public void onForwardClicked(View view)
    {
        super.onForwardClicked(view);
    }

}
