/*
 * Shows web pages in a WebView, taking the address from the fragment arguments or the launching
 * intent. When no cookie exists for the community site, it first logs the cached user in through
 * PNService and loads the page only after that succeeds. Back, forward, reload and close buttons
 * in the inflated layout drive the WebView; the WebViewClient enables back and forward after each
 * page, and the WebChromeClient toggles the waiting icon. onCreateView must run before
 * onActivityCreated, since every view lookup goes through contentView. Subclasses replace the view
 * setup, the WebViewClient and the onCommunityLogin hook.
 */
package com.belsanor.ui.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.belsanor.Constants;
import com.belsanor.R;
import com.belsanor.cache.Cache;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.models.ProfileUser;
import com.belsanor.services.PNService;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.ui.activities.ActionDrawerListMenu;
import com.belsanor.ui.activities.EditProfileActivity;
import com.belsanor.ui.strictMode.StrictModeHelper;

import icepick.Icepick;
import icepick.State;

import okhttp3.ResponseBody;

@SuppressLint("SetJavaScriptEnabled")
public class BrowserFragment extends BaseFragment
{
    private static final String LOG_TAG = BrowserFragment.class.getSimpleName();

    /**
     * Extra key for a full URL. When both keys are present this one wins.
     */
    public static final String URL_PARAM = "url_param";
    /**
     * Extra key for a path that is appended to Constants.community_url, so a path "/forum" becomes
     * community_url + "/forum".
     */
    public static final String URL_PATH_PARAM = "url_path_param";

    /**
     * Address that loadUrl opens. While it is null, loadUrl does nothing.
     */
    @State
    String url;

    /**
     * Set to true by onPageFinished and never set back to false in this class.
     */
    @State
    boolean pageFinished = false;

    /**
     * Package-visible so that subclasses can use it. Assigned in loadWebView, so it is null until
     * onActivityCreated has run.
     */
    WebView browser;

    private Button btnBack, btnForward;

    /**
     * Set in onCreateView and used for every later view lookup.
     */
    private View contentView;

    @State boolean loggedIn = false;
    /**
     * Set to true when auto-login fails and to false when it succeeds. onResume reads it to open
     * the side menu.
     */
    @State boolean communityLoginFailure = false;


