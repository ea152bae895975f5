/*
 * Runs the help desk sign-in screen, which creates a new profile for the cloud or a local server,
 * or edits or deletes a profile passed in the intent. A login press validates the form into the
 * shared profile (isProfileCreated for local, isCloudProfileCreated for cloud). login() then
 * either requests the user role directly or first authenticates through AAAndroid, depending on
 * the profile type. On a supported role the profile is stored, session data goes to Persistence,
 * the main menu opens and a lookup by email records the user id and avatar. Failures still store
 * the profile, set isFromLoginFail so the next save overwrites that row, and show an error, while
 * a cloud 403 redirects to CloudSignUp.
 */
package com.belsanor.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belsanor.R;
import com.belsanor.aaandroid.AAAndroid;
import com.belsanor.cache.Cache;
import com.belsanor.cache.PushRegistrationHelper;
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
import com.belsanor.services.PNService;
import com.belsanor.services.UsersService;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.services.callbacks.LoginCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.services.fcm.FcmHelper;
import com.belsanor.ui.Constants;
import com.belsanor.ui.customViews.SpiceClickableSpan;
import com.belsanor.ui.customViews.SpicyLinkTouchMovement;
import com.belsanor.utilities.StringUtilities;

import icepick.Icepick;
import icepick.State;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class HelpDeskLogin extends BaseActivity {

    private static String LOG_TAG = HelpDeskLogin.class.getSimpleName();

    /**
     * Scheme prefixes matched against the lowercased server text; HTTPS is also the default
     * prepended when the user types none.
     */
    private static String HTTP = "http://";
    private static String HTTPS = "https://";

    /**
     * Intent extra key for the profile to edit on entry, and also for the profile handed to
     * CloudSignUp after a cloud 403.
     */
    public static final String PARAM_PROFILE = "profile";

    @BindView(R.id.txtLoginProfileName)
    EditText txtProfileName;
    @BindView(R.id.txtLoginServer)
    EditText txtServer;
    @BindView(R.id.txtLoginEmail)
    EditText txtEmail;
    @BindView(R.id.txtLoginPassword)
    EditText txtPassword;
    @BindView(R.id.txtLoginCompany)
    EditText txtCompany;
    @BindView(R.id.txtLoginLastName)
    EditText txtLastName;
    @BindView(R.id.txtLoginFirstName)
    EditText txtFirstName;
    @BindView(R.id.txtLoginDomainAll)
    View txtDomain;

    @BindView(R.id.loginFooterText)
    TextView footerText;
    @BindView(R.id.loginFooter)
    View loginFooter;
    @BindView(R.id.btnLogin)
    Button btnLogin;
    @BindView(R.id.btnDelete)
    Button btnDelete;
    @BindView(R.id.showing_loading_text)
    View loadingText;
    @BindView(R.id.loading_message)
    View loadingMessage;
    @BindView(R.id.loginContainer)
    View loginContainer;
    @BindView(R.id.localButton)
    Button localButton;
    @BindView(R.id.cloudButton)
    Button cloudButton;


    @BindView(R.id.loginToggle)
    RadioGroup loginSegmentedControl;
    @BindView(R.id.loginTitle)
    TextView lblTitle;

    @BindString(R.string.edit_title)
    String editTitle;
    @BindString(R.string.edit_button_text)
    String editButtonText;
    @BindString(R.string.need_account_text)
    String needAccountText;
    @BindString(R.string.msg_profile_was_saved)
    String profileWasSavedText;
    @BindString(R.string.msg_profile_was_deleted)
    String profileWasDeletedText;
    @BindString(R.string.msg_invalid_server)
    String invalidServerText;
    @BindString(R.string.msg_invalid_email)
    String invalidEmailText;
    @BindString(R.string.msg_invalid_password)
    String invalidPasswordText;
    @BindString(R.string.msg_invalid_port)
    String invalidPortText;
    @BindString(R.string.msg_invalid_username)
    String invalidUsernameText;
    @BindString(R.string.option_ok)
    String optionOkText;
    @BindString(R.string.title_error)
    String titleErrorText;
    @BindString(R.string.option_yes)
    String optionYesText;
    @BindString(R.string.option_no)
    String optionNoText;


    @BindColor(R.color.blue_button_welcome)
    int blueColorText;
    @BindColor(R.color.gray)
    int grayColorText;


    @BindDrawable(R.drawable.icon)
    Drawable iconDrawable;
    @BindDrawable(R.drawable.community_account_icon)
    Drawable communityAccountIconDrawable;

    /**
     * Profile being built or edited; each validation step writes into it, so it keeps partially
     * applied values even when validation fails.
     */
    @State
    ProfileUser profile;
    /**
     * True when a profile arrived in the intent; it puts the screen in edit mode and makes a valid
     * save update the profile and finish instead of logging in.
     */
    @State
    boolean isEditing;
    @State
    boolean isFromWelcome;
    @State
    boolean isCloud;
    /**
     * Set after a failed or unregistered login so that insertUpdateProfile overwrites the last
     * inserted row instead of inserting the same profile again.
     */
    @State
    boolean isFromLoginFail;
    /**
     * Reset to 0 on a fresh start and again in onRestoreInstanceState, after Icepick has restored
     * it in onCreate.
     */
    @State
    int devModeClicks;

    private LoginService loginService;
    /**
     * Gates the page-view hit in onResume; it is not saved with the state, so after recreation it
     * is false until the sign-up link or a 403 redirect sets it again.
     */
    private boolean shouldSendGA;
    /**
     * Only created on a fresh start, so it can be null after recreation; onDestroy checks for
     * that.
     */
    private OrientationEventListener myOrientationEventListener;

    /**
     * Submits the form when the keyboard's Done action fires; returning false leaves the event to
     * default handling as well. It is attached to whichever field is last in the current mode.
     */
    private TextView.OnEditorActionListener doneEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE)
                loginPressed(null);
            return false;
        }
    };
    /**
     * Shared by the OK and No buttons: it only dismisses the dialog.
     */
    DialogInterface.OnClickListener listenerNegativeButton = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
        }
    };
    /**
     * Yes button of the delete confirmation; it closes the dialog, then removes the profile.
     */
    DialogInterface.OnClickListener listenerPositiveButton = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
            removeCurrentProfile();
        }
    };

    /**
     * Installed as the inherited listenerAlertCancel before a login error is shown, so closing
     * that alert only dismisses it.
     */
    DialogInterface.OnClickListener listenerLoginFails = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared before the restore below so a fresh start never inherits it; Icepick sets it
        // back from saved state when there is one.
        this.isFromLoginFail = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpdesk_login);
        ButterKnife.bind(this);

        Icepick.restoreInstanceState(this, savedInstanceState);

        // Only a fresh start reads the intent; after recreation the restored fields decide the
        // layout instead.
        if (savedInstanceState == null) {
            shouldSendGA = true;
            devModeClicks = 0;
            Intent i = getIntent();
            profile = i.getParcelableExtra(PARAM_PROFILE);
            isFromWelcome = i.getBooleanExtra("isFromWelcome", false);
            if (profile == null) {
                isEditing = false;
                profile = new ProfileUser();
                setCloudViews();
            } else {
                isEditing = true;
                setEditViews();
            }
            // Any reported orientation change clears shouldSendGA, so the onResume that follows a
            // rotation does not log another page view.
            myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

                @Override
                public void onOrientationChanged(int arg0) {
                    shouldSendGA = false;
                }
            };
            if (myOrientationEventListener.canDetectOrientation()) {
                myOrientationEventListener.enable();
            } else {
                myOrientationEventListener.disable();
            }
        }

        // The whole footer string is one clickable span that opens CloudSignUp with isFromSignUp
        // set and re-arms the page-view hit for when this screen resumes.
        SpannableString needAccountSpan = new SpannableString(needAccountText);
        needAccountSpan.setSpan(new SpiceClickableSpan(blueColorText, grayColorText) {
            public void onClick(View widget) {
                shouldSendGA = true;
                Intent in = new Intent(HelpDeskLogin.this, CloudSignUp.class);
                in.putExtra("isFromSignUp", true);
                startActivity(in);
            }
        }, 0, needAccountSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        footerText.setText(needAccountSpan);
        footerText.setMovementMethod(new SpicyLinkTouchMovement());
        // Highlight colour 0 is fully transparent, so tapping the link draws no highlight.
        footerText.setHighlightColor(0);

        // Both segment buttons share this listener; it reads the checked id after the click, so it
        // switches layout and logs the page for the newly selected mode.
        View.OnClickListener toggleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginSegmentedControl.getCheckedRadioButtonId() == R.id.cloudButton) {
                    AnalyticsUtils.trackPageView((AnalyticsApplication) getApplication(), "/loginCloudHelpDesk");
                    setCloudViews();
                } else {
                    AnalyticsUtils.trackPageView((AnalyticsApplication) getApplication(), "/loginLocalHelpDesk");
                    setLocalViews();
                }
            }
        };
        this.localButton.setOnClickListener(toggleClickListener);
        this.cloudButton.setOnClickListener(toggleClickListener);

        // Runs for fresh and recreated screens alike: on a fresh start it repeats the layout
        // chosen above, and after recreation it rebuilds it from the restored flags.
        if (isEditing)
            setEditViews();
        else if (isCloud)
            setCloudViews();
        else
            setLocalViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shouldSendGA) {
            if (isEditing)
                AnalyticsUtils.trackPageView((AnalyticsApplication) getApplication(), "/profile/edit");
            else if (isCloud) {
                AnalyticsUtils.trackPageView((AnalyticsApplication) getApplication(), "/loginCloudHelpDesk");
            } else {
                AnalyticsUtils.trackPageView((AnalyticsApplication) getApplication(), "/loginLocalHelpDesk");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Icepick.saveInstanceState(this, bundle);
    }

    /**
     * Retry hook from BaseActivity; after the base behaviour it sends the user-role request again
     * for the current profile.
     */
    public void executeRequestAgain() {
        super.executeRequestAgain();
        this.executeRequestCallForLogin();
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        // Runs after onCreate's Icepick restore, so a recreated screen always starts with
        // devModeClicks at 0.
        devModeClicks = 0;
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending login request if one was ever started.
        if (this.loginService != null) {
            this.loginService.cancel();
        }
        if (myOrientationEventListener != null) {
            myOrientationEventListener.disable();
        }
    }

    /**
     * Makes the profile the cached current user before asking for the user role, and clears the
     * cache again on both failure paths; on success handleSuccessResponseForGetUserRole replaces
     * it with the stored profile.
     */
    private void executeRequestCallForLogin() {
        showLoading();
        Cache.setCurrentUser(profile);
        this.loginService = new LoginService();
        this.loginService.getUserRole(this, new LoginCallback<UserRole>() {

            @Override
            public void onSuccess(UserRole userRole) {
                handleSuccessResponseLogin(userRole);
            }

            @Override
            public void userIsNotRegistered(User user) {
                handleUserIsNotRegistered(user);
                Cache.setCurrentUser(null);
            }

            @Override
            public void onFailure(int statusCode, ResponseBody errorBody, ServiceException e) {
                handleFailureResponseLogin(e);
                Cache.setCurrentUser(null);
            }

        });
    }

    /**
     * Two-step login: authenticates username and password through AAAndroid, stores the returned
     * cookies on the profile, then runs the same user-role request. For example the cookies "a=1"
     * and "b=2" are stored as "a=1;b=2".
     */
    private void executeRequestCallForAAALogin() {
        showLoading();
        Cache.setCurrentUser(profile);
        this.loginService = new LoginService();
        this.loginService.login(this, this.profile.getUsername(), this.profile.getPassword(), new AAAndroid.Callback() {
            @Override
            public void onSuccess(@NonNull List<String> cookies) {
                String cookieString = TextUtils.join(";", cookies);
                profile.setAaaCookies(cookieString);
                executeRequestCallForLogin();
            }

            @Override
            public void onFailure(@NonNull AAAndroid.Error error) {
                // The AAAndroid error is turned into a message through the Constants.AAA_ERRORS
                // table, then handled like any other login failure.
                handleFailureResponseLogin(new ServiceException(Constants.AAA_ERRORS.get(error)));
                Cache.setCurrentUser(null);
            }
        });
    }

    private void handleUserIsNotRegistered(User user) {
        // Does nothing unless isCurrentActivityRunning reports this screen as current.
        if (isCurrentActivityRunning(HelpDeskLogin.class.getName())) {
            // The profile is stored even though setup failed, and isFromLoginFail makes the next
            // attempt overwrite that row.
            insertUpdateProfile();
            dismissLoading();
            this.isFromLoginFail = true;
            listenerAlertCancel = listenerLoginFails;
            showErrorMessage("Cloud Help Desk setup timed out.\nPlease try logging in again later.");
        }
    }

    private void handleFailureResponseLogin(ServiceException e) {
        if (isCurrentActivityRunning(HelpDeskLogin.class.getName())) {
            // A 403 for a cloud profile opens CloudSignUp with the profile; any other failure
            // stores the profile and shows the error.
            if (profile.isCloudType() && e.getCode() == 403) {
                shouldSendGA = true;
                Intent signUpIntent = new Intent(HelpDeskLogin.this, CloudSignUp.class);
                signUpIntent.putExtra(PARAM_PROFILE, profile);
                try {
                    // The error's cause text is parsed as JSON for user.first_name and
                    // user.last_name to prefill sign-up; any parse problem is only logged and
                    // sign-up opens without them.
                    JSONObject json = new JSONObject(e.getCauseException());
                    JSONObject user = (JSONObject) json.get("user");
                    String firstName = user.getString("first_name");
                    String lastName = user.getString("last_name");
                    signUpIntent.putExtra("first_name", firstName);
                    signUpIntent.putExtra("last_name", lastName);
                } catch (Throwable t) {
                    Log.e(LOG_TAG, "Could not parse malformed JSON");
                }
                startActivity(signUpIntent);
            } else {
                insertUpdateProfile();
                handleFailureResponseForGetUserRole(e);
            }
        }
    }

    private void handleSuccessResponseLogin(UserRole userRole) {
        if (isCurrentActivityRunning(HelpDeskLogin.class.getName())) {
            PushRegistrationHelper.clearLastChanged(this);
            // Servers below version 7 get an alert and the form back; the profile is not stored
            // and the user stays on this screen.
            if (userRole.isVersion7orHigher()) {
                insertUpdateProfile();
                handleSuccessResponseForGetUserRole(userRole);
            } else {
                showAlertMessage("Desktop Update Required",
                        "A Belsanor server version of 7.0 or higher is required to use the mobile app. " +
                                "Please upgrade your Belsanor server.");
                dismissLoading();
            }
        }
    }

    /**
     * Looks up users by the given email; both outcomes end by dismissing the loading view.
     */
    private void executeRequestCallForGetUserByEmail(String email) {
        UsersService usersService = new UsersService(this);
        usersService.getUserByEmail(new BaseCallback<ArrayList<User>>() {

            @Override
            public void onSuccess(ArrayList<User> users) {
                handleSuccessResponseForGetUserByEmail(users);
            }

            @Override
            public void onFailure(ServiceException e) {
                handleFailureResponseForGetUserByEmail(e);
            }
        }, email);
    }

    /**
     * Validates the local-server form and writes it into profile, returning true only when server,
     * port, email and password all pass. Each failed check shows its own alert and returns false,
     * but fields set before it stay on the profile.
     */
    private Boolean isProfileCreated() {
        Boolean isProfileCreated = false;

        // When editing, the name comes from its own field, untrimmed; a new profile is named after
        // the trimmed email.
        if (isEditing) {
            profile.setProfileName(txtProfileName.getText().toString());
        } else {
            profile.setProfileName(txtEmail.getText().toString().trim());
        }

        profile.setSelected(true);

        String urlText = txtServer.getText().toString().trim().toLowerCase();
        URL url = null;

        // Protocol
        if (urlText.startsWith(HTTP)) {
            profile.setSSL(false);
        } else if (urlText.startsWith(HTTPS)) {
            profile.setSSL(true);
        } else {
            urlText = HTTPS + urlText;
            profile.setSSL(true);
        }

        // Host
        profile.setServer(profile.getServer(getApplicationContext()).toLowerCase());
        // A malformed URL only logs and leaves url null, which skips host validation, keeps the
        // lowercased previous server and falls through to the default port.
        try {
            url = new URL(urlText);
        } catch (MalformedURLException malformedUrlException) {
            Log.e(LOG_TAG, "URL does not exist");
        }
        if (url != null) {
            // The host must pass both the Android WEB_URL pattern and
            // StringUtilities.is_valid_server before it replaces the profile's server.
            boolean validUrl = Patterns.WEB_URL.matcher(url.getHost()).matches();
            if (!StringUtilities.is_valid_server(url.getHost()) ||
                    !validUrl) {
                showAlertMessageCredenTials(titleErrorText, invalidServerText);
                return isProfileCreated;
            }
            profile.setServer(url.getHost());
        }

        // Port
        if (url != null && url.getPort() >= 0) {
            // Reached only for an explicit port, since URL.getPort() returns -1 when none was
            // typed; the port must also pass is_valid_port.
            if (!StringUtilities.is_valid_port(String.valueOf(url.getPort()))) {
                showAlertMessageCredenTials(titleErrorText, invalidPortText);
                return isProfileCreated;
            }
            profile.setPort(url.getPort());
            profile.setPortSetByUser(true);

            String protocol = "";
            Boolean isSSL = false;
            if (url.getPort() == 80 || url.getPort() == 9675) {
                protocol = HTTP;
                isSSL = false;
            } else if (url.getPort() == 443 || url.getPort() == 9676) {
                protocol = HTTPS;
                isSSL = true;
            }
            try {
                url = new URL(
                        addProtocolToServer(txtServer.getText().toString().trim().toLowerCase(), protocol, isSSL));
            } catch (MalformedURLException malformedUrlException) {
                Log.e(LOG_TAG, "URL does not exist");
            }
            profile.setServer(url.getHost());
        } else {
            // Without an explicit port the default follows the scheme: 443 with SSL, 80 without.
            if (profile.isSSL()) {
                profile.setPort(443);
            } else {
                profile.setPort(80);
            }
        }

        // Credentials are checked last, email before password; only when both are non-empty after
        // trimming is the profile typed as desktop and accepted.
        if (!txtEmail.getText().toString().trim().equals("")) {
            profile.setUsername(txtEmail.getText().toString().trim());
            if (!txtPassword.getText().toString().trim().equals("")) {
                profile.setPassword(txtPassword.getText().toString().trim());
                profile.setType(ProfileUser.desktopType);
                isProfileCreated = true;
            } else {
                showAlertMessageCredenTials(titleErrorText, invalidPasswordText);
            }
        } else {
            showAlertMessageCredenTials(titleErrorText, invalidUsernameText);
        }
        return isProfileCreated;
    }

    /**
     * Prepends protocol and sets the SSL flag only when server has neither prefix; text that
     * already has one comes back unchanged and the flag is left alone.
     */
    private String addProtocolToServer(String server, String protocol, Boolean isSSL) {
        if (!server.startsWith(HTTP) && !server.startsWith(HTTPS)) {
            server = protocol + server;
            profile.setSSL(isSSL);
        }
        return server;
    }

    private Boolean isCloudProfileCreated() {
        Boolean isProfileCreated = false;

        if (isEditing) {
            profile.setProfileName(txtProfileName.getText().toString());
        } else {
            profile.setProfileName(txtEmail.getText().toString().trim());
        }

        profile.setSelected(true);
        if (!txtEmail.getText().toString().trim().equals("")
                && com.belsanor.Constants.EMAIL_ADDRESS_PATTERN.matcher(txtEmail.getText().toString().trim()).matches()) {
            profile.setUsername(txtEmail.getText().toString().trim());
            if (!txtPassword.getText().toString().trim().equals("")) {
                profile.setPassword(txtPassword.getText().toString().trim());
                profile.setType(ProfileUser.cloudType);
                profile.setProfileName("Cloud Help Desk: " + profile.getUsername());
                isProfileCreated = true;
            } else {
                showAlertMessage(titleErrorText, invalidPasswordText);
            }
        } else {
            showAlertMessage(titleErrorText, invalidEmailText);
        }
        return isProfileCreated;
    }

    /**
     * Error dialog with a single OK button that only dismisses it; used for the local-server form
     * checks.
     */
    private void showAlertMessageCredenTials(String title, String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(HelpDeskLogin.this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, optionOkText, listenerNegativeButton);
        alertDialog.setIcon(iconDrawable);
        alertDialog.show();
    }

    /**
     * Also invoked with a null view by the keyboard Done action.
     */
    @OnClick(R.id.btnLogin)
    public void loginPressed(View view) {
        // Disabled while validating so a second tap cannot start another save; saveProfile enables
        // it again.
        btnLogin.setEnabled(false);
        // An edited profile keeps its stored kind; a new one follows the segmented control.
        if (this.isEditing) {
            saveProfile(!profile.isCloudType());
        } else {
            saveProfile(loginSegmentedControl.getCheckedRadioButtonId() == R.id.localButton);
        }
    }

    @OnClick(R.id.btnDelete)
    public void deletePressed(View view) {
        // Only acts in edit mode; the Yes button leads to removeCurrentProfile.
        if (this.isEditing) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Delete Profile?");
            alertDialog.setMessage("Are you sure you want to delete this profile? This action can't be undone.");
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, optionNoText, listenerNegativeButton);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, optionYesText, listenerPositiveButton);
            alertDialog.setIcon(iconDrawable);
            alertDialog.show();
        }
    }

    @OnClick(R.id.btnDevMode)
    public void onDevModeClick(View view) {
    }

    /**
     * A valid edit is stored and the screen finishes with RESULT_OK, while a valid new profile
     * starts the asynchronous login, whose loading view hides the form.
     */
    public void saveProfile(boolean islocal) {
        Boolean isProfileCreated;

        if (islocal) {
            isProfileCreated = isProfileCreated();
        } else {
            isProfileCreated = isCloudProfileCreated();
        }

        if (isProfileCreated) {
            if (isEditing) {
                insertUpdateProfile();
                setResult(RESULT_OK);
                showToastAndFinish(profileWasSavedText);
            } else {
                login();
            }
        }

        // Enabled again on every outcome, including right after login() has only started its
        // request.
        btnLogin.setEnabled(true);
    }

    /**
     * Used after an edit is saved or a profile deleted; it logs out through Persistence before the
     * toast and finish.
     */
    private void showToastAndFinish(String msg) {
        new Persistence(this).logOut();
        Toast.makeText(getApplicationContext(), msg,
                Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Type 1 asks for the user role directly and type 3 first runs AAAndroid authentication; any
     * other type starts no request and shows no loading view.
     */
    public void login() {
        int type = profile.getType();
        switch (type) {
            case 1:
                executeRequestCallForLogin();
                break;
            case 3:
                executeRequestCallForAAALogin();
                break;
        }
    }

    /**
     * Swaps the form and footer for the loading text; the separate loading message stays hidden.
     */
    private void showLoading() {
        loginContainer.setVisibility(View.GONE);
        loginFooter.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        loadingMessage.setVisibility(View.GONE);
    }

    private void dismissLoading() {
        // Only acts while the form views are bound.
        if (loginContainer != null) {
            loginContainer.setVisibility(View.VISIBLE);
            loginFooter.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.GONE);
        }
    }

    /**
     * Local mode puts the server field last, so Next moves from password to server and Done there
     * submits; the footer link keeps its space but is hidden. isCloud is updated so the mode
     * survives recreation.
     */
    private void setLocalViews() {
        this.isCloud = false;
        txtFirstName.setVisibility(View.GONE);
        txtLastName.setVisibility(View.GONE);
        txtEmail.setVisibility(View.VISIBLE);
        txtPassword.setVisibility(View.VISIBLE);
        txtServer.setVisibility(View.VISIBLE);
        txtCompany.setVisibility(View.GONE);
        txtDomain.setVisibility(View.GONE);

        txtPassword.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        txtServer.setImeOptions(EditorInfo.IME_ACTION_DONE);
        txtServer.setOnEditorActionListener(doneEditorListener);
        footerText.setVisibility(View.INVISIBLE);
    }

    /**
     * Cloud mode hides the server field, which makes the password field last and Done there
     * submit; the sign-up footer is visible only in this mode.
     */
    private void setCloudViews() {
        this.isCloud = true;
        txtFirstName.setVisibility(View.GONE);
        txtLastName.setVisibility(View.GONE);
        txtEmail.setVisibility(View.VISIBLE);
        txtPassword.setVisibility(View.VISIBLE);
        txtServer.setVisibility(View.GONE);
        txtCompany.setVisibility(View.GONE);
        txtDomain.setVisibility(View.GONE);
        txtPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        txtPassword.setOnEditorActionListener(doneEditorListener);
        footerText.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the form from the incoming profile, hides the mode toggle and shows the delete button;
     * the server field, holding the complete server URL, appears only for non-cloud profiles.
     */
    private void setEditViews() {
        lblTitle.setText(editTitle);
        loginSegmentedControl.setVisibility(View.INVISIBLE);
        txtProfileName.setVisibility(View.VISIBLE);
        txtProfileName.setText(profile.getProfileName());
        txtFirstName.setVisibility(View.GONE);
        txtLastName.setVisibility(View.GONE);
        txtEmail.setVisibility(View.VISIBLE);
        txtEmail.setText(profile.getUsername());
        txtPassword.setVisibility(View.VISIBLE);
        txtPassword.setText(profile.getPassword());
        if (profile.isCloudType()) {
            txtServer.setVisibility(View.GONE);
            txtPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            txtServer.setVisibility(View.VISIBLE);
            txtServer.setText(profile.getCompleteServerUrl(this));
            txtServer.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        txtCompany.setVisibility(View.GONE);
        txtDomain.setVisibility(View.GONE);
        footerText.setVisibility(View.INVISIBLE);
        btnLogin.setText(editButtonText);
        btnDelete.setVisibility(View.VISIBLE);
    }

    /**
     * A profile with a uuid becomes the cached user while PNService unregisters its push
     * publisher. After a successful delete, remaining profiles lead to a toast, finish and
     * selection of the first profile, while an empty list opens Welcome in a fresh task. A failed
     * delete does nothing visible.
     */
    private void removeCurrentProfile() {
        Persistence persistence = new Persistence(getApplicationContext());
        String uuid = profile.getUuid();
        if (uuid != null) {
            Cache.setCurrentUser(profile);
            PNService pnService = new PNService(getApplicationContext());
            pnService.disacknowledgePublisher(getApplicationContext(), uuid);
        }
        if (persistence.deleteProfileInDB(this.profile.getId())) {
            Cache.setCurrentUser(null);
            if (persistence.getAllProfilesToArray().size() > 0) {
                this.setResult(RESULT_OK);
                showToastAndFinish(profileWasDeletedText);
                // finish() only schedules the close, so this still runs and marks the first
                // remaining profile as selected.
                selectTheFirstProfile();
            } else {
                Intent i = new Intent(this, Welcome.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }
    }

    /**
     * Rebuilds the first row of the profile table into a ProfileUser and saves it back with
     * selected set; the cursor is closed whether or not it had rows.
     */
    private void selectTheFirstProfile() {
        Persistence persistence = new Persistence(getApplicationContext());
        Cursor cursor = persistence.getAllProfilesInDB();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String name = cursor.getString(cursor.getColumnIndex("account_name"));
            String server = cursor.getString(cursor.getColumnIndex("account_server"));
            String username = cursor.getString(cursor.getColumnIndex("account_username"));
            String password = cursor.getString(cursor.getColumnIndex("account_password"));
            int port = cursor.getInt(cursor.getColumnIndex("account_port"));
            boolean isssl = cursor.getInt(cursor.getColumnIndex("account_isssl")) == 1;
            boolean isselected = cursor
                    .getInt(cursor.getColumnIndex("account_isselected")) == 1;
            boolean useportbydefault = cursor.getInt(cursor
                    .getColumnIndex("account_useportbydefault")) == 1;
            String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            String username_community = cursor
                    .getString(cursor.getColumnIndex("account_community_username"));
            String password_community = cursor
                    .getString(cursor.getColumnIndex("account_community_password"));
            boolean isQuickTicketOn = cursor.getInt(cursor
                    .getColumnIndex("account_is_quick_ticket_on")) == 1;
            int type = cursor.getInt(cursor.getColumnIndex("account_user_type"));
            String aaaCookies = cursor.getString(cursor.getColumnIndex("account_aaa_cookies"));
            ProfileUser profileUser = new ProfileUser(id, name, server, username, password, port, isssl,
                    isselected, useportbydefault, username_community, password_community,
                    isQuickTicketOn, type, aaaCookies);
            profileUser.setUuid(uuid);
            profileUser.setSelected(true);
            persistence.updateProfileInDB(profileUser);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * After a failed attempt the profile takes the id of the last inserted row and overwrites it;
     * otherwise a negative id marks an unstored profile to insert, and any other id is updated in
     * place.
     */
    private void insertUpdateProfile() {
        Persistence persistence = new Persistence(getApplicationContext());
        if (this.isFromLoginFail) {
            this.profile.setId(persistence.getLastProfileInserted().getId());
            persistence.updateProfileInDB(this.profile);
        } else if (profile.getId() < 0) {
            persistence.insertProfileInDB(profile);
        } else {
            persistence.updateProfileInDB(profile);
        }
    }

    /**
     * Treats the last profile from Persistence as the one just saved and makes it the cached and
     * logged-in user. It then stores role and server version, opens the main menu in a cleared
     * task and fetches the user record by email.
     */
    private void handleSuccessResponseForGetUserRole(UserRole userRole) {
        Persistence persistence = new Persistence(getApplicationContext());
        ArrayList<ProfileUser> wdList = persistence.getAllProfilesToArray();
        final ProfileUser profileSaved = wdList.get(wdList.size() - 1);
        Cache.setCurrentUser(profileSaved);
        if (profileSaved != null) {
            persistence.storeLoggedInUser(true);
            persistence.storeLoggedInUserId(profileSaved.getId());
        }
        persistence.setRoleUserinPreferences(userRole.getRole());
        persistence.setServerVersionPreferences(userRole.getVersion());
        Intent i = new Intent(this, ActionDrawerListMenu.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        Server.getInstance().setServerVersion(userRole.getVersion());
        if (profileSaved != null) {
            executeRequestCallForGetUserByEmail(profileSaved.getUsername());
        }
    }

    private void handleFailureResponseForGetUserRole(ServiceException e) {
        dismissLoading();
        this.isFromLoginFail = true;
        // The inherited cancel listener is set before the error dialog so closing it only
        // dismisses it.
        listenerAlertCancel = listenerLoginFails;
        showDialogError(e);
    }

    /**
     * With several users, the one whose email equals the cached username ignoring case is picked,
     * falling back to the first. The logged profile gets that user's id and avatar path, keeping
     * the old path when the new one is null, and is saved.
     */
    private void handleSuccessResponseForGetUserByEmail(ArrayList<User> users) {
        dismissLoading();
        if (users.size() > 0) {
            ProfileUser user = Cache.getCurrentUser();
            if (user != null) {
                User userForProfileLogged;
                userForProfileLogged = users.get(0);
                if (users.size() > 1) {
                    for (User userMatch : users) {
                        if (user.getUsername().equalsIgnoreCase(userMatch.getEmail())) {
                            userForProfileLogged = userMatch;
                            break;
                        }
                    }
                }
                Persistence persistence = new Persistence(getApplicationContext());
                // This local profile is the one Persistence reports as logged in, and it hides the
                // field of the same name.
                ProfileUser profile = persistence.getUserLogged();
                if (profile != null) {
                    profile.setUserId(userForProfileLogged.getId());
                    if (userForProfileLogged.getAvatarPath() != null) {
                        profile.setUserAvatarPath(userForProfileLogged.getAvatarPath());
                    }
                    persistence.updateProfileInDB(profile);
                    // Cloud avatar paths are used as they are; others are appended to the
                    // profile's complete server URL.
                    String avatarUrl = profile.getType() == ProfileUser.cloudType
                            ? profile.getUserAvatarPath()
                            : profile.getCompleteServerUrl(getApplicationContext()) + profile.getUserAvatarPath();
                    // The avatar loads into a SpiceTarget keyed by the profile id, with the
                    // community account icon on error.
                    SpicePicasso.picasso(getApplicationContext())
                            .load(StringUtilities.getValidUrl(avatarUrl))
                            .error(communityAccountIconDrawable)
                            .into(new SpiceTarget(String.valueOf(profile.getId()), this));
                }
                // Reached only when at least one user came back and a cached user exists.
                finish();
            }
        }
    }

    /**
     * A failed lookup only restores the form; the main menu has already been started.
     */
    private void handleFailureResponseForGetUserByEmail(ServiceException e) {
        dismissLoading();
    }
}
