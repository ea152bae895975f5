/*
 * Builds the settings screen as a list whose rows come from two index-aligned lists, one of labels
 * and one of SettingType values, and routes each tap by looking up the tapped row's type. A footer
 * shows the app version, server details and the logged-in user for the cached profile, plus a
 * privacy policy link. Lifecycle order matters: onAttach stores the context that onCreateView
 * later uses, and onActivityCreated restores the cached user and reads the profile that is later
 * handed to push settings. Most rows open a web page in BrowserActivity after a connectivity
 * check, while logout resets the task to the profiles screen.
 */
package com.belsanor.ui.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanor.Constants;
import com.belsanor.R;
import com.belsanor.cache.Cache;
import com.belsanor.db.Persistence;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.models.ProfileUser;
import com.belsanor.ui.activities.AboutActivity;
import com.belsanor.ui.activities.BaseActivity;
import com.belsanor.ui.activities.BrowserActivity;
import com.belsanor.ui.activities.ProfilesActivity;
import com.belsanor.ui.activities.PushSettings;
import com.belsanor.ui.adapters.AdapterSettings;
import com.belsanor.ui.strictMode.StrictModeHelper;

import java.util.ArrayList;

public class SettingsFragment extends BaseFragment {

    /**
     * Row labels are shown as they are; the click handler never compares them and dispatches only
     * on the matching SettingType.
     */
    private static final String QUICK_TICKET_TEXT = "Drive-by Tickets";
    private static final String PUSH_NOTIFICATIONS_TEXT = "Push Notifications";
    private static final String LOGOUT_TEXT = "Switch or Edit Profile(s)";
    private static final String FAQ_TEXT = "FAQ";
    private static final String ACKNOWLEDGE_TEXT = "Acknowledgements";
    private static final String KNOWN_ISSUES_TEXT = "Known Issues";
    private static final String CLOUD_TEXT = "Cloud Help Desk Settings";
    /**
     * Parallel to mTypes: entry i of each list describes the same row, so both must always be
     * appended together or a tap runs the wrong action.
     */
    private ArrayList<String> mSettings;
    private ArrayList<SettingType> mTypes;
    /**
     * Captured in onAttach and used in onCreateView for the adapter, the stored server version and
     * the server URL lookups.
     */
    private Context mContext;
    /**
     * Profile passed in through arguments or the activity's intent extras; it is forwarded to the
     * push settings screen only when present.
     */
    private ProfileUser currentUser = null;
    private AdapterSettings adapterSettings;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        StrictModeHelper.enableDefaults();

        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null) {
            return;
        }
        // On recreation the cached current user is replaced from the saved "userInfo" parcel; the
        // page view is tracked only when there is no saved state, so a recreated screen is not
        // counted again.
        if (savedInstanceState != null) {
            Cache.setCurrentUser((ProfileUser) savedInstanceState.getParcelable("userInfo"));
        } else {
            if (getActivity() != null){
                AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
                AnalyticsUtils.trackPageView(application, "/settings");
            }
        }

        ActionBar ab = ((BaseActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(true);
            ab.setTitle(getString(R.string.title_settings));
        }
        // Fragment arguments take precedence and the hosting activity's intent extras are the
        // fallback; a bundle without "profileUser" leaves currentUser null.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = getActivity().getIntent().getExtras();
        }
        if (bundle != null) {
            if (bundle.containsKey("profileUser")) {
                currentUser = bundle.getParcelable("profileUser");
            }
        }
    }

    public SettingsFragment() {
    }

    @Override
    public void onAttach(Context c) {
        // Stored for onCreateView, which runs after attachment and needs a context before the
        // activity is fully created.
        mContext = c;
        super.onAttach(mContext);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.settings, container, false);

        // Both the row set and the footer depend on this cached profile; with null, the cloud row
        // is left out and the footer shows only the app version.
        ProfileUser prof = Cache.getCurrentUser();

        // Stays null if the activity is gone or the package lookup fails, so the footer can read
        // "Belsanor Mobile: null".
        String version = null;
        try {
            if (getActivity() != null)
                version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Rebuilt on each view creation, so returning to the screen refreshes the rows for the
        // current profile. For a non-cloud profile the rows are positions 0 to 6: quick tickets,
        // push notifications, blank spacer, FAQ, known issues, acknowledgements, logout. A cloud
        // profile inserts the cloud row at position 2 and shifts the rest down by one.
        mSettings = new ArrayList<>();
        mTypes = new ArrayList<>();

        mSettings.add(QUICK_TICKET_TEXT);
        mTypes.add(SettingType.QUICKTICKET);

        mSettings.add(PUSH_NOTIFICATIONS_TEXT);
        mTypes.add(SettingType.PUSHNOTIFICATIONS);

        if (prof != null && prof.isCloudType()) {
            mSettings.add(CLOUD_TEXT);
            mTypes.add(SettingType.CLOUD);
        }

        // Blank spacer row; the click handler has no branch for SPACE, so tapping it does nothing.
        mSettings.add("");
        mTypes.add(SettingType.SPACE);

        mSettings.add(FAQ_TEXT);
        mTypes.add(SettingType.FAQ);

        mSettings.add(KNOWN_ISSUES_TEXT);
        mTypes.add(SettingType.KWOWNISSUES);

        mSettings.add(ACKNOWLEDGE_TEXT);
        mTypes.add(SettingType.ACKNOWLEDGE);

        mSettings.add(LOGOUT_TEXT);
        mTypes.add(SettingType.LOGOUT);


        ListView listSettings = view.findViewById(R.id.lstSettings);

        adapterSettings = new AdapterSettings(mContext, mSettings, mTypes, prof);
        adapterSettings.notifyDataSetChanged();

        // Added before setAdapter because ListView on older Android versions rejects footers added
        // after an adapter is set; the false argument makes the footer unselectable.
        listSettings
                .addFooterView(getViewUserInformationFooter(prof, version, Persistence.getServerVersionPreferences(mContext)),
                        null, false);

        listSettings.setAdapter(adapterSettings);
        listSettings.requestLayout();
        listSettings.setOnItemClickListener(listListener);

        return view;
    }

    /**
     * Footer link handler; it opens the privacy page only while the fragment still has an activity
     * and the connectivity check passes.
     */
    private View.OnClickListener privacyPolicyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getActivity() != null) {
                if (!BrowserActivity.checkInternetFailureMsg(getActivity().getApplicationContext()))
                    return;
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                intent.putExtra("url_param", "http://www.belsanor.com/privacy/");
                intent.putExtra("Community", false);
                startActivity(intent);
            }
        }
    };


    /**
     * Listener for all list items
     */
    private AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The footer sits at the position just past the last row (7 when there are seven
            // rows), so this bound keeps a footer tap from indexing past mTypes.
            if (position < mTypes.size()) {
                SettingType type = mTypes.get(position);
                if (type == SettingType.QUICKTICKET) {
                    // Quick tickets is handled by the adapter on the row itself instead of opening
                    // another screen.
                    adapterSettings.onRowClicked(position, v);
                } else if (type == SettingType.PUSHNOTIFICATIONS) {
                    onPushNotificationsClicked();
                } else if (type == SettingType.LOGOUT) {
                    logoutPressed();
                } else if (type == SettingType.FAQ) {
                    FAQPressed();
                } else if (type == SettingType.ACKNOWLEDGE) {
                    acknowledgePressed();
                } else if (type == SettingType.KWOWNISSUES) {
                    knownIssuesPressed();
                } else if (type == SettingType.CLOUD) {
                    cloudSettingsPressed();
                }
            }
        }
    };


    /**
     * Same pattern as the other web rows: it bails out when there is no activity or the
     * connectivity check fails, otherwise it opens the community help page in BrowserActivity with
     * the Community flag off.
     */
    public void FAQPressed() {
        if (getActivity() != null) {
            if (!BrowserActivity.checkInternetFailureMsg(getActivity().getApplicationContext()))
                return;
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("Community", false);
            intent.putExtra("url_param", Constants.community_url + "/help/Android_App");
            startActivity(intent);
        }

    }


    /**
     * currentUser is the profile read in onActivityCreated; when none was supplied, the screen
     * opens without a profileUser extra.
     */
    public void onPushNotificationsClicked() {
        Intent Push = new Intent(getActivity(), PushSettings.class);
        if (currentUser != null) {
            Push.putExtra("profileUser", currentUser);
        }
        startActivity(Push);
    }

    /**
     * Logs the user out and returns to the profiles screen in a new task.
     */

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void logoutPressed() {
        // Logout runs only when the host is a BaseActivity, because logOut is called on that type;
        // with any other host the tap does nothing.
        if (getActivity() != null && getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).logOut();

                Intent logout = new Intent(getActivity(), ProfilesActivity.class);
                logout.putExtra("logout", true);
                // CLEAR_TASK only takes effect together with NEW_TASK; with both set, every
                // activity in the task is dropped, so Back cannot return to settings after logout.
                logout.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                logout.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(logout);
        }

    }


    @Nullable
    private View getViewUserInformationFooter(ProfileUser prof, String version, String serverVersion) {
        // Returns null when the fragment is detached or the inflater service is unavailable, so in
        // those cases there is no footer view.
        if (getActivity() == null)
            return null;
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null)
            return null;
        View view = inflater.inflate(R.layout.settings_footer, null, false);

        TextView lblVersion = view.findViewById(R.id.lblVersion);
        lblVersion.setText("Belsanor Mobile: " + version);

        // Without a profile the footer keeps only the version line, and the server, login and
        // privacy link setup is skipped.
        if (prof == null)
            return view;

        // Cloud profiles hide the server version line and name the fixed cloud server. Other
        // profiles show the full server URL and the stored server version, each only when it is
        // non-null.
        if (prof.getType() == ProfileUser.cloudType) {
            TextView lblServerVersion = view.findViewById(R.id.lblServerVersion);
            lblServerVersion.setVisibility(View.GONE);
            TextView lblName = view.findViewById(R.id.lblOnServer);
            lblName.setText("Server: " + Constants.cloud_serverName);

        } else {

            if (prof.getCompleteServerUrl(mContext) != null) {
                TextView lblServer = view.findViewById(R.id.lblOnServer);
                lblServer.setText("Server: " + prof.getCompleteServerUrl(mContext));
            }
            if (serverVersion != null) {
                TextView lblServerVer = view.findViewById(R.id.lblServerVersion);
                lblServerVer.setText("Server version: " + serverVersion);
            }
        }

        if (prof.getUsername() != null) {

            TextView lblLogin = view.findViewById(R.id.lblLoggedInAs);
            lblLogin.setText("Logged in as: " + prof.getUsername());

        }

        // The privacy link is wired only in footers built with a profile, because of the early
        // return above.
        View privPolBut = view.findViewById(R.id.lblPrivacyPolicy);
        privPolBut.setOnClickListener(privacyPolicyOnClickListener);
        return view;
    }

    /**
     * Opens the about screen with no connectivity check, unlike the web-backed rows.
     */
    private void acknowledgePressed() {
        startActivity(new Intent(getActivity(), AboutActivity.class));
    }

    private void knownIssuesPressed() {
        if (getActivity() != null) {
            if (!BrowserActivity.checkInternetFailureMsg(getActivity().getApplicationContext()))
                return;
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("url_param", "https://community.belsanor.com/support/mobile-apps/android-known-issues");
            intent.putExtra("Community", false);
            startActivity(intent);

        }
    }

    /**
     * This row exists only for cloud profiles; it opens the cloud settings page in the same way as
     * the other web rows.
     */
    private void cloudSettingsPressed() {
        if (getActivity() != null) {
            if (!BrowserActivity.checkInternetFailureMsg(getActivity().getApplicationContext()))
                return;
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("url_param", Constants.cloud_settings);
            intent.putExtra("Community", false);
            startActivity(intent);

        }
    }


    /**
     * SPACE and FOOTER have no branch in the click handler; each other value selects exactly one
     * action there.
     */
    public enum SettingType {
        QUICKTICKET, PUSHNOTIFICATIONS, SPACE, LOGOUT, FAQ, ACKNOWLEDGE, KWOWNISSUES, FOOTER, CLOUD
    }
}
