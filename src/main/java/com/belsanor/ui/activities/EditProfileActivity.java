/*
 * Lets the user create or edit a connection profile (name, server, port, SSL, username, password),
 * or enter community credentials for a temporary community profile, then stores, updates or
 * deletes it through Persistence. onCreate reads the profile and type extras and picks a layout,
 * and displaySettings then chooses new, edit or temporary-community mode and fills the fields. The
 * save button and the password field's Done action both reach save(), which sends the work to
 * communityLogin or saveProfile; their validators copy the field text into the shared profile
 * field before it is persisted. Deletion goes through a confirmation dialog, then
 * removeCurrentProfile and selectTheFirstProfile. The editing and keyboardVisible flags decide
 * when the people_bg background is shown or hidden.
 */
package com.belsanor.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belsanor.Constants;
import com.belsanor.R;
import com.belsanor.cache.Cache;
import com.belsanor.db.Persistence;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.models.ProfileUser;
import com.belsanor.services.PNService;
import com.belsanor.ui.layout.SpecialLayout;
import com.belsanor.utilities.StringUtilities;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class EditProfileActivity extends BaseActivity {
    /**
     * Key used both for the incoming intent extra and for the copy written to the saved-state
     * bundle.
     */
    public static final String PARAM_PROFILE = "profile";
    /**
     * Number of taps on the dev-mode view before DevMode opens; the counter is reset in onCreate
     * and onRestoreInstanceState.
     */
    private static final int DEV_MODE_NUM_CLICKS = 10;
    /**
     * Bound by ButterKnife in onCreate; most uses check it for null first.
     */
    @BindView(R.id.lbl_body_password)
    EditText password;
    @BindView(R.id.lbl_body_username)
    EditText username;

    /**
     * Null on arrival means a new profile; displaySettings then replaces it with a fresh
     * ProfileUser or the saved-state copy. The validators and the SSL listener change it in place
     * before it is persisted.
     */
    private ProfileUser profile;
    private ImageButton btnSave;
    /**
     * editing becomes true only for an existing, non-temporary profile. isFromWelcome is read from
     * the intent only on first creation, so a recreated instance keeps the default false.
     */
    private boolean editing, isFromWelcome;
    /**
     * True only for the community layout with the isTemporary extra set; it makes save() go to
     * communityLogin and displaySettings treat the screen as new.
     */
    private boolean tempCommunityProfile;
    private int devModeClicks;
    /**
     * Updated by the keyboard visibility listener, which is registered only for the normal profile
     * layout.
     */
    private boolean keyboardVisible;
    private PNService mPushService;
    /**
     * Set when an existing profile is opened or a new one is restored from saved state;
     * deleteProfile shows its dialog only when this is true.
     */
    private boolean profileAsociated = false;

    /**
     * Saves on the IME Done action. Returning false leaves the event unconsumed, so the editor's
     * default Done handling still runs. Unlike the save button, this path does not disable
     * btnSave.
     */
    private TextView.OnEditorActionListener doneEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                save();
            }

            return false;
        }
    };

    private SpecialLayout.OnSoftKeyboardListener keyboardListener = new SpecialLayout.OnSoftKeyboardListener() {

        @Override
        public void onShown() {
            findViewById(R.id.people_bg).setVisibility(View.GONE);
        }

        @Override
        public void onHidden() {
            findViewById(R.id.people_bg).setVisibility(View.VISIBLE);
        }
    };

    private View.OnClickListener onCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cancel();
        }
    };
    /**
     * Disables the button before saving so repeated taps are ignored. saveProfile always
     * re-enables it, and communityLogin re-enables it only when validation fails.
     */
    private View.OnClickListener onSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            btnSave.setEnabled(false);
            save();
        }
    };

    /**
     * Shared dismiss handler for the delete dialog's No button and the OK button of the error
     * alerts.
     */
    DialogInterface.OnClickListener listenerNegativeButton = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.cancel();
        }
    };

    /**
     * Closes the confirmation dialog first, then deletes the profile.
     */
    DialogInterface.OnClickListener listenerPositiveButton = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.cancel();
            removeCurrentProfile();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dev-mode counter is reset before super.onCreate, which can trigger state
        // restoration.
        devModeClicks = 0;
        super.onCreate(savedInstanceState);
        mPushService = new PNService(getApplicationContext());

        // A null extra marks a new profile; typeProfile chooses the layout below.
        profile = getIntent().getParcelableExtra(PARAM_PROFILE);
        String typeProfile = getIntent().getStringExtra("typeProfile");

        if (savedInstanceState == null) {
            isFromWelcome = getIntent().getBooleanExtra("isFromWelcome", false);
        }

        // Example: a missing profile extra records the page view "/profile/new/desktop", and any
        // passed profile records "/profile/edit".
        final String page = profile == null ? "/profile/new/desktop" : "/profile/edit";
        AnalyticsUtils.trackPageView((AnalyticsApplication) getApplication(), page);

        // "community" and "cloud" share the community layout; "cloud" forces tempCommunityProfile
        // to false, so its save goes to saveProfile. Any other value, including null, uses the
        // normal credentials layout.
        if (typeProfile != null && typeProfile.equals("community")) {
            setContentView(R.layout.edit_community_profile);
            tempCommunityProfile = getIntent().getBooleanExtra("isTemporary", false);
        } else {
            if (typeProfile != null && typeProfile.equals("cloud")) {
                setContentView(R.layout.edit_community_profile);
                tempCommunityProfile = false;
            } else {
                //normal profile flow
                setContentView(R.layout.credentials_manager_detail);
                KeyboardVisibilityEvent.setEventListener(this, new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        keyboardVisible = isOpen;
                        checkKeyboardVisibility(isOpen);
                    }
                });
            }
        }

        // Binding and displaySettings must run after setContentView, because they look up the
        // toolbar, buttons and fields of the layout just inflated.
        ButterKnife.bind(this);
        displaySettings(savedInstanceState);

        // The background is hidden on phones in landscape; the isTablet resource distinguishes
        // tablets, which keep it.
        LinearLayout background = (LinearLayout) findViewById(R.id.people_bg);

        if (background != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                    !getResources().getBoolean(R.bool.isTablet)) {
                background.setVisibility(View.GONE);
            }
        }

        // Done on the password field saves, while the username field's IME action moves focus to
        // the next field.
        if (password != null) {
            password.setOnEditorActionListener(doneEditorListener);
        }
        if (username != null)
            username.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        devModeClicks = 0;
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // On recreation, onCreate reads the intent extra again. For a new profile that extra is
        // null, so displaySettings reads this saved copy; for an edited profile the intent copy is
        // used.
        outState.putParcelable(PARAM_PROFILE, profile);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, cancel() opens Welcome or ProfilesActivity explicitly.
        super.onBackPressed();
        cancel();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LinearLayout background = (LinearLayout) findViewById(R.id.people_bg);
        // Only for screens that are not editing an existing profile. Landscape on a phone hides
        // the background. Portrait shows it again only while the keyboard is closed. Any other
        // case leaves it as it is.
        if (!editing && background != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                    !getResources().getBoolean(R.bool.isTablet)) {
                background.setVisibility(View.GONE);
            } else if (!keyboardVisible && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                background.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Called on each keyboard open or close. Opening the keyboard hides a visible background only
     * in phone landscape, and closing it restores a hidden background only in portrait.
     */
    private void checkKeyboardVisibility(boolean isOpen) {
        LinearLayout background = (LinearLayout) findViewById(R.id.people_bg);
        if (!editing && background != null) {
            if (isOpen) {
                if (background.getVisibility() == View.VISIBLE &&
                        getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                        !getResources().getBoolean(R.bool.isTablet)) {
                    background.setVisibility(View.GONE);
                }
            } else if (background.getVisibility() != View.VISIBLE &&
                    getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                background.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Checks fields in this order: server, port, username, password. It returns false at the first
     * failure after showing an alert. Values set before that failure, such as the profile name and
     * a valid server, stay on the profile. Returns true only when every check passes.
     */
    private Boolean isProfileCreated() {
        EditText profileName = (EditText) findViewById(R.id.lbl_body_profile_name);
        EditText server = (EditText) findViewById(R.id.lbl_body_server);
        EditText port = (EditText) findViewById(R.id.lbl_body_port);

        profile.setProfileName(profileName.getText().toString().trim());
        profile.setSelected(true);
        //normalise the current server first
        profile.setServer(profile.getServer(getApplicationContext()).toLowerCase());
        // A valid server entry replaces the lowercased stored server; without a server field the
        // normalised value is kept.
        if (server != null) {
            if (!StringUtilities.is_valid_server(server.getText().toString().trim())) {
                showAlertMessageCredenTials(getString(R.string.title_error), getString(R.string.msg_invalid_server));
                return false;
            } else {
                profile.setServer(server.getText().toString().trim());
            }
        }
        if (port != null) {
            // Example: "8443" is stored and marked user-set. "abc" is rejected with an alert. An
            // empty field clears the user-set flag and picks 443 when SSL is on, otherwise 80.
            if (StringUtilities.is_valid_port(port.getText().toString().trim())) {
                profile.setPort(Integer.valueOf(port.getText().toString().trim()));
                profile.setPortSetByUser(true);
            } else {
                // Check for invalid port entry
                if (port.getText().toString().trim().length() >= 1) {
                    showAlertMessageCredenTials(getString(R.string.title_error), getString(R.string.msg_invalid_port));
                    return false;
                } else {
                    // No port entered: fall back to the default port
                    profile.setPortSetByUser(false);

                    // Get port based on whether SSL is enabled
                    if (profile.isSSL()) {
                        profile.setPort(443);
                    } else {
                        profile.setPort(80);
                    }
                }
            }
        }
        // A username is required, and a non-empty password is required with it; text is trimmed,
        // so whitespace-only input counts as empty.
        if (!username.getText().toString().trim().equals("")) {
            profile.setUsername(username.getText().toString().trim());
            if (password != null && !password.getText().toString().trim().equals("")) {
                profile.setPassword(password.getText().toString().trim());
            } else {
                showAlertMessageCredenTials(getString(R.string.title_error), getString(R.string.msg_invalid_password));
                return false;
            }
        } else {
            showAlertMessageCredenTials(getString(R.string.title_error), getString(R.string.msg_invalid_username));
            return false;
        }
        return true;
    }

    /**
     * Uses the same non-empty checks as isProfileCreated. A community profile stores the
     * credentials in its main username and password, while any other profile stores them in the
     * separate community fields.
     */
    private Boolean validateCommunityCredentials() {
        if (profile.isCommunity()) {
            if (!username.getText().toString().trim().equals("")) {
                profile.setUsername(username.getText().toString().trim());
                if (password != null && !password.getText().toString().trim().equals("")) {
                    profile.setPassword(password.getText().toString().trim());
                } else {
                    showAlertMessageCredenTials(getString(R.string.title_error), getString(R.string.msg_invalid_password));
                    return false;
                }
            } else {
                showAlertMessageCredenTials(getString(R.string.title_error), getString(R.string.msg_invalid_username));
                return false;
            }
        } else {
            if (!username.getText().toString().trim().equals("")) {
                profile.setCommunityUsername(username.getText().toString().trim());
                if (password != null && !password.getText().toString().trim().equals("")) {
                    profile.setCommunityPassword(password.getText().toString().trim());
                } else {
                    showAlertMessageCredenTials(getString(R.string.title_error), getString(R.string.msg_invalid_password));
                    return false;
                }
            } else {
                showAlertMessageCredenTials(getString(R.string.title_error), getString(R.string.msg_invalid_username));
                return false;
            }
        }
        return true;
    }

    /**
     * Sets up the toolbar and buttons, then picks a mode. It is a new profile when profile is null
     * and not temporary, a temporary community sign-in when tempCommunityProfile is set, and an
     * edit otherwise. In new and temporary mode the delete button is hidden and editing stays
     * false.
     */
    private void displaySettings(Bundle savedInstanceState) {
        String title;
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_cancel_accept);
        if (myToolbar != null) {
            setSupportActionBar(myToolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        View delete = findViewById(R.id.btn_delete);
        TextView subtitle = (TextView) findViewById(R.id.desktopSubtitle);
        final LinearLayout background = (LinearLayout) findViewById(R.id.people_bg);

        btnSave = (ImageButton) findViewById(R.id.btnSave);
        ImageButton btnCancel = (ImageButton) findViewById(R.id.btnCancel);
        TextView titleText = (TextView) findViewById(R.id.title);

        btnCancel.setOnClickListener(onCancelListener);
        btnSave.setOnClickListener(onSaveListener);
        if (profile == null || tempCommunityProfile) {
            editing = false;
            delete.setVisibility(View.GONE);
            if (!tempCommunityProfile) {
                // On first creation a blank profile is used; after recreation the saved copy is
                // restored and counts as associated, which makes delete available.
                if (savedInstanceState == null) {
                    profile = new ProfileUser();
                } else {
                    profileAsociated = true;
                    profile = savedInstanceState.getParcelable(PARAM_PROFILE);
                }

                populate();
                title = getString(R.string.lbl_new_profile);
            } else {
                // Temporary community mode hides the profile name row and fills only the
                // credentials.
                findViewById(R.id.profile_name_row).setVisibility(View.GONE);
                title = "Valid community credentials";
                populateCommunity();
            }
        } else {
            profileAsociated = true;
            populate();
            title = getString(R.string.lbl_edit_profile);
            if (subtitle != null) {
                subtitle.setText(R.string.desktop_edit_account_title);
            }
            // Editing opens with the keyboard hidden; desktop-type profiles also hide the
            // background.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            if (profile.getType() == ProfileUser.desktopType)
                background.setVisibility(View.GONE);
            editing = true;
        }
        titleText.setText(title);

        CheckBox sslCheckBox = (CheckBox) findViewById(R.id.chkSSL);
        if (sslCheckBox != null) {
            // isPortSetByUser() returns the inverse of the stored flag, so it is true for a
            // default port; toggling SSL then rewrites it to 443 or 80. populate() refreshes it.
            sslCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    profile.setSSL(isChecked);
                    if (profile.isPortSetByUser()) {
                        profile.setPort(isChecked ? 443 : 80);
                    }
                    // populate rewrites the port field and checkbox from the profile; the other
                    // text fields are filled only while empty, so typed input is kept.
                    populate();
                }
            });
        }
    }

    /**
     * Copies profile values into any field that exists and is still empty, so user input is never
     * overwritten. The port is the exception: a positive port is always written, and zero or less
     * clears the field. Example: port 0 shows "" and port 8080 shows "8080".
     */
    private void populate() {
        TextView profileNameEditText = (TextView) findViewById(R.id.lbl_body_profile_name);
        if (profileNameEditText != null && !profile.getProfileName().equals("") &&
                profileNameEditText.getText().toString().equals("")) {
            profileNameEditText.setText(profile.getProfileName());
        }

        TextView serverEditText = (TextView) findViewById(R.id.lbl_body_server);
        if (serverEditText != null && !profile.getServer(getApplicationContext()).equals("") &&
                serverEditText.getText().toString().equals("")) {
            serverEditText.setText(profile.getServer(getApplicationContext()));
        }

        TextView portEditText = (TextView) findViewById(R.id.lbl_body_port);
        if (portEditText != null && profile.getPort() > 0) {
            portEditText.setText(String.valueOf(profile.getPort()));
        } else if (portEditText != null) {
            portEditText.setText("");
        }

        if (username != null && !profile.getUsername().equals("") &&
                username.getText().toString().equals("")) {
            username.setText(profile.getUsername());
        }

        if (password != null && !profile.getPassword().equals("") &&
                password.getText().toString().equals("")) {
            password.setText(profile.getPassword());
        }

        CheckBox sslCheckBox = (CheckBox) findViewById(R.id.chkSSL);
        if (sslCheckBox != null) {
            sslCheckBox.setChecked(profile.isSSL());
        }

    }

    /**
     * For a community profile, the non-empty community values only decide whether to fill the
     * fields; the text comes from the main username and password, matching where
     * validateCommunityCredentials stores them.
     */
    private void populateCommunity() {

        if (profile.isCommunity()) {
            if (username != null && !profile.getCommunityUsername().equals("") &&
                    username.getText().toString().equals("")) {
                username.setText(profile.getUsername());
            }

            if (password != null && !profile.getCommunityPassword().equals("") &&
                    password.getText().toString().equals("")) {
                password.setText(profile.getPassword());
            }
        } else {
            if (username != null && !profile.getCommunityUsername().equals("") &&
                    username.getText().toString().equals("")) {
                username.setText(profile.getCommunityUsername());
            }

            if (password != null && !profile.getCommunityPassword().equals("") &&
                    password.getText().toString().equals("")) {
                password.setText(profile.getCommunityPassword());
            }
        }
    }

    /**
     * Only id 2 builds a dialog, an error alert with an empty message; any other id returns null.
     * Its OK button calls removeDialog(2), so the dialog is built again the next time it is
     * requested.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        super.onCreateDialog(id);
        Dialog dialog = null;

        switch (id) {
            case 2:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                dialog = builder.setIcon(R.drawable.icon)
                        .setTitle("Error")
                        .setMessage("")
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(2);
                            }
                        }).create();
                break;
        }
        return dialog;
    }

    /**
     * A profile with a positive id is updated and any other is inserted, then the toast is shown
     * and the screen leaves. btnSave is re-enabled whether or not validation passed.
     */
    public void saveProfile() {
        if (isProfileCreated()) {
            Persistence p = new Persistence(getApplicationContext());
            // A profile with a positive id is updated; a new one, with id 0 or less, is inserted.
            if (profile.getId() > 0) {
                p.updateProfileInDB(profile);
            } else {
                p.insertProfileInDB(profile);
            }
            showToastAndFinish(getString(R.string.msg_profile_was_saved));
        }

        btnSave.setEnabled(true);
    }

    private void cancel() {
        Persistence p = new Persistence(getApplicationContext());
        Intent intent;
        // Returns to Welcome, passing the flag on, when the screen was opened from there or no
        // profiles are stored; otherwise it goes to the profile list.
        if (isFromWelcome || p.isProfileTableEmpty()) {
            intent = new Intent(this, Welcome.class);
            intent.putExtra("isFromWelcome", isFromWelcome);
        } else {
            intent = new Intent(this, ProfilesActivity.class);
        }

        startActivity(intent);
        finish();
    }

    /**
     * When profileAsociated is false, tapping delete does nothing.
     */
    private void deleteProfile() {
        if (profileAsociated) {
            AlertDialog delete = new AlertDialog.Builder(this).create();
            delete.setTitle("Delete Profile?");
            delete.setMessage("Are you sure you want to delete this profile? This action can't be undone.");
            delete.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.option_no), listenerNegativeButton);
            delete.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.option_yes), listenerPositiveButton);
            delete.setIcon(R.drawable.icon);
            delete.show();
        }
    }

    /**
     * Only a profile that already has a positive id is written back; a new one is not inserted.
     * After validation, the profile becomes the cached current user and the browser opens on the
     * community URL.
     */
    private void communityLogin() {
        if (validateCommunityCredentials()) {
            Persistence p = new Persistence(getApplicationContext());
            // The browser starts, with Cache.setCurrentUser, only once validation has passed.
            if (profile.getId() > 0)
                p.updateProfileInDB(profile);

            Intent intent = new Intent(this, BrowserActivity.class);
            Cache.setCurrentUser(profile);
            intent.putExtra("url_param", Constants.community_url);
            intent.putExtra("show_push_settings_putton", true);
            intent.putExtra("Community", true);
            startActivity(intent);
            finish();
        } else {
            btnSave.setEnabled(true);
        }
    }

    /**
     * If the profile has a uuid, its push topics are dropped first; it is then deleted by id. Only
     * when the delete succeeds does the screen show the toast, navigate and finish, after which
     * the first remaining profile is marked selected.
     */
    private void removeCurrentProfile() {

        Persistence securePersistence = new Persistence(getApplicationContext());

        //disacknowledge topics if the profile has been already registered:
        String uuid = profile.getUuid();
        if (uuid != null) {
            mPushService.disacknowledgePublisher(getApplicationContext(), uuid);
        }
        //delete from database:
        boolean succeeded = securePersistence.deleteProfileInDB(profile.getId());
        if (succeeded) {
            showToastAndFinish(getString(R.string.msg_profile_was_deleted));
            selectTheFirstProfile();
        }
    }

    /**
     * Reads the first row of the profile table and writes it back with the selected flag forced to
     * true. The cursor is closed whenever one was returned, even if it was empty.
     */
    private void selectTheFirstProfile() {
        Persistence persistence = new Persistence(getApplicationContext());
        Cursor oldProfile = persistence.getAllProfilesInDB();
        if (oldProfile != null && oldProfile.getCount() > 0) {
            oldProfile.moveToFirst();
            int id = oldProfile.getInt(oldProfile.getColumnIndex("_id"));
            String profile_name = oldProfile.getString(oldProfile.getColumnIndex("account_name"));
            String server = oldProfile.getString(oldProfile.getColumnIndex("account_server"));
            String username = oldProfile.getString(oldProfile.getColumnIndex("account_username"));
            String password = oldProfile.getString(oldProfile.getColumnIndex("account_password"));
            int port = oldProfile.getInt(oldProfile.getColumnIndex("account_port"));
            // Boolean columns are stored as integers, where 1 means true and any other value
            // false.
            boolean isSSL = oldProfile.getInt(oldProfile.getColumnIndex("account_isssl")) == 1;
            boolean isSelected = oldProfile.getInt(oldProfile.getColumnIndex("account_isselected")) == 1;
            boolean isPortEnabled = oldProfile.getInt(oldProfile.getColumnIndex("account_useportbydefault")) == 1;
            String uuid = oldProfile.getString(oldProfile.getColumnIndex("uuid"));
            String communityUsername = oldProfile.getString(oldProfile.getColumnIndex("account_community_username"));
            String communityPassword = oldProfile.getString(oldProfile.getColumnIndex("account_community_password"));
            boolean isQTTemplateOn = oldProfile.getInt(oldProfile.getColumnIndex("account_is_quick_ticket_on")) == 1;
            int userType = oldProfile.getInt(oldProfile.getColumnIndex("account_user_type"));
            String aaaCookie = oldProfile.getString(oldProfile.getColumnIndex("account_aaa_cookies"));
            // The eighth argument, true, is the selected flag; the row's stored isSelected value
            // is not passed in.
            ProfileUser firstProfile = new ProfileUser(id, profile_name,
                    server, username, password, port, isSSL,
                    true, isPortEnabled, communityUsername,
                    communityPassword, isQTTemplateOn, userType, aaaCookie);
            firstProfile.setUuid(uuid);
            persistence.updateProfileInDB(firstProfile);
        }
        if (oldProfile != null)
            oldProfile.close();
    }

    /**
     * Goes straight to communityLogin without disabling btnSave first.
     */
    public void onLoginClick(View v) {
        communityLogin();
    }

    /**
     * These ButterKnife click handlers move focus to the tapped field with requestFocusFromTouch.
     */
    @OnClick(R.id.lbl_body_profile_name)
    public void addFocusProfileName(View v) {
        EditText profileName = (EditText) findViewById(R.id.lbl_body_profile_name);
        profileName.requestFocusFromTouch();
    }

    @OnClick(R.id.lbl_body_server)
    public void addFocusServerName(View v) {
        EditText server = (EditText) findViewById(R.id.lbl_body_server);
        server.requestFocusFromTouch();
    }

    @OnClick(R.id.lbl_body_port)
    public void addFocusPort(View v) {
        EditText port = (EditText) findViewById(R.id.lbl_body_port);
        port.requestFocusFromTouch();
    }

    @OnClick(R.id.lbl_body_username)
    public void addFocusUserName(View v) {
        username.requestFocusFromTouch();
    }

    @OnClick(R.id.lbl_body_password)
    public void addFocusPassword(View v) {
        if (password != null)
            password.requestFocusFromTouch();
    }

    @OnClick(R.id.btn_delete)
    public void onDeleteClick(View v) {
        deleteProfile();
    }

    /**
     * The counter is never reset here, so the tenth tap opens DevMode and so does every later tap.
     */
    public void onDevModeClick(View v) {
        devModeClicks++;
        if (devModeClicks >= DEV_MODE_NUM_CLICKS) {
            Log.d("Dev Mode", "Entering dev mode");
            startActivity(new Intent(this, DevMode.class));
        }
    }

    /**
     * Builds an alert with a single OK button that just dismisses it; the validators call this
     * before returning false.
     */
    private void showAlertMessageCredenTials(String title, String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getString(R.string.option_ok), listenerNegativeButton);
        alertDialog.setIcon(R.drawable.icon);
        alertDialog.show();
    }

    /**
     * Shows the message briefly and then leaves through performFinish.
     */
    private void showToastAndFinish(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();
        performFinish();
    }

    /**
     * Only a temporary community profile that is present goes to communityLogin; new, edited and
     * "cloud" profiles all go through saveProfile.
     */
    private void save() {
        if (profile != null && tempCommunityProfile)
            communityLogin();
        else
            saveProfile();
    }

    /**
     * Goes to Welcome when no profiles are stored and to ProfilesActivity otherwise; unlike
     * cancel, it passes no isFromWelcome extra.
     */
    private void performFinish() {
        Persistence p = new Persistence(getApplicationContext());
        Intent intent = p.isProfileTableEmpty() ? new Intent(this, Welcome.class) :
                new Intent(this, ProfilesActivity.class);

        startActivity(intent);
        finish();
    }
}
