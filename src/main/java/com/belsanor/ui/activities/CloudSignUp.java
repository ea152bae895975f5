/*
 * Runs a two-step cloud help desk registration: first a company and domain form, then an
 * admin-credentials form, with isCheckingCompanyDomain marking the current step. The login button
 * validates the visible step. Step one calls verifyCompanyDomain, which either switches to step
 * two when opened from sign-up or goes straight to createCloudAccount with the profile's stored
 * username and password. Step two first shows a GDPR dialog and creates the account only when that
 * dialog is dismissed. On success the profile is stored and marked as the logged-in user, and
 * ProfilesActivity starts as a new task.
 */
package com.belsanor.ui.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindInt;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.belsanor.Constants;
import com.belsanor.R;
import com.belsanor.cache.Cache;
import com.belsanor.db.Persistence;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.librariesModified.SpicePicasso.SpicePicasso;
import com.belsanor.librariesModified.SpicePicasso.SpiceTarget;
import com.belsanor.models.CreateCloudResponse;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.Server;
import com.belsanor.models.errors.ResponseError;
import com.belsanor.services.LoginService;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.ui.fragments.GdprFragment;
import com.belsanor.utilities.StringUtilities;

import icepick.Icepick;
import icepick.State;

import java.util.ArrayList;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

public class CloudSignUp extends BaseActivity {

    /**
     * Server version written to preferences and to the Server singleton after an account is
     * created.
     */
    private static final String kServerVersion = "7.4";
    /**
     * Matches one character that is not a letter, digit or hyphen; used both to strip such
     * characters when copying the company into the domain and to reject a typed domain that
     * contains any.
     */
    private static final String kDomainValidationRegex  = "[^a-zA-Z0-9-]";
    /**
     * Intent extra keys read in onCreate for the profile and the prefilled first and last names.
     */
    public  static final String kPARAM_PROFILE          = "profile";
    public  static final String kPARAM_FIRST_NAME       = "first_name";
    public  static final String kPARAM_LAST_NAME        = "last_name";

    @BindView(R.id.txtLoginDomain)      EditText txtDomain;
    @BindView(R.id.txtLoginDomainAll)   View     txtDomainAll;
    @BindView(R.id.txtLoginCompany)     EditText txtCompany;
    @BindView(R.id.txtLoginFirstName)   EditText txtFirstName;
    @BindView(R.id.txtLoginLastName)    EditText txtLastName;
    @BindView(R.id.txtLoginEmail)       EditText txtEmail;
    @BindView(R.id.txtLoginDomainError) TextView txtDomainError;
    @BindView(R.id.txtLoginPassword)    EditText txtPassword;
    @BindView(R.id.txtLoginServer)      EditText txtServer;
    @BindView(R.id.btnLogin)            Button btnLogin;

    @BindView(R.id.loginContainer)       View loginContainer;
    @BindView(R.id.loading_message)       View loadingMessage;
    @BindView(R.id.showing_loading_text) View loadingText;
    @BindView(R.id.loginFooter)          View loginFooter;
    @BindView(R.id.loginFooterText)      TextView footerText;
    @BindView(R.id.loginToggle)          RadioGroup loginSegmentedControl;
    @BindView(R.id.loginTitle)           TextView lblTitle;
    @BindView(R.id.loginFormTopText)     TextView txtFormTopText;

    @BindString(R.string.msg_empty_domain)       String msgEmptyDomain;
    @BindString(R.string.msg_empty_company)      String msgEmptyCompany;
    @BindString(R.string.msg_empty_first_name)   String msgEmptyFirstName;
    @BindString(R.string.msg_empty_last_name)    String msgEmptyLastName;
    @BindString(R.string.msg_invalid_email)      String msgInvalidEmail;
    @BindString(R.string.msg_invalid_password)   String msgInvalidPassword;
    @BindString(R.string.title_error)            String titleErrorText;
    @BindString(R.string.next_button_text)       String nextButtonText;
    @BindString(R.string.company_title_text)     String companyTitle;
    @BindString(R.string.create_admin_credentials) String createAdminCredentialsTitle;
    @BindString(R.string.create_domain_title)    String createDomainTitle;
    @BindString(R.string.launch_helpdesk_button) String launchHelpDeskButtonText;
    @BindString(R.string.community_disclaimer_text) String communityDisclaimerText;
    @BindString(R.string.domain_characters_error) String domainCharactersError;
    @BindString(R.string.domain_short_error)     String domainLengthError;
    @BindString(R.string.domain_hyphen_error)    String domainHyphenError;
    @BindString(R.string.domain_access_text)     String domainAccessText;

