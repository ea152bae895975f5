/*
 * Lists the profiles stored on the device in a single-choice list and logs in with the chosen one.
 * reloadProfiles reads every database row into ProfileUser objects and setScreenComponents binds
 * them to the ListView. A tap marks that profile selected in the database and calls login, which
 * dispatches on the profile type: 1 goes straight to the role request, 3 does an AAA login first,
 * and 2 shows the community dialog. A successful role check stores the login state, opens the
 * drawer menu in a cleared task, then looks the user up by e-mail to save the user id and avatar.
 * reloadProfiles must have run before login, because login reads lv and profiles.
 */
package com.belsanor.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.belsanor.R;
import com.belsanor.aaandroid.AAAndroid;
import com.belsanor.cache.Cache;
import com.belsanor.db.Persistence;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.librariesModified.SpicePicasso.SpicePicasso;
import com.belsanor.librariesModified.SpicePicasso.SpiceTarget;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.Server;
import com.belsanor.models.User;
import com.belsanor.models.UserRole;
import com.belsanor.services.LoginService;
import com.belsanor.services.UsersService;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.services.callbacks.LoginCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.ui.Constants;
import com.belsanor.ui.adapters.AdapterProfilesUser;
import com.belsanor.utilities.StringUtilities;

import dmax.dialog.SpotsDialog;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Relies on inherited helpers (showDialogError, showAlertMessage, showErrorMessage,
 * isCurrentActivityRunning, logOut) that the callbacks below use.
 */
public class ProfilesActivity extends BaseActivity {
    /**
     * Replaced by each login or AAA request, so onDestroy cancels only the latest one.
     */
    private LoginService loginService;
    private UsersService userService;
    /**
     * Indexes match the ListView rows, so click and checked positions index straight into it.
     */
    private ArrayList<ProfileUser> profiles = null;
    @State
    ProfileUser selectedProfile;
    private ListView lv;

    /**
     * Created on the first retry after userIsNotRegistered and reused for later retries, so only
     * one setup dialog is ever shown.
     */
    private AlertDialog dialogSettingCloudUp;
    @State
    int timesRetrying;
    /**
     * Extra that marks the screen as opened after a logout
     */
    public static final String IS_FROM_LOGOUT = "logout";