    private View.OnClickListener closeButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (getActivity() != null)
                getActivity().onBackPressed();
        }
    };

    private View.OnClickListener onReloadClickedListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Takes the WebView's current address rather than the one it was first given, so
            // reload reopens the page the user has navigated to.
            url = browser.getUrl();
            loadUrl();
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

    /**
     * Sets up cookies, restores the fields, builds the views and the WebView, and then either
     * starts a fresh load or restores the WebView history.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        StrictModeHelper.enableDefaults();
        
        // createInstance must run before the pre-Lollipop CookieSyncManager.getInstance().sync()
        // in the login callback, because getInstance fails if no instance has been created.
        CookieSyncManager.createInstance(getActivity());
        // Turns on cookie storage so the WebView keeps session cookies. The community-cookie
        // checks below read this same manager.
        CookieManager.getInstance().setAcceptCookie(true);

        super.onCreate(savedInstanceState);
        
        Icepick.restoreInstanceState(this, savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // Turns on remote WebView debugging only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // setComponentsBrowserScreen and loadWebView both read contentView. loadWebView assigns
        // browser, which restoreState and loadUrl below need.
        setComponentsBrowserScreen();
        loadWebView();

        // Arguments come first. Without them, the extras of the host activity's intent are used.
        Bundle bundle = getArguments();

        if (bundle == null)
        {
            // We were started from an intent directly
            if(getActivity() != null)
                bundle = getActivity().getIntent().getExtras();
        }

        if (savedInstanceState == null)
        {
            if (bundle != null)
            {
                // When neither key is present, url stays null on a fresh start, and the later
                // loadUrl returns without loading anything.
                if (bundle.containsKey(URL_PARAM))
                {
                    url = bundle.getString(URL_PARAM);
                }
                else if (bundle.containsKey(URL_PATH_PARAM))
                    url = Constants.community_url + bundle.getString(URL_PATH_PARAM);

                // whenever we are not logged in Community, do auto-login
                if (CookieManager.getInstance().getCookie(Constants.community_url) == null)
                {
                    // Loading waits for the login callback. If there is no cached user, nothing
                    // loads.
                    communityAutoLogin();
                }
                else
                {
                    // A community cookie already exists, so the page loads at once without logging
                    // in.
                    loadUrl();
                }
            }
            else
            {
                WebView webViewToRestore = (WebView) contentView.findViewById(R.id.browser);
                webViewToRestore.restoreState(null);
            }
        }
        else
        {
            // restoreState returns null when the bundle holds no WebView history. The page is then
            // loaded from url instead.
            if (browser.restoreState(savedInstanceState) == null)
                loadUrl();
        }


    }

    /**
     * Handles a new intent for a fragment that already exists. It chooses the URL and applies the
     * cookie check just as a fresh start does. An intent without extras changes nothing.
     */
    public void onNewIntent(Intent intent)
    {
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            if (bundle.containsKey(URL_PARAM))
            {
                url = bundle.getString(URL_PARAM);
            }
            else if (bundle.containsKey(URL_PATH_PARAM))
                url = Constants.community_url + bundle.getString(URL_PATH_PARAM);

            if (CookieManager.getInstance().getCookie(Constants.community_url) == null)
            {
                communityAutoLogin();
            }
            else
            {
                loadUrl();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        contentView = inflater.inflate(R.layout.webview, container, false);

        return contentView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState)
    {
        // The WebView's history goes into the same bundle that onActivityCreated later passes to
        // restoreState. The BaseFragment super call then stores the current profile under
        // "profile".
        browser.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // After a failed login, the side menu is reopened on each resume, but only when the host
        // is an ActionDrawerListMenu.
        if(communityLoginFailure && getActivity() instanceof ActionDrawerListMenu)
        {
            // when com log in fails, show the side menu so that the user can go to some other panel
            ((ActionDrawerListMenu)getActivity()).openDrawer();
        }
    }

    @Override
    public void onDestroy()
    {
        // browser is still null if onActivityCreated never ran.
        if (browser != null)
        {
            browser.clearFormData();
            browser.clearHistory();
            // Passing true also deletes the cached files on disk, not only the in-memory cache.
            browser.clearCache(true);
        }

        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    void loadWebView()
    {
        browser = ((WebView) contentView.findViewById(R.id.browser));
        // Pinch zoom is allowed, but the on-screen zoom buttons stay hidden.
        browser.getSettings().setBuiltInZoomControls(true);
        browser.getSettings().setDisplayZoomControls(false);
        browser.getSettings().setSupportZoom(true);
        // Pages are laid out at their declared viewport width and then zoomed out to fit the
        // screen.
        browser.getSettings().setUseWideViewPort(true);
        browser.getSettings().setLoadWithOverviewMode(true);
        browser.clearCache(true);
        browser.getSettings().setJavaScriptEnabled(true);

        // Cached copies are used even when they are stale. The cache is emptied above and in
        // onDestroy, so only resources fetched since this setup are reused.
        browser.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        browser.getSettings().setAppCacheEnabled(true);
        // This user-agent string is sent with every request the WebView makes.
        browser.getSettings().setUserAgentString("Belsanor Android mobile");

        setWebChromeClient();
        // Subclasses override this to install their own client.
        setWebViewClient();
    }

    void loadUrl()
    {
        // Nothing is loaded until url has been set from the extras or by reload.
        if (url == null) return;

        browser.loadUrl(url);

        if (isAdded() && getActivity() != null)
        {
            ProgressBar bar = (ProgressBar) getActivity().findViewById(R.id.waitingIcon);
            // Only an INVISIBLE icon is made visible. A GONE icon is left unchanged.
            if (bar != null && bar.getVisibility() == View.INVISIBLE)
                bar.setVisibility(View.VISIBLE);
        }
    }

    void setWebChromeClient()
    {
        browser.setWebChromeClient(new WebChromeClient()
        {
            public void onProgressChanged(WebView view, int progress)
            {
                // At 100% the icon is hidden; at any lower value it is shown. Only the hide is
                // guarded by isAdded.
                if (progress == 100)
                {
                    if (isAdded())
                        contentView.findViewById(R.id.waitingIcon).setVisibility(View.INVISIBLE);
                }
                else
                {
                    contentView.findViewById(R.id.waitingIcon).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                if (getActivity() != null)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(message)
                            .setCancelable(true).show();
                    result.confirm();
                }
                return true;
            }
        });
    }

    void setWebViewClient()
    {
        browser.setWebViewClient(new WebViewClient()
        {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                // Asks the host activity for its managed dialog with id 0.
                if (getActivity() != null)
                    getActivity().showDialog(0);
            }

            // Matches the back and forward buttons to the WebView history after each page load.
            public void onPageFinished(WebView view, String url)
            {
                pageFinished = true;
                if (browser != null)
                {
                    if (browser.canGoBack())
                        btnBack.setEnabled(true);
                    else
                    {
                        if (btnBack != null)
                            btnBack.setEnabled(false);
                    }

                    if (browser.canGoForward())
                    {
                        if (btnForward != null)
                            btnForward.setEnabled(true);
                    }
                    else
                    {
                        if (btnForward != null)
                            btnForward.setEnabled(false);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // The WebView handles only http and https links itself. Any other scheme goes to
                // an ACTION_VIEW intent, which is ignored if no app handles it.
                if (url.startsWith("http:") || url.startsWith("https:"))
                {
                    view.loadUrl(url);
                    view.loadUrl(url);
                    contentView.findViewById(R.id.waitingIcon).setVisibility(View.VISIBLE);
                }
                else
                {
                    //mailto: or fb: or phone.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try
                    {
                        startActivity(intent);
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // No installed app handles this scheme; the link is ignored.
                    }
                }

                // Returning true means the WebView never loads the link by itself. Every
                // navigation goes through the branches above.
                return true;
            }
        });
    }

    /**
     * Wires the buttons inside contentView. Back and forward start disabled and are enabled only
     * by onPageFinished. The menu button is relabelled "Close" and triggers the activity's back
     * press.
     */
    void setComponentsBrowserScreen()
    {
        Button btnReload = (Button) contentView.findViewById(R.id.btnReload);
        btnReload.setOnClickListener(onReloadClickedListener);

        btnBack = (Button) contentView.findViewById(R.id.btnBack);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setEnabled(false);
        btnBack.setOnClickListener(onBackClickedListener);

        btnForward = (Button) contentView.findViewById(R.id.btnForward);
        btnForward.setVisibility(View.VISIBLE);
        btnForward.setEnabled(false);
        btnForward.setOnClickListener(onForwardClickedListener);

        Button btnMenu = (Button) contentView.findViewById(R.id.community_menu);
        btnMenu.setText("Close");
        btnMenu.setVisibility(View.VISIBLE);
        btnMenu.setOnClickListener(closeButtonListener);
    }

    void onBackClicked(View view)
    {
        // Any load in progress is stopped even when there is no history to go back to.
        browser.stopLoading();
        if (browser.canGoBack() && getActivity() != null)
        {
            AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
            AnalyticsUtils.trackEvent(application, "web", "back");
            // Records a "web"/"back" analytics event before moving back one history entry.
            browser.goBack();
        }
    }

    void onForwardClicked(View view)
    {
        // Mirrors onBackClicked: stops loading, and only when forward history exists records
        // "web"/"forward" and moves forward.
        browser.stopLoading();
        if (browser.canGoForward() && getActivity() != null)
        {
            AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
            AnalyticsUtils.trackEvent(application, "web", "forward");
            browser.goForward();
        }
    }

    /**
     * Logs the WebView in to Community with the current user when no Community cookie is present.
     */
    private void communityAutoLogin()
    {
        // Repeats the callers' cookie check, so a cookie set in the meantime skips the login.
        if(CookieManager.getInstance().getCookie(Constants.community_url) != null)
        {
            return;
        }

        ProfileUser currentUser = Cache.getCurrentUser();
        // With no cached user, no request is sent and the page is never loaded.
        if(currentUser != null)
        {
            final PNService pnService = new PNService(getContext());

            pnService.communityLogin(currentUser, new BaseCallback<ResponseBody>()
            {
                @Override
                public void onSuccess(ResponseBody response)
                {
                    loggedIn = true;
                    communityLoginFailure = false;

                    //assign the session cookie so the webview knows you're logged in
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                        CookieSyncManager.getInstance().sync();
                    else
                        CookieManager.getInstance().flush();

                    // The subclass hook runs before the page starts to load.
                    onCommunityLogin();
                    loadUrl();
                }

                @Override
                public void onFailure(ServiceException ex)
                {
                    loggedIn = false;
                    // The flags are set before the attachment check, so onResume still sees the
                    // failure even if the fragment was detached when the callback arrived.
                    communityLoginFailure = true;

                    if (!isAdded() || getActivity() == null)
                        return;

                    switch(ex.statusCode)
                    {
                        // By HTTP status (getCode() is not set for a 401): 401 and 403 both mean
                        // bad credentials and send the user to edit the Community profile.
                        case 401:
                        case 403:
                            askForCommunityCredentials("Wrong username or password");
                        break;

                        case 422:
                            // A 422 status also sends the user to edit the Community profile, but
                            // with a message about the domain.
                            askForCommunityCredentials("Invalid domain. Please try with another one.");
                        break;

                        default:
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.title_error));
                            // Uses the exception's message, or a generic text when it has none.
                            // The error dialog's OK leaves the screen through the activity's back
                            // press.
                            String msg = ex.getMessage();
                            if(msg == null)
                                msg = "An error occurred while logging into Belsanor Commmunity. Please try again.";

                            showErrorMessage(msg);
                    }
                }
            });
        }
    }

    /**
     * Hook that does nothing here. Subclasses override it to react to a successful login.
     */
    void onCommunityLogin() {}

    /**
     * Shows a cancelable error dialog. OK opens EditProfileActivity for the community profile,
     * marked temporary and carrying the cached user, and then finishes the host activity.
     * Cancelling the dialog leaves the user on the page.
     */
    private void askForCommunityCredentials(String message)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getString(R.string.title_error));
        dialogBuilder.setMessage(message);
        dialogBuilder.setIcon(R.drawable.icon);
        dialogBuilder.setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                //Go to Edit Profile
                Intent intent = new Intent(getActivity(), EditProfileActivity.class);
                intent.putExtra("typeProfile", "community");
                intent.putExtra("isTemporary", true);
                intent.putExtra("profile", Cache.getCurrentUser());
                startActivity(intent);
                if (getActivity() != null)
                    getActivity().finish();
            }
        });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    /**
     * Shows a cancelable error dialog whose OK triggers the host activity's back press.
     */
    private void showErrorMessage(String msg)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(getString(R.string.title_error));
        dialogBuilder.setMessage(msg);
        dialogBuilder.setIcon(R.drawable.icon);
        dialogBuilder.setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

    /**
     * Not a Fragment callback, so the host must call it. It removes every cookie, so the next
     * visit has no community cookie and logs in again. createInstance comes first so that the
     * cookie manager works on pre-Lollipop devices.
     */
    public void onBackPressed()
    {
        CookieSyncManager.createInstance(getActivity());
        CookieManager.getInstance().removeAllCookie();
    }
}