    @BindColor(R.color.blue_button_welcome)       int blueColorText;
    @BindColor(R.color.gray)                      int grayColorText;

    @BindInt(R.integer.domain_max_length) int domainMaxLength;

    @BindDrawable(R.drawable.community_account_icon) Drawable communityAccountIconDrawable;

    @State int                  devModeClicks;
    @State ProfileUser          profileUser;
    @State String               company;
    @State String               domain;
    @State String               firstName;
    @State String               lastName;
    @State String               email;
    @State String               password;
    @State boolean              isFromSignUp;
    @State boolean              isCheckingCompanyDomain;

    /**
     * Kept so onDestroy can stop the last request; the verify request replaces it and the create
     * request reuses it.
     */
    private LoginService    loginService;
    private OrientationEventListener orientationListener;
    /**
     * Not saved across recreation, so after a rotation it is false and onResume skips the page
     * view until openBrowser sets it again.
     */
    private boolean         shouldSendGA;
    /**
     * True while the domain should mirror the sanitized company name; the domain watcher clears it
     * once the user types a domain that differs.
     */
    private boolean         copyCompanyInDomain;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.helpdesk_login);
        ButterKnife.bind(this);
        // Restores the @State fields before the null check below; on a fresh start they are then
        // filled from the intent instead.
        Icepick.restoreInstanceState(this, savedInstanceState);

        // Reset on every creation, so after recreation company edits copy into the domain again
        // until a domain edit differs.
        copyCompanyInDomain = true;

        if (savedInstanceState == null) {
            shouldSendGA = true;
            devModeClicks = 0;
            isCheckingCompanyDomain = true;
            // The profile, the sign-up flag and the names come from the launching intent only on
            // first creation; restored values are used otherwise.
            profileUser = getIntent().getParcelableExtra(kPARAM_PROFILE);
            isFromSignUp = getIntent().getBooleanExtra("isFromSignUp", false);
            firstName = getIntent().getStringExtra(kPARAM_FIRST_NAME);
            lastName = getIntent().getStringExtra(kPARAM_LAST_NAME);

            // Without a profile extra, a new cloud-type profile is created; its id later decides
            // whether it is inserted.
            if (profileUser == null) {
                profileUser = new ProfileUser();
                profileUser.setType(ProfileUser.cloudType);
            }

            // Any orientation callback clears shouldSendGA, so later onResume calls, such as after
            // a rotation, skip the page view.
            orientationListener = new OrientationEventListener(this,
                    SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    shouldSendGA = false;
                }
            };

            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            } else {
                orientationListener.disable();
            }
        }

        // Rebuilds the form for whichever step was active, which after recreation is the restored
        // step.
        if (isCheckingCompanyDomain) {
            setViewsForCompanyAndDomain();
        } else {
            setViewsForAdminCredentials();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The tracked page follows the current step: createDomain for step one, createCredentials
        // for step two.
        if (shouldSendGA) {
            if (isCheckingCompanyDomain) {
                AnalyticsUtils.trackPageView((AnalyticsApplication) getApplication(), "/cloudRegister/createDomain");
            } else {
                AnalyticsUtils.trackPageView((AnalyticsApplication) getApplication(), "/cloudRegister/createCredentials");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Icepick writes the @State fields into outState alongside the superclass's view state.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the last service request and the orientation listener when the screen goes away.
        if (loginService != null) {
            loginService.cancel();
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen only from step one; from step two it clears the credential fields
        // and returns to the company and domain form.
        if (isCheckingCompanyDomain) {
            super.onBackPressed();
        } else {
            clearAdminCredentials();
            setViewsForCompanyAndDomain();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has restored the fields, so the click count starts from zero after
        // recreation even though it is saved.
        devModeClicks = 0;
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Executes the request to verify Company and Domain.
     */
    private void executeRequestToVerifyCompanyDomain() {
        showLoading();
        // Copies the fields into the @State values that the create request later sends.
        domain = txtDomain.getText().toString();
        company = txtCompany.getText().toString();

        loginService = new LoginService();
        loginService.verifyCompanyDomain(this, new BaseCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody response) {
                //The default email and password will use the profile parceled
                //from the sign up activity
                password = profileUser.getPassword();
                email = profileUser.getUsername();

                // When opened from sign-up, the user still has to enter admin credentials, so step
                // two is shown. Otherwise the account is created at once with the profile's
                // username and password and the names from the intent.
                if (isCheckingCompanyDomain && isFromSignUp) {
                    dismissLoading();
                    AnalyticsUtils.trackPageView((AnalyticsApplication) getApplication(), "/cloudRegister/createCredentials");
                    setViewsForAdminCredentials();
                } else if (isCheckingCompanyDomain) {
                    executeRequestToCreateCloudAccount();
                }
            }

            @Override
            public void onFailure(ServiceException e) {
                dismissLoading();
                // A failure carrying a server error shows that error's message; any other failure
                // goes to the generic error dialog.
                ResponseError responseError = e.getResponseError();
                if (responseError != null) {
                    showAlertMessage(titleErrorText, responseError.getErrorMessage());
                } else {
                    showDialogError(e);
                }
            }
        }, domain, company);
    }

    /**
     * Executes the request to create a cloud account.
     */
    private void executeRequestToCreateCloudAccount() {
        showLoading();

        BaseCallback callback = new BaseCallback<CreateCloudResponse>() {
            @Override
            public void onSuccess(CreateCloudResponse response) {
                AnalyticsUtils.trackEvent((AnalyticsApplication) getApplication(), "cloud", "register");
                // Read before insertProfile, which inserts only profiles with a negative id, so it
                // records whether this call stores a new row.
                boolean isNewProfile = profileUser.getId() < 0;
                insertProfile();

                Persistence persistence = new Persistence(getApplicationContext());
                ArrayList<ProfileUser> profiles = persistence.getAllProfilesToArray();
                // A profile inserted by insertProfile is taken to be the last one in the list; an
                // already stored profile is used as is. For a new profile this throws if the list
                // is empty.
                ProfileUser profile = isNewProfile ? profiles.get(profiles.size() - 1) : profileUser;
                // The chosen profile becomes the current user; the logged-in flag and id are
                // stored only when it is non-null.
                Cache.setCurrentUser(profile);

                if (profile != null) {
                    persistence.storeLoggedInUser(true);
                    persistence.storeLoggedInUserId(profile.getId());
                }
                // The owner's role from the response and the fixed server version are saved to
                // preferences.
                persistence.setRoleUserinPreferences(response.getOwner().getRole());
                persistence.setServerVersionPreferences(kServerVersion);
                Persistence profilePersistence = new Persistence(getApplicationContext());

                // Copies the stored profile's id and avatar path onto profileUser before
                // updateProfileInDB writes it back.
                if (profileUser != null) {
                    if (profile != null) {
                        profileUser.setUserId(String.valueOf(profile.getId()));
                        profileUser.setUserAvatarPath(profile.getUserAvatarPath());
                    }
                    profilePersistence.updateProfileInDB(profileUser);
                    String avatarPath = profileUser.getUserAvatarPath();

                    // An avatar is fetched only for a non-empty path; if loading fails the
                    // community account icon is used, and the result goes to a SpiceTarget named
                    // by the profile id.
                    if (avatarPath != null && !avatarPath.isEmpty()) {
                        SpicePicasso
                                .picasso(getApplicationContext())
                                .load(StringUtilities.getValidUrl(avatarPath))
                                .error(communityAccountIconDrawable)
                                .into(new SpiceTarget(String.valueOf(profileUser.getId()),
                                        CloudSignUp.this));
                    }

                }

                Intent intent = new Intent(CloudSignUp.this, ProfilesActivity.class);
                // CLEAR_TASK together with NEW_TASK removes this screen and the rest of the back
                // stack, so ProfilesActivity becomes the task root and Back cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("IS_FROM_CLOUD_SIGN_UP", true);
                startActivity(intent);

                Server.getInstance().setServerVersion(CloudSignUp.kServerVersion);
            }

            @Override
            public void onFailure(ServiceException e) {
                dismissLoading();
                ResponseError responseError = e.getResponseError();
                if (responseError != null) {
                    showAlertMessage(titleErrorText, responseError.getErrorMessage());
                } else {
                    showDialogError(e);
                }
            }
        };

        // Reuses the service left by the verify request so onDestroy stops whichever request is
        // current; after recreation the field starts out null and a new service is made.
        if (loginService == null) {
            loginService = new LoginService();
        }
        loginService.createCloudAccount(this, callback,
                domain, company, firstName,
                lastName, password, email);
    }

    /**
     * Sets views for company and domain.
     */
    private void setViewsForCompanyAndDomain() {
        // Sets the step flag itself, so callers such as onBackPressed only need to call this
        // method.
        isCheckingCompanyDomain = true;

        footerText.setVisibility(View.GONE);

        lblTitle.setText(createDomainTitle);
        loginSegmentedControl.setVisibility(View.INVISIBLE);

        txtFormTopText.setText(companyTitle);
        txtFormTopText.setVisibility(View.VISIBLE);

        txtFirstName.setVisibility(View.GONE);
        txtLastName.setVisibility(View.GONE);
        txtEmail.setVisibility(View.GONE);
        txtPassword.setVisibility(View.GONE);

        txtServer.setVisibility(View.GONE);
        txtCompany.setVisibility(View.VISIBLE);
        txtDomainAll.setVisibility(View.VISIBLE);
        // On this step, the Done key on the domain field submits through doneEditorListener.
        txtDomain.setImeOptions(EditorInfo.IME_ACTION_DONE);
        txtDomain.setOnEditorActionListener(doneEditorListener);

        txtCompany.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // don't care
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // don't care
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: company "Acme Co.!" becomes domain "acmeco", because the space, dot and
                // exclamation mark are stripped and the letters are lowercased.
                if (copyCompanyInDomain) {
                    String finalValue = s.toString().replaceAll(kDomainValidationRegex, "").toLowerCase();
                    // setText fires the domain watcher below, which finds the domain equal to the
                    // sanitized company and so keeps copying on.
                    txtDomain.setText(finalValue);

                    // The error line shows only at exactly domainMaxLength characters; its text is
                    // not set here.
                    if (txtDomain.getText().toString().length() == domainMaxLength) {
                        txtDomainError.setVisibility(View.VISIBLE);
                    } else {
                        txtDomainError.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        txtDomain.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // don't care
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // don't care
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == domainMaxLength) {
                    txtDomainError.setVisibility(View.VISIBLE);
                } else {
                    txtDomainError.setVisibility(View.INVISIBLE);
                }

                final String domainValue = txtDomain.getText().toString();
                final String companyValue = txtCompany.getText().toString();

                // Copying stays on while the domain is empty or still equals the sanitized
                // company. For example, company "Acme" with domain "acme2" turns it off, and
                // clearing the domain turns it back on.
                copyCompanyInDomain = domainValue.length() == 0
                        || domainValue.equals(companyValue.replaceAll(kDomainValidationRegex, "").toLowerCase());
            }
        });

    }

    /**
     * Sets views for admin credentials.
     */
    private void setViewsForAdminCredentials() {
        // Called from verify success when the screen was opened from sign-up, and from onCreate
        // when step two was restored.
        isCheckingCompanyDomain = false;

        footerText.setVisibility(View.GONE);

        lblTitle.setText(createAdminCredentialsTitle);
        loginSegmentedControl.setVisibility(View.INVISIBLE);

        txtFormTopText.setText(domainAccessText);
        txtFormTopText.setVisibility(View.VISIBLE);

        txtFirstName.setVisibility(View.VISIBLE);
        txtLastName.setVisibility(View.VISIBLE);
        txtEmail.setVisibility(View.VISIBLE);
        txtPassword.setVisibility(View.VISIBLE);

        txtServer.setVisibility(View.GONE);
        txtCompany.setVisibility(View.GONE);
        txtDomainAll.setVisibility(View.GONE);
        // On this step, Done on the password field submits instead.
        txtPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        txtPassword.setOnEditorActionListener(doneEditorListener);

        btnLogin.setText(launchHelpDeskButtonText);
    }

    /**
     * Done editor listener.
     */
    private TextView.OnEditorActionListener doneEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done calls loginPressed with a null view, which loginPressed never reads; returning
            // false lets the editor carry on with its default Done handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                loginPressed(null);
            }
            return false;
        }
    };

    /**
     * Clear admin credentials.
     */
    private void clearAdminCredentials() {
        // Clears only the text fields; the firstName, lastName, email and password fields keep
        // their last values.
        txtFormTopText.setText("");
        txtFirstName.setText("");
        txtLastName.setText("");
        txtEmail.setText("");
        txtPassword.setText("");
    }

    /**
     * Open browser.
     *
     * @param url     The url to open.
     */
    private void openBrowser(String url) {
        // Opens the page only when checkInternetFailureMsg returns true; shouldSendGA is set so
        // the page view is tracked again on return.
        if (BrowserActivity.checkInternetFailureMsg(this.getApplicationContext())) {
            shouldSendGA = true;
            Intent browserIntent = new Intent(CloudSignUp.this, BrowserActivity.class);
            browserIntent.putExtra("url_param", url);
            browserIntent.putExtra("Community", false);
            startActivity(browserIntent);
        }
    }

    /**
     * Validate company domain fields.
     *
     * @return True if passed, false otherwise.
     */
    private boolean validateCompanyDomainFields() {
        if (txtCompany.getText().toString().trim().equals("")) {
            showAlertMessage(titleErrorText, msgEmptyCompany);
            return false;
        }

        // Shadows the domain field; the validated text is stored only later, in
        // executeRequestToVerifyCompanyDomain.
        String domain = txtDomain.getText().toString();
        if (domain.trim().equals("")) {
            showAlertMessage(titleErrorText, msgEmptyDomain);
            return false;
        }

        // Compile regex pattern
        Pattern regex = Pattern.compile(kDomainValidationRegex);
        // Checks run in order and stop at the first failure: "ab" fails on length, "ab_c" on
        // characters and "-abc" on hyphens. Length counts untrimmed characters.
        if (domain.length() < 3) {
            showAlertMessage(titleErrorText, domainLengthError);
            return false;
        }

        // Check for pattern
        if (domain.matches(".*"+regex+".*")) {
            showAlertMessage(titleErrorText, domainCharactersError);
            return false;
        }

        if (domain.startsWith("-") || domain.endsWith("-")) {
            showAlertMessage(titleErrorText, domainHyphenError);
            return false;
        }

        return true;
    }

    /**
     * Validates admin credentials.
     *
     * @return True if passed, false otherwise.
     */
    private boolean validateAdminCredentials() {
        if (txtFirstName.getText().toString().trim().equals("")) {
            showAlertMessage(titleErrorText, msgEmptyFirstName);
            return false;
        }

        if (txtLastName.getText().toString().trim().equals("")) {
            showAlertMessage(titleErrorText, msgEmptyLastName);
            return false;
        }

        // The email is trimmed before it is matched against Constants.EMAIL_ADDRESS_PATTERN; the
        // password only has to be non-blank.
        if (txtEmail.getText().toString().trim().equals("") ||
                !Constants.EMAIL_ADDRESS_PATTERN.matcher(txtEmail.getText().toString().trim()).matches()) {
            showAlertMessage(titleErrorText, msgInvalidEmail);
            return false;
        }

        if (txtPassword.getText().toString().trim().equals("")) {
            showAlertMessage(titleErrorText, msgInvalidPassword);
            return false;
        }

        return true;
    }

    /**
     * Show loading.
     */
    private void showLoading() {
        // Hides the form and footer behind the loading text until dismissLoading runs or the next
        // screen replaces this one.
        loginContainer.setVisibility(View.GONE);
        loginFooter.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        loadingMessage.setVisibility(View.GONE);
    }

    /**
     * Dismiss loading.
     */
    private void dismissLoading() {
        // Does nothing when the container view is null.
        if (loginContainer != null) {
            loginContainer.setVisibility(View.VISIBLE);
            loginFooter.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.GONE);
        }
    }

    /**
     * Insert profile.
     */
    private void insertProfile() {
        // From sign-up, the profile takes the company in its name, e.g. "Cloud Help Desk: Acme",
        // plus the entered email and password; otherwise its stored values are kept.
        if (isFromSignUp) {
            profileUser.setProfileName("Cloud Help Desk: " + company);
            profileUser.setUsername(email);
            profileUser.setPassword(password);
        }

        Persistence persistence = new Persistence(getApplicationContext());
        // A negative id is treated as not yet stored, so an existing profile is not inserted
        // twice.
        if (profileUser.getId() < 0) {
            persistence.insertProfileInDB(profileUser);
        }
    }

    /**
     * Logs in.
     *
     * @param v The triggered view.
     */
    @OnClick(R.id.btnLogin) public void loginPressed (View v) {
        // The profile is cached as current before validation, so it is set even when validation
        // fails.
        Cache.setCurrentUser(profileUser);

        // Validation runs only for the visible step, and each validator shows its own alert on
        // failure.
        if (isCheckingCompanyDomain && validateCompanyDomainFields()) {
            executeRequestToVerifyCompanyDomain();
        } else if (!isCheckingCompanyDomain && validateAdminCredentials()) {

            GdprFragment fragment = new GdprFragment();
            // Credentials are read from the fields only once the GDPR dialog is dismissed; the
            // account is then created with the domain and company kept from step one.
            fragment.setOnDismissListener(() -> {
                firstName = txtFirstName.getText().toString();
                lastName = txtLastName.getText().toString();
                email = txtEmail.getText().toString();
                password = txtPassword.getText().toString();
                executeRequestToCreateCloudAccount();
            });
            fragment.show(getSupportFragmentManager(), "GDPR");
        }
    }

    /**
     * Handles clicks on the title; does nothing.
     *
     * @param v The view.
     */
    @Optional
    @OnClick(R.id.loginTitle) public void onDevModeClick(View v) {
    }
}