    /**
     * Rewrites the selected flag of every profile, so that only the tapped one is stored as
     * selected. With three profiles and a tap on position 1, rows 0 and 2 are saved as false and
     * row 1 as true, which is three database updates.
     */
    private final AdapterView.OnItemClickListener onCheckedProfile = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            Persistence persistence = new Persistence(getApplicationContext());
            // update selected profiles
            for (int i = 0; i < profiles.size(); i++) {
                ProfileUser selectedProfile = profiles.get(i);

                if (i == position) {
                    selectedProfile.setSelected(true);
                } else {
                    selectedProfile.setSelected(false);
                }
                persistence.updateProfileInDB(selectedProfile);
            }
            // login picks the profile from the ListView's checked position, which single-choice
            // mode has already moved to the tapped row.
            login();
        }
    };

    /**
     * A long press opens the profile editor with request code 100, so onActivityResult reloads the
     * list when the editor returns RESULT_OK. Returning true consumes the press, so the tap
     * listener does not also start a login.
     */
    private final AdapterView.OnItemLongClickListener onLongClickedProfile = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
            ProfileUser selectedProfile = profiles.get(position);
            Intent i;
            switch (selectedProfile.getType()) {
                case 1:
                    i = new Intent(ProfilesActivity.this, HelpDeskLogin.class);
                    i.putExtra("typeProfile", "desktop");
                    i.putExtra("profile", selectedProfile);
                    startActivityForResult(i, 100);
                    break;

                case 3:
                    i = new Intent(ProfilesActivity.this, HelpDeskLogin.class);
                    i.putExtra("typeProfile", "cloud");
                    i.putExtra("profile", selectedProfile);
                    startActivityForResult(i, 100);
                    break;

                case 2:
                    showCommunityFeedDialog();
                    break;

                default:
                    // Types outside 1 to 3 are decided by the server: a non-empty server opens the
                    // editor as desktop, and anything else gets the community dialog.
                    if (selectedProfile.getServer(getApplicationContext()) != null && !selectedProfile.getServer(getApplicationContext()).equals("")) {
                        i = new Intent(ProfilesActivity.this, HelpDeskLogin.class);
                        i.putExtra("typeProfile", "desktop");
                        i.putExtra("profile", selectedProfile);
                        startActivityForResult(i, 100);
                    } else {
                        showCommunityFeedDialog();
                    }
                    break;
            }
            return true;
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Restores selectedProfile and timesRetrying from a previous instance, before the list is
        // built and before autologin can use them.
        Icepick.restoreInstanceState(this, savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_login);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null)
                getSupportActionBar().setDisplayShowTitleEnabled(false);

            // Opens the editor without a request code. The new profile shows up through the reload
            // in onResume.
            Button newProfile = (Button) toolbar.findViewById(R.id.action_bar_add);
            newProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newClicked();
                }
            });
        }

        Persistence persistence = new Persistence(getApplicationContext());
        // Has to run before autologin, because login reads lv and profiles.
        reloadProfiles();

        // The extra is reset in the intent after tracking, so later reads of this intent see
        // false.
        if (getIntent().getBooleanExtra(IS_FROM_LOGOUT, false)) {
            AnalyticsUtils.trackPageView((AnalyticsApplication) getApplication(), "/profile/logout");
            getIntent().putExtra(IS_FROM_LOGOUT, false);
        }
        // autologin
        if (persistence.isLoggedInUser() && profiles.size() > 0) {
            showLoading();
            Cache.setCurrentUser(profiles.get(0));
            login();
        } else {
            if (toolbar != null)
                toolbar.setVisibility(View.VISIBLE);
            dismissLoading();
            // With no autologin, any earlier cache user is cleared so stale credentials are not
            // carried into the list screen.
            Cache.setCurrentUser(null);
        }

        // Hide the background image in landscape on phones
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !getResources().getBoolean(R.bool.isTablet)) {
            View backgroundImage = findViewById(R.id.people_bg);
            if (backgroundImage != null)
                backgroundImage.setVisibility(View.GONE);
        }
        timesRetrying = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the list and adapter on every resume, so edits and additions made in
        // HelpDeskLogin appear.
        reloadProfiles();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginService != null) {
            // Stops a pending login request so its callback does not act on a destroyed screen.
            loginService.cancel();
        }
        profiles = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Show or hide the background image for the new orientation
        View backgroundImage = findViewById(R.id.people_bg);
        if (backgroundImage != null) {
            // Landscape on a phone hides the image and portrait shows it. Landscape on a tablet,
            // and any other orientation, leaves it as it was.
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !getResources().getBoolean(R.bool.isTablet)) {
                backgroundImage.setVisibility(View.GONE);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                backgroundImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code the long-press editor uses. Other results are ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            reloadProfiles();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes selectedProfile and timesRetrying through ProfilesActivity$$Icepick.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
    }

    /**
     * Runs an async request for Login screen
     *
     */
    private void executeRequestCallForLogin() {
        // Asks the server for the user's role and version. Each callback touches the UI only while
        // this activity is still the running one. Servers below version 7 get an alert instead of
        // a login.
        showLoading();
        loginService = new LoginService();
        loginService.getUserRole(this, new LoginCallback<UserRole>() {

            @Override
            public void onSuccess(UserRole anObject) {
                if (isCurrentActivityRunning(ProfilesActivity.class.getName())) {
                    if (anObject.isVersion7orHigher()) {
                        handleSuccessResponseForGetUserRole(anObject);
                    } else {
                        showAlertMessage("Desktop Update Required", "A Belsanor server version of 7.0 or higher is required to use the mobile app. Please upgrade your Belsanor server.");
                        dismissLoading();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, ResponseBody body, ServiceException ex) {
                if (isCurrentActivityRunning(ProfilesActivity.class.getName())) {
                    Cache.setCurrentUser(null);
                    dismissLoading();
                    showDialogError(ex);
                }
            }

            @Override
            public void userIsNotRegistered(User user) {
                // The setup retry loop runs only while there is a single profile, or while the
                // screen came from a cloud sign-up. For example, with three profiles and no
                // sign-up flag, the first call gives up at once; with one profile, it keeps
                // retrying until timesRetrying reaches the limit.
                boolean isFromCloudSignUp = getIntent().getBooleanExtra("IS_FROM_CLOUD_SIGN_UP", false);
                boolean hasMultipleProfiles = profiles.size() > 1 && !isFromCloudSignUp;
                // gives up after 20 retries
                if (timesRetrying == com.belsanor.services.Constants.TIMES_MAX_TO_RETRY_SIGN_IN_CLOUD || hasMultipleProfiles) {
                    if (dialogSettingCloudUp != null)
                        dialogSettingCloudUp.dismiss();
                    // Logs out only when several profiles exist.
                    if (profiles.size() > 1)
                        logOut();
                    // Reset so that the next login attempt starts counting from zero.
                    timesRetrying = 0;
                    dismissLoading();
                    showErrorMessage("Cloud Help Desk setup timed out.\nPlease try logging in again later.");
                } else {
                    if (dialogSettingCloudUp == null) {
                        dialogSettingCloudUp = new SpotsDialog(ProfilesActivity.this, R.style.DialogHelpDeskSettingUp);
                        dialogSettingCloudUp.show();
                    }
                    // Issues the next role request, and each pass raises the count by one until it
                    // meets the limit in the check above.
                    executeRequestCallForLogin();
                    timesRetrying++;
                }
            }
        });
    }

    private void handleFailureResponseForGetUserRole(final ServiceException ex) {
    }

    /**
     * Runs an async request to perform AAA Login
     */
    private void executeRequestCallForAAALogin() {
        // Logs in through AAA with the selected profile's username and password. Success stores
        // the cookies and goes on to the role request. Failure maps the AAA error to a message
        // through Constants.AAA_ERRORS.
        showLoading();
        loginService = new LoginService();
        loginService.login(ProfilesActivity.this, selectedProfile.getUsername(), selectedProfile.getPassword(), new AAAndroid.Callback() {

            @Override
            public void onSuccess(@NonNull List<String> cookies) {
                // Cookies are joined with semicolons, so ["a=1", "b=2"] becomes "a=1;b=2". They
                // are stored only on the in-memory profile here.
                String cookiesString = TextUtils.join(";", cookies);
                selectedProfile.setAaaCookies(cookiesString);

                executeRequestCallForLogin();
            }

            @Override
            public void onFailure(@NonNull AAAndroid.Error aaaError) {
                if (isCurrentActivityRunning(ProfilesActivity.class.getName())) {
                    Cache.setCurrentUser(null);
                    dismissLoading();
                    showDialogError(new ServiceException(Constants.AAA_ERRORS.get(aaaError)));
                }
            }

        });
    }

    /**
     * Runs an async request to get the user by e-mail
     */
    private void executeRequestCallForGetUserByEmail(String email) {
        // Both outcomes dismiss the loading view. A failure does not block the login, because the
        // drawer menu has already been started by then.
        userService = new UsersService(ProfilesActivity.this);

        userService.getUserByEmail(new BaseCallback<ArrayList<User>>() {

            @Override
            public void onSuccess(ArrayList<User> anObject) {
                handleSuccessResponseForGetUserByEmail(anObject);
            }

            @Override
            public void onFailure(ServiceException ex) {
                handleFailureResponseForGetUserByEmail(ex);
            }

        }, email);
    }

    /**
     * Records the logged-in flag and id only when a cache user exists, but always stores the role
     * and server version. NEW_TASK together with CLEAR_TASK starts the drawer menu in a cleared
     * task, so Back does not return to this list.
     */
    private void handleSuccessResponseForGetUserRole(UserRole anObject) {
        Persistence persistence = new Persistence(getApplicationContext());
        ProfileUser userLogged = Cache.getCurrentUser();
        if (userLogged != null) {
            persistence.storeLoggedInUser(true);
            persistence.storeLoggedInUserId(userLogged.getId());
        }
        // Stores current user's role in persistence
        persistence.setRoleUserinPreferences(anObject.getRole());
        // Stores the Belsanor server version in persistence
        persistence.setServerVersionPreferences(anObject.getVersion());

        // Starts the Drawer Menu
        Intent actionDrawerMenu = new Intent(ProfilesActivity.this, ActionDrawerListMenu.class);
        actionDrawerMenu
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        actionDrawerMenu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(actionDrawerMenu);
        // Pass the server version to Singleton Server
        Server.getInstance().setServerVersion(anObject.getVersion());
        // Gets the details of the logged user
        if (userLogged != null)
            executeRequestCallForGetUserByEmail(userLogged.getUsername());
    }

    /**
     * Uses the first result, unless there are several, in which case it prefers the one whose
     * e-mail matches the profile username ignoring case. With results [x@a, Bob@b] and username
     * bob@b, the second is chosen. The stored logged-in profile then gets the server user id and
     * any avatar path, and is saved. An empty result leaves everything as it is and does not
     * finish.
     */
    private void handleSuccessResponseForGetUserByEmail(ArrayList<User> anObject) {
        dismissLoading();
        if (anObject.size() > 0) {
            ProfileUser currentProfile = Cache.getCurrentUser();
            User matchingUser = anObject.get(0);
            // check if the resulting list contains a user with the exact same name as the current profile in use.
            if (anObject.size() > 1)
                for (User u : anObject) {
                    if (currentProfile != null && currentProfile.getUsername().equalsIgnoreCase(u.getEmail())) {
                        matchingUser = u;
                        break;
                    }
                }

            Persistence persistence = new Persistence(getApplicationContext());
            ProfileUser userLogged = persistence.getUserLogged();
            if (userLogged != null) {
                userLogged.setUserId(matchingUser.getId());
                if (matchingUser.getAvatarPath() != null)
                    userLogged.setUserAvatarPath(matchingUser.getAvatarPath());
                persistence.updateProfileInDB(userLogged);
                // Cloud profiles store a full avatar URL. Other profiles prefix the server URL, so
                // a server URL S and path P give SP.
                String imageURL =
                        userLogged.getType() == ProfileUser.cloudType ? userLogged.getUserAvatarPath() :
                                userLogged.getCompleteServerUrl(getApplicationContext()) + userLogged.getUserAvatarPath();
                // The image is delivered to a SpiceTarget keyed by the profile id, with a default
                // icon if loading fails.
                SpicePicasso.picasso(getApplicationContext())
                        .load(StringUtilities.getValidUrl(imageURL))
                        .error(R.drawable.community_account_icon)
                        .into(new SpiceTarget(String.valueOf(userLogged.getId()),this));
            }
            finish();
        }

    }

    private void handleFailureResponseForGetUserByEmail(ServiceException ex) {
        dismissLoading();
        // When Get User err it is ignored, since its not vital for the Login proccess
    }

    @Override
    public void executeRequestAgain() {
        super.executeRequestAgain();
        login();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent still returns the creating intent, and that is the
        // one userIsNotRegistered reads.
        if (intent.getBooleanExtra("Close", false)) {
            finish();
        } else {
            reloadProfiles();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes first, then lets the base class handle the key as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void newClicked() {
        Intent myIntent = new Intent(this, HelpDeskLogin.class);
        startActivity(myIntent);
    }

    /**
     * Builds a fresh adapter over the current list. It then checks the row of each profile stored
     * as selected, so that login's checked position matches the database. If several are stored as
     * selected, single-choice mode leaves the last one checked.
     */
    private void setScreenComponents() {
        lv = (ListView) findViewById(android.R.id.list);
        AdapterProfilesUser profilesAdapter = new AdapterProfilesUser(this, profiles);
        profilesAdapter.notifyDataSetChanged();
        lv.setAdapter(profilesAdapter);
        lv.requestLayout();
        lv.setItemsCanFocus(false);
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv.setOnItemClickListener(onCheckedProfile);
        lv.setOnItemLongClickListener(onLongClickedProfile);

        for (ProfileUser p : profiles) {
            if (p.isSelected()) {
                lv.setItemChecked(profiles.indexOf(p), true);
            }
        }
    }

    /**
     * Swaps the login list for the loading text.
     */
    private void showLoading() {
        findViewById(R.id.loginContainer).setVisibility(View.GONE);
        findViewById(R.id.showing_loading_text).setVisibility(View.VISIBLE);
        findViewById(R.id.loading_message).setVisibility(View.GONE);
    }

    /**
     * Checks for the container first, so the call does nothing when the layout has no login
     * container.
     */
    private void dismissLoading() {
        if (findViewById(R.id.loginContainer) != null) {
            findViewById(R.id.loginContainer).setVisibility(View.VISIBLE);
            findViewById(R.id.showing_loading_text).setVisibility(View.GONE);
        }
    }

    /**
     * Turns every row of the profiles table into a ProfileUser. A null or empty cursor yields an
     * empty list. The cursor is closed in both cases.
     */
    public void reloadProfiles() {
        ArrayList<ProfileUser> profilesArray = new ArrayList<ProfileUser>();

        Persistence persistence = new Persistence(getApplicationContext());

        Cursor profilesCursor = persistence.getAllProfilesInDB();

        if (profilesCursor != null && profilesCursor.getCount() > 0) {
            // A count above zero guarantees a first row, so the do-while reads it before
            // advancing.
            profilesCursor.moveToFirst();
            do {
                int profileId = profilesCursor.getInt(profilesCursor.getColumnIndex("_id"));
                String profileName = profilesCursor.getString(profilesCursor.getColumnIndex("account_name"));
                String profilesServer = profilesCursor.getString(profilesCursor.getColumnIndex("account_server"));
                String profileUsername = profilesCursor.getString(profilesCursor.getColumnIndex("account_username"));
                String profilePassword = profilesCursor.getString(profilesCursor.getColumnIndex("account_password"));
                int profilePort = profilesCursor.getInt(profilesCursor.getColumnIndex("account_port"));
                // Flags are stored as integers: only 1 reads as true.
                boolean isProfileSSL = profilesCursor.getInt(profilesCursor.getColumnIndex("account_isssl")) == 1;
                boolean isProfileSelected = profilesCursor.getInt(profilesCursor.getColumnIndex("account_isselected")) == 1;
                boolean useDefaultPort = profilesCursor.getInt(profilesCursor.getColumnIndex("account_useportbydefault")) == 1;
                String uuid = profilesCursor.getString(profilesCursor.getColumnIndex("uuid"));
                String filterURL = profilesCursor.getString(profilesCursor.getColumnIndex("account_filterurl"));
                String filterName = profilesCursor.getString(profilesCursor.getColumnIndex("account_filtername"));
                String communityUsername = profilesCursor.getString(profilesCursor.getColumnIndex("account_community_username"));
                String communityPassword = profilesCursor.getString(profilesCursor.getColumnIndex("account_community_password"));
                String userId = profilesCursor.getString(profilesCursor.getColumnIndex("account_user_id"));
                String userAvatarPath = profilesCursor.getString(profilesCursor.getColumnIndex("account_user_avatar_path"));

                boolean is_quick_ticket_on = profilesCursor.getInt(profilesCursor.getColumnIndex("account_is_quick_ticket_on")) == 1;
                int type = profilesCursor.getInt(profilesCursor.getColumnIndex("account_user_type"));
                // profiles without a stored type are desktop when they have a server, community otherwise
                if (type == 0) {
                    if (profilesServer != null && !profilesServer.equals("")) {
                        type = ProfileUser.desktopType;
                    } else {
                        type = ProfileUser.communityType;
                    }
                }
                String aaaCookie = profilesCursor.getString(profilesCursor.getColumnIndex("account_aaa_cookies"));

                ProfileUser profileUser = new ProfileUser(profileId, profileName, profilesServer, profileUsername,
                        profilePassword, profilePort, isProfileSSL, isProfileSelected,
                        useDefaultPort, communityUsername, communityPassword, is_quick_ticket_on, type, aaaCookie);

                profileUser.setUuid(uuid);
                profileUser.setFilterURL(filterURL);
                profileUser.setFilterName(filterName);
                profileUser.setUserId(userId);
                profileUser.setUserAvatarPath(userAvatarPath);
                profilesArray.add(profileUser);
            } while (profilesCursor.moveToNext());
        }

        if (profilesCursor != null) {
            profilesCursor.close();
        }
        // The list is replaced before rebinding, so positions in the listeners refer to the new
        // rows.
        profiles = profilesArray;
        setScreenComponents();
    }

    /**
     * When a row is checked, its profile becomes selectedProfile and the cache user. Types 1 and 3
     * start network requests, 2 shows the community dialog, and any other type just restores the
     * list.
     */
    public void login() {
        // Gets selected profile
        if (lv.getCheckedItemPosition() > -1 && lv.getCheckedItemPosition() <= profiles.size()) {
            selectedProfile = profiles.get(lv.getCheckedItemPosition());
            Cache.setCurrentUser(selectedProfile);
        }

        if (selectedProfile == null) {
            dismissLoading();
        } else {
            switch (selectedProfile.getType()) {
                case 1:
                    executeRequestCallForLogin();
                    break;
                case 3:
                    executeRequestCallForAAALogin();
                    break;
                case 2:
                    showCommunityFeedDialog();
                    break;
                default:
                    dismissLoading();
                    break;
            }
        }
    }

    /**
     * The negative button cancels the dialog. The positive button is handled by
     * feedDialogAppListener.
     */
    public void showCommunityFeedDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(getString(R.string.title_feed_app));
        alertDialog.setMessage(getString(R.string.msg_feed_app));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.dialog_no_thanks), cancelDialogListener);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.dialog_app_details), feedDialogAppListener);
        alertDialog.setIcon(R.drawable.icon);
        alertDialog.show();
    }

    /**
     * Only cancels the dialog. The loading state and the profile selection are not touched.
     */
    DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();

        }
    };

}
