/*
 * Drives a form for creating a new ticket or editing an existing one, and sends the result through
 * TicketsService. On creation it reads the logged-in profile and chooses between a quick
 * summary-only form and the full form. It fills the organization or remote-site spinner and
 * asynchronously loads assignable users, creator suggestions and custom attribute definitions,
 * turning each attribute into a generated label and input field. Saving builds a Ticket from the
 * form in createTicketObject, serializes it in ticketInJsonFormat or passes it with a chosen
 * camera or gallery file, and on success sets a result and finishes. The form and spinner
 * visibility is switched by showLoadingIcon and removeLoadingIcon, which read
 * isQuickEditTicketShown, so that flag must be set before any load is started.
 */
package com.belsanor.ui.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belsanor.R;
import com.belsanor.cache.Cache;
import com.belsanor.cache.OrganizationsCache;
import com.belsanor.cache.RemoteSitesSingleton;
import com.belsanor.cache.TicketsCache;
import com.belsanor.db.Persistence;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.models.CustomAttribute;
import com.belsanor.models.Device;
import com.belsanor.models.FileInformation;
import com.belsanor.models.MyNameComparable;
import com.belsanor.models.Organization;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.RemoteSite;
import com.belsanor.models.SpicyFile;
import com.belsanor.models.Ticket;
import com.belsanor.models.User;
import com.belsanor.models.list.BaseList;
import com.belsanor.services.TicketsService;
import com.belsanor.services.UsersService;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.services.callbacks.ListCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.ui.adapters.AdapterOrganizations;
import com.belsanor.ui.adapters.AdapterSites;
import com.belsanor.ui.layout.SpecialLayout;
import com.belsanor.ui.layout.SpiceEditText;
import com.belsanor.utilities.forFiles.FileUtility;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Relies on BaseActivity for showingDialog, showDialogError, addingBanners,
 * isCurrentActivityRunning, shouldShowSplitViewMode and the executeRequestAgain retry hook used
 * below.
 */
public class TicketEditableActivity extends BaseActivity {

    /**
     * Key used both in the launching intent and in the saved state for the Device parcelable; when
     * a device is present the ticket JSON links to it through ticketable_type and ticketable_id.
     */
    public static final String EXTRA_DEVICE = "device";
    /**
     * Result extra set from unableToSeeTicket; when true, the detail screen is not opened after a
     * successful create.
     */
    public static final String UNABLE_TO_SEE_TICKET = "unable_to_see_ticket";
    /**
     * Request codes matched in onActivityResult; the speech recognizer uses the literal 101
     * instead of a constant.
     */
    protected static final int CAMERA_REQUEST = 10;
    protected static final int GALLERY_PICTURE = 11;
    protected static final int FILE_SELECT_CODE = 12;
    /**
     * Compared against CustomAttribute.getType() in getView: list and date types become
     * non-focusable fields that open pickers, while int, float, text and string only change the
     * input type or line count.
     */
    private static final String CUSTOM_ATTRIBUTE_STRING_TYPE = "string", CUSTOM_ATTRIBUTE_LIST_TYPE =
            "enum", CUSTOM_ATTRIBUTE_DATE_TYPE = "date", CUSTOM_ATTRIBUTE_TEXT_TYPE = "text",
            CUSTOM_ATTRIBUTE_NUMBER_TYPE = "int", CUSTOM_ATTRIBUTE_FLOAT_TYPE = "float";
    private static final int DIALOG_DATE_TICKET = 0;
    /**
     * Cap on the quick summary length; a 120-character quick text is cut to its first 80
     * characters for the summary, and the full text may move into the description.
     */
    private static final int MAX_CHARACTERS = 80;
    /**
     * refreshOrganization puts this value at index 0 of each non-empty enum option list unless the
     * first option already equals it.
     */
    private static final String UNSPECIFIED_CUSTOM_VALUE = "Unspecified"; // definition for default
    // custom attribute value
    private static final String TITLE_SCREEN_NEW_TICKET = "New ticket";
    private static String LOG_TAG = "TicketEditableActivity";

    /**
     * True while the quick summary form is shown; createTicketObject reads it to choose the
     * summary source, removeLoadingIcon reads it to keep the full form hidden, and
     * onSaveInstanceState saves it.
     */
    private Boolean isQuickEditTicketShown;
    // Dialog assign to
    AlertDialog dialogUsersHelpDesk;
    boolean isPressed;
    /**
     * Root layout that reports soft keyboard show and hide to keyboardListener; permission
     * snackbars are anchored to it.
     */
    @BindView(R.id.RV_Ticket_Editable)
    SpecialLayout mainLayout;
    /**
     * Toolbar that becomes the support action bar in onCreate.
     */
    @BindView(R.id.toolbar_cancel_accept)
    Toolbar toolbar;
    /**
     * Scroll view holding the full form; hidden while loading and while the quick form is shown.
     */
    @BindView(R.id.idTicketEditableScroll)
    View ticketEditableView;
    // Loading View
    @BindView(R.id.showing_loading_text)
    View loading_view;
    //Quick Summary
    @BindView(R.id.quickSummary)
    View quickSummary;
    /**
     * Quick-mode summary field; speech results are appended to it, and its text is copied to or
     * from summary when switching forms.
     */
    @BindView(R.id.txtQuickSummary)
    EditText txtQuickSummary;
    @BindView(R.id.microphone)
    View microphone;
    @BindView(R.id.mic_background)
    View micBackground;
    @BindView(R.id.layoutQuickSummaryTextAndMic)
    View layoutQuickSummaryTextAndMic;
    //Banners
    @BindView(R.id.bottomBanners)
    ViewGroup banners;
    /**
     * Button that toggles between the quick and full forms through listenerMoreOptions; hidden
     * when a new ticket opens directly in the full form.
     */
    @BindView(R.id.moreOptions)
    View moreOptions;
    /**
     * Container for generated custom attribute label and field pairs; cleared before rebuilding
     * for a new ticket.
     */
    @BindView(R.id.customsFieldsList)
    LinearLayout customFieldsView;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.txtSummary)
    TextView summary;
    /**
     * Shows the chosen file's name; tapping it opens the Gallery, Clear or Camera chooser.
     */
    @BindView(R.id.editTextAttachment)
    EditText attachmentField;
    @BindView(R.id.txtAttachment)
    TextView buttonAttachment;
    @BindView(R.id.lblServerName)
    View labelServerName;
    @BindView(R.id.lblOrgName)
    View labelOrgName;
    @BindView(R.id.spinnerServerName)
    Spinner spinnerServerName;
    @BindView(R.id.spinnerOrgName)
    Spinner spinnerOrgName;
    @BindView(R.id.spinnerPriorityType)
    Spinner spinnerPriority;
    @BindView(R.id.btnCancel)
    ImageButton btnCancel;
    @BindView(R.id.btnSave)
    ImageButton btnSave;
    @BindView(R.id.txtDescription)
    EditText description;
    /**
     * Due-date text in yyyy-MM-dd form; createTicketObject parses it with getDateFromString, and
     * an empty field leaves the due date unchanged.
     */
    @BindView(R.id.txtDate)
    EditText txtDate;
    /**
     * Creator field with autocomplete; its tag holds the logged-in username set by setContact,
     * which is the fallback when the text is empty.
     */
    @BindView(R.id.txtContact)
    AutoCompleteTextView txtContact;
    /**
     * Shows the chosen assignee's name; hidden when editing an existing ticket.
     */
    @BindView(R.id.txtHelpDeskUsers)
    EditText txtHelpDeskUsers;
    @BindView(R.id.lblAssign)
    View lblAssign;
    /**
     * Cancelled in onDestroy; the request methods check it for null before sending.
     */
    private TicketsService mTicketsService;
    /**
     * Optional device the ticket is about, from the intent or the saved state.
     */
    private Device device;
    /**
     * Null while creating; set from TicketsCache when editing, and replaced by a stub holding only
     * the new id after a successful create.
     */
    private Ticket ticket;
    /**
     * File picked from the camera or gallery; when non-null, saveTicket sends the ticket through
     * the attachment path.
     */
    private File attachment;
    private Date dateTicket;
    private Bitmap bitmapAttach;
    /**
     * MediaStore row the camera writes into; read back in onActivityResult under CAMERA_REQUEST.
     */
    private Uri fileUri;
    private ProfileUser currentProfile;
    /**
     * Assignee chosen in the Assign To dialog or passed in as "arg_person"; createTicketObject
     * uses it only for new tickets.
     */
    private User userSelected;
    /**
     * Creator picked from the autocomplete list; when set, its email takes precedence over the
     * typed contact text.
     */
    private User creatorSelected;
    /**
     * Assignable users, sorted by name; executeRequestCallForHelpDeskUsers fetches them only while
     * this is null or empty.
     */
    private BaseList<User> UsersHelpDesk;
    /**
     * Creator suggestions for txtContact, replaced by each users response.
     */
    private BaseList<User> Users;
    private UsersService mUsersService;
    /**
     * Attribute definitions for a new ticket; when null, executeRequestCallForCustomAttributes
     * fetches them, otherwise the stored list is reused.
     */
    private ArrayList<CustomAttribute> customAttributeArrayList;
    /**
     * Generated input fields, each tagged with its attribute name; createTicketObject reads values
     * back from them.
     */
    private ArrayList<EditText> attributeList;
    /**
     * Organization whose users and custom columns are shown; defaults to the first cached
     * organization for new tickets.
     */
    private Organization currentOrganization;

    /**
     * Ordered organizations from OrganizationsCache, loaded for cloud profiles in loadScreenItems.
     */
    private ArrayList<Organization> organizations;

    /**
     * Ordered remote sites, loaded only when remote sites are enabled; loadFieldsFormEditTicket
     * matches the ticket's site id against it.
     */
    private ArrayList<RemoteSite> sites;

    private boolean orientationChanged;
    /**
     * Set from persistence only for cloud profiles; remoteSitesVisible is set only for the other
     * profiles, so at most one of the two can be true.
     */
    private boolean organizationsVisible;
    private boolean remoteSitesVisible;
    /**
     * Computed just before a create request and passed back in the result intent.
     */
    private boolean unableToSeeTicket;
    // Action on button Assign
    private View.OnClickListener listenerShowHelpDesk = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The dialog opens only when UsersHelpDesk has been loaded; otherwise the tap does
            // nothing.
            loadUsersHelpDeskInAlerDialog();
        }

    };
    // Action on button attachment
    private View.OnClickListener attachmentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Opens the Gallery, Clear or Camera chooser.
            showAskDialog();
        }

    };
    /**
     * Posted 100 ms after a microphone tap to restore the normal microphone drawable and
     * background colour.
     */
    private Runnable changeBackgroundMicToNormal = new Runnable() {
        @Override
        public void run() {
            microphone.setBackgroundResource(R.drawable.microphone_normal);
            micBackground.setBackgroundColor(getResources().getColor(R.color.colorTicketMicBgNormal));
            isPressed = false;
        }
    };
    // Action on selecting a creator from the autocompletion list
    AdapterView.OnItemClickListener listenerCreatorAutoCompletionOnClick = new AdapterView
            .OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1,
                                int pos, long id) {

            // Picks are ignored until a users response has filled Users.
            if (Users != null) {
                String selectedName = (String) arg0.getItemAtPosition(pos);
                for (int i = 0; i < Users.size(); i++) {
                    // Matches the picked text against each user's display name without stopping,
                    // so with duplicate names the last match wins.
                    if (Users.get(i).getDisplayFullName().equals(selectedName)) {
                        creatorSelected = Users.get(i);
                    }


                }
            }


        }

    };
    /**
     * Attached to both the microphone and its background so either one starts speech input.
     */
    View.OnClickListener listenerMicrophoneBackgroundVoice = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Setup pressed background for microphone and container
            microphone.setBackgroundResource(R.drawable.microphone_pressed);
            micBackground.setBackgroundColor(getResources().getColor(R.color.colorTicketMicBgPressed));
            // Change the colors back to normal after 100ms
            new Handler().postDelayed(changeBackgroundMicToNormal, 100);
            // Start the voice recognizer engine
            startRecognizerVoice();
        }

    };
    View.OnClickListener listenerMoreOptions = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // New layout params are built on each tap so the button can be pinned to the top in
            // the full form and to the bottom in the quick form.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Switching to the full form starts the loads for assignees, creators and custom
            // attributes, then copies the quick text into summary.
            if (isQuickEditTicketShown) {
                // The flag is cleared before the loads start because each response calls
                // removeLoadingIcon, which reads it to show the full form.
                isQuickEditTicketShown = false;
                executeRequestCallForHelpDeskUsers();
                // Cloud profiles load users of the current organization, skipped when none is
                // known; other profiles load every user.
                if (currentProfile.isCloudType()) {
                    if (currentOrganization != null) {
                        executeRequestCallForGetOrganizationUsersinCreator(currentOrganization.getIdOrganization());
                    }
                } else {
                    executeRequestCallForGetUsersinCreator();
                }
                executeRequestCallForCustomAttributes();
                // The quick text moves into the full summary field so nothing typed is lost when
                // switching.
                summary.setText(txtQuickSummary.getText());
                ((Button) view).setText(getResources()
                        .getText(R.string.back_quick_ticket_button));
                // In the full form the toggle sits at the top and reads as the back-to-quick
                // button.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                view.setLayoutParams(layoutParams);
                layoutQuickSummaryTextAndMic.setVisibility(View.GONE);
                hideKeyboard();
            } else {
                isQuickEditTicketShown = true;

                // The full form has to be hidden here explicitly, because removeLoadingIcon would
                // otherwise show it.
                txtQuickSummary.setText(summary.getText());
                ticketEditableView.setVisibility(View.GONE);
                ((Button) view).setText(getResources()
                        .getText(R.string.more_details_button));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                view.setLayoutParams(layoutParams);
                layoutQuickSummaryTextAndMic.setVisibility(View.VISIBLE);
                showKeyboard();
                // Banners are re-added for the scroll view and then hidden, since the keyboard is
                // being brought up.
                addingBanners(R.id.idTicketEditableScroll, banners);
                banners.setVisibility(View.GONE);
                // Puts the caret after the copied text.
                txtQuickSummary.setSelection(txtQuickSummary.getText().length());
            }
        }
    };
    /**
     * Hides the banners while the keyboard is up and shows them again only when the quick summary
     * row is not visible; both callbacks reset orientationChanged.
     */
    private SpecialLayout.OnSoftKeyboardListener keyboardListener = new SpecialLayout.OnSoftKeyboardListener() {
        @Override
        public void onShown() {
            if (!orientationChanged) {
                banners.setVisibility(View.GONE);
            }
            orientationChanged = false;
        }

        @Override
        public void onHidden() {
            if (!orientationChanged && !layoutQuickSummaryTextAndMic
                    .isShown()) {
                banners.setVisibility(View.VISIBLE);
            }
            orientationChanged = false;
        }
    };
    DialogInterface.OnClickListener mUserClicked = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

            txtHelpDeskUsers.setText(UsersHelpDesk.get(which).getDisplayFullName());
            txtHelpDeskUsers.setTag(which);
            if (dialogUsersHelpDesk != null) {
                dialogUsersHelpDesk.hide();
            }
        }
    };
    /**
     * Enables Save only while the edited field has text; it is attached to both summary fields, so
     * whichever one changed last decides.
     */
    final TextWatcher summaryTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // An empty field, for example after deleting the last character, disables Save again.
            if (charSequence.length() > 0) {
                btnSave.setEnabled(true);
            } else {
                btnSave.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Order matters: views are bound first, then services and the profile are set up, the
     * listeners are attached, and only a fresh launch loads the ticket and builds the screen; a
     * recreated activity is rebuilt in onRestoreInstanceState instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticket_editable);
        ButterKnife.bind(this);

        mTicketsService = new TicketsService(this);
        mUsersService = new UsersService(this);
        Persistence persistence = new Persistence(getApplicationContext());
        currentProfile = persistence.getUserLogged();

        // A cloud profile reads the organizations setting, and any other profile reads the remote
        // sites setting; the flag that is not read stays false.
        if (currentProfile != null && currentProfile.getType() == ProfileUser.cloudType) { // User logged in is
            // on the cloud
            organizationsVisible = persistence.getOrganizationsEnabled();
        } else { // Otherwise read whether remote sites are turned on
            remoteSitesVisible = persistence.getRemoteSitesEnabled();
        }

        mainLayout.setOnSoftKeyboardListener(keyboardListener);
        // The form stays invisible until loadScreenItems or removeLoadingIcon decide what to show.
        ticketEditableView.setVisibility(View.INVISIBLE);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }


        // Position 1 means priority 2, since saved priority is the spinner position plus 1.
        spinnerPriority.setSelection(1);

        attachmentField.setOnClickListener(attachmentClickListener);

        // Save starts disabled and is enabled by summaryTextWatcher, or by an existing ticket's
        // summary.
        btnSave.setEnabled(false);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDoneClicked();
            }
        });
        microphone.setOnClickListener(listenerMicrophoneBackgroundVoice);
        micBackground.setOnClickListener(listenerMicrophoneBackgroundVoice);
        isPressed = false;

        // On recreation the bundle path in onRestoreInstanceState does this work instead, because
        // the new instance's ticket is still null.
        if (savedInstanceState == null) {
            // The intent carries only a ticket id, which is looked up in TicketsCache; a null
            // result leaves the screen in create mode.
            ticket = TicketsCache.getTicket(getIntent().getStringExtra("TICKET_DETAIL"));
            device = getIntent().getParcelableExtra(EXTRA_DEVICE);
            // A person passed by the caller becomes the initial assignee.
            userSelected = getIntent().getParcelableExtra("arg_person");
            setContact();

            loadScreenItems();
        }

        if (currentProfile == null) {
            Persistence pS = new Persistence(getApplicationContext());
            currentProfile = pS.getUserLogged();
        }

        // The analytics page path separates editing, quick creation and detailed creation.
        String url;
        if (ticket != null) {
            url = "/ticket/edit";
        } else {
            Persistence ps = new Persistence(getApplicationContext());
            ProfileUser u = ps.getUserLogged();
            // The quick versus detailed choice is read from a freshly loaded profile, not from
            // currentProfile.
            if (u.isQuickTicketOn() == true) {
                url = "/ticket/new/driveBy";
            } else {
                url = "/ticket/new/detailed";
            }
        }
        AnalyticsUtils.trackPageView((AnalyticsApplication) getApplication(), url);
    }

    /**
     * Only the ticket id is saved, so restoring depends on TicketsCache still holding that ticket.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if (ticket != null) {
            // A new ticket saves no id, so on restore ticket stays null and the screen is rebuilt
            // in create mode.
            outState.putString("TICKET_DETAIL", ticket.getId());
        }
        outState.putParcelable(EXTRA_DEVICE, device);
        outState.putBoolean("IS_QUICK_TICKET_VIEW", isQuickEditTicketShown);

        if (currentProfile != null) {
            outState.putParcelable("profileUser", currentProfile);
        }
        outState.putParcelable("arg_person", userSelected);

        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after onCreate on recreation; onCreate skipped loading in that case, so ticket is null
     * and this branch restores the fields and rebuilds the screen.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // A ticket that is already set means the screen was built in onCreate, and the bundle is
        // ignored.
        if (ticket == null) {
            String idTicket = savedInstanceState.getString("TICKET_DETAIL");
            if (idTicket != null) {
                ticket = TicketsCache.getTicket(idTicket);
            }
            device = savedInstanceState.getParcelable(EXTRA_DEVICE);
            currentProfile = savedInstanceState.getParcelable("profileUser");
            userSelected = savedInstanceState.getParcelable("arg_person");
            isQuickEditTicketShown = savedInstanceState.getBoolean("IS_QUICK_TICKET_VIEW");
            setContact();
            loadScreenItems();
        }
    }

    /**
     * Cancels pending requests of both services and recycles the attachment bitmap before dropping
     * references.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ticket = null;
        device = null;
        dateTicket = null;
        summary = null;
        if (bitmapAttach != null) {
            bitmapAttach.recycle();
        }
        bitmapAttach = null;
        // Both services may be null if creation failed before they were built, hence the checks.
        if (mTicketsService != null) {
            mTicketsService.cancel();
        }
        if (mUsersService != null) {
            mUsersService.cancel();
        }
    }

    /**
     * Dispatches on the request code: the camera writes into fileUri, the gallery returns a
     * content URI, and 101 returns speech text.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case CAMERA_REQUEST:
                if (resultCode == RESULT_OK) {
                    try {
                        // Only acts when showCamera stored a URI; the file path and display name
                        // come from FileUtility.
                        if (fileUri != null) {
                            FileInformation fileInformation = FileUtility.getFileInformationFromCamera(getContentResolver(),
                                    fileUri);
                            attachment = new File(fileInformation.getPath());
                            attachmentField.setText(fileInformation.getFileName());
                        }
                    } catch (Exception e) {
                        // Any failure while reading the captured file shows an error dialog and
                        // leaves the current attachment unchanged.
                        showingDialog(getString(R.string.title_error));
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // A cancelled capture or pick is only recorded in analytics.
                    AnalyticsUtils.trackEvent(((AnalyticsApplication) getApplication()), "photos", "cancel");
                }
                break;
            case GALLERY_PICTURE:
                if (resultCode == RESULT_OK) {
                    Uri uri = intent.getData();

                    if (uri != null) {
                        // Resolves the picked content URI to a file path through the DATA column;
                        // an empty cursor or null path leaves the attachment unchanged.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                        if (cursor != null) {
                            String picturePath = null;
                            try {
                                // The cursor is closed in finally even if reading the column
                                // throws.
                                if (cursor.moveToFirst()) {
                                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                    picturePath = cursor.getString(columnIndex);
                                }
                            } finally {
                                cursor.close();
                            }
                            // The field shows the file's own name, not the full path.
                            if (picturePath != null) {
                                attachment = new File(picturePath);
                                attachmentField.setText(attachment.getName());
                            }
                        }
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    AnalyticsUtils.trackEvent(((AnalyticsApplication) getApplication()), "photos", "cancel");
                }
                break;

            // Speech results from startRecognizerVoice arrive under request code 101.
            case 101: {
                if (resultCode == RESULT_OK) {
                    // Only the first returned result is used.
                    ArrayList<String> results = intent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Capitalize the first letter of what was heard by the engine
                    String finishText = results.get(0);
                    // Capitalizes the first letter, so "printer jammed" becomes "Printer jammed"
                    // before it is appended after a space and a newline.
                    String str = finishText.substring(0, 1).toUpperCase() + finishText.substring(1);
                    // Append text into the summary
                    txtQuickSummary.setText(txtQuickSummary.getText() + " \n" + str);
                    // Keeps the caret at the end after appending.
                    txtQuickSummary.setSelection(txtQuickSummary.getText().length());
                }
                break;
            }
        }


    }

    /**
     * Retry hook from BaseActivity: a disabled Save means a save was in flight, so the create or
     * edit is sent again; without a Save button the screen is reloaded instead.
     */
    @Override
    public void executeRequestAgain() {
        super.executeRequestAgain();
        if (btnSave != null) {
            // Save is disabled in onDoneClicked and re-enabled on failure, which is how a pending
            // save is detected here.
            if (!btnSave.isEnabled()) {
                if (ticket == null) {
                    executeRequestCallForCreateTicket();
                } else {
                    executeRequestCallForEditTicket();
                }
            }
        } else {
            loadScreenItems();
        }
    }

    /**
     * Sends the edited ticket; on success handleSuccessResponseForGetTicket sets result 1 and
     * finishes.
     */
    private void executeRequestCallForEditTicket() {

        BaseCallback baseCallback = new BaseCallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody baseList) {

                // Responses are handled only while this activity is still the running one.
                if (isCurrentActivityRunning(TicketEditableActivity.class.getName())) {
                    handleSuccessResponseForGetTicket(baseList);
                }
            }

            @Override
            public void onFailure(ServiceException serviceException) {
                if (isCurrentActivityRunning(TicketEditableActivity.class.getName())) {
                    handleFailureResponseGeneral(serviceException);
                }
            }
        };
        // Needs both an existing ticket and a live service; otherwise nothing is sent and no
        // loader is shown.
        if (this.ticket != null & mTicketsService != null) {
            // The updated ticket starts as a copy of the loaded one, with the form values written
            // over it.
            Ticket _updatedTicket = createTicketObject();
            mTicketsService.edit(baseCallback, ticketInJsonFormat(_updatedTicket));
            showLoadingIcon();
        }
    }

    /**
     * Builds the new ticket, works out whether the creator will be able to see it, and posts it as
     * JSON.
     */
    private void executeRequestCallForCreateTicket() {
        if (mTicketsService != null) {
            Ticket newTicket = createTicketObject();
            String componentRole = new Persistence(getApplicationContext()).getRoleUserinPreferences();
            String creatorEmail;
            // The creator email comes from the autocomplete pick if there is one, otherwise from
            // the typed contact text.
            if (creatorSelected == null) {
                creatorEmail = txtContact.getText().toString();
            } else {
                creatorEmail = creatorSelected.getEmail();
            }
            // For a cloud technician, a ticket assigned to someone else and filed for someone else
            // is flagged as not visible to them.
            if (currentProfile.isCloudType() && componentRole
                    .equalsIgnoreCase("tech")) {
                if (newTicket.getAssignee() != null
                        && newTicket.getAssignee().getEmail() != null
                        && !newTicket.getAssignee().getEmail().isEmpty() && !newTicket
                        .getAssignee().getEmail()
                        .equalsIgnoreCase(currentProfile.getUsername())) {
                    // Example: assignee a@x, logged-in username b@x and creator c@x set the flag;
                    // a creator equal to b@x leaves it false.
                    if (!creatorEmail.equalsIgnoreCase(currentProfile
                            .getUsername())) {
                        unableToSeeTicket = true;
                    }
                }
            }
            BaseCallback baseCallback = new BaseCallback<Map<String, String>>() {
                @Override
                public void onSuccess(Map<String, String> baseList) {

                    if (isCurrentActivityRunning(TicketEditableActivity.class.getName())) {
                        handleSuccessResponseForCreateTicket(baseList);
                    }
                }

                @Override
                public void onFailure(ServiceException serviceException) {
                    handleFailureResponseGeneral(serviceException);
                }
            };
            // The loader is shown after sending; success finishes the activity and failure
            // restores the form.
            mTicketsService.create(baseCallback, ticketInJsonFormat(newTicket));
            showLoadingIcon();
        }
    }

    /**
     * Used whenever an attachment is set; the attachment field is hidden when editing, so this
     * path follows from the create form.
     */
    private void executeRequestCallForCreateTicketWithAttachment() {
        if (mTicketsService != null) {
            String emailCreator;

            // The creator email is worked out the same way as in
            // executeRequestCallForCreateTicket, but it is passed as its own argument.
            if (creatorSelected == null) {
                emailCreator = txtContact.getText().toString();
            } else {
                emailCreator = creatorSelected.getEmail();
            }

            BaseCallback baseCallback = new BaseCallback<Map<String, String>>() {
                @Override
                public void onSuccess(Map<String, String> baseList) {
                    handleSuccessResponseForCreateTicket(baseList);
                }

                @Override
                public void onFailure(ServiceException serviceException) {
                    handleFailureResponseGeneral(serviceException);
                }
            };
            // The file is always sent with the image/jpg type, whichever source it came from.
            mTicketsService.create(baseCallback, emailCreator, createTicketObject(), new SpicyFile("image/jpg", attachment));
            showLoadingIcon();
        }
    }

    /**
     * Fetches assignable users only once; a loaded non-empty list is reused.
     */
    private void executeRequestCallForHelpDeskUsers() {

        BaseCallback baseCallback = new BaseCallback<BaseList<User>>() {
            @Override
            public void onSuccess(BaseList<User> baseList) {
                handleSuccessResponseForGetHelpDeskUsers(baseList);
            }

            @Override
            public void onFailure(ServiceException serviceException) {
                handleFailureUsers(serviceException);
            }
        };
        // While the list is loaded nothing is sent and no loader is shown.
        if (UsersHelpDesk == null || UsersHelpDesk.size() == 0) {
            if (mUsersService != null) {
                mUsersService.getHelpDeskUsers(baseCallback);
                showLoadingIcon();
            }
        }
    }

    /**
     * Loads every user as creator suggestions for non-cloud profiles.
     */
    private void executeRequestCallForGetUsersinCreator() {

        // Responses replace Users and rebuild the autocomplete adapter.
        ListCallback baseCallback = new ListCallback<User>() {
            @Override
            public void onSuccess(BaseList<User> baseList, Response response) {
                handleSuccessResponseForGetUsers(baseList);
            }

            @Override
            public void onFailure(ServiceException serviceException) {
                handleFailureUsers(serviceException);
            }
        };
        if (UsersHelpDesk == null || UsersHelpDesk.size() == 0) {
            if (mUsersService != null) {
                mUsersService.getUsers(baseCallback);
                showLoadingIcon();
            }
        }
    }

    /**
     * Loads users of one organization as creator suggestions; it runs on every organization
     * selection and has no cache check.
     */
    private void executeRequestCallForGetOrganizationUsersinCreator(int organizationId) {
        ListCallback baseCallback = new ListCallback<User>() {
            @Override
            public void onSuccess(BaseList<User> ticketBaseList, Response response) {
                handleSuccessResponseForGetUsers(ticketBaseList);
            }

            @Override
            public void onFailure(ServiceException serviceException) {
                handleFailureUsers(serviceException);
            }
        };

        // The organization id is sent as a string.
        if (mUsersService != null) {
            String id = String.valueOf(organizationId);
            mUsersService.getOrganizationUsers(baseCallback, id);
            showLoadingIcon();
        }
    }

    /**
     * Loads custom attribute definitions once; the success callback stores them before building
     * the fields.
     */
    private void executeRequestCallForCustomAttributes() {

        BaseCallback baseCallback = new BaseCallback<ArrayList<CustomAttribute>>() {
            @Override
            public void onSuccess(ArrayList<CustomAttribute> customAttributes) {
                customAttributeArrayList = customAttributes;
                handleSuccessResponseForGetCustomAttributes(customAttributes);
            }

            @Override
            public void onFailure(ServiceException serviceException) {
                if (isCurrentActivityRunning(TicketEditableActivity.class.getName())) {
                    handleFailureCustomAttributes(serviceException);
                }
            }
        };
        // If we don't have custom attributes stored then fetch them from the api
        // Otherwise get them from the cached list customAttributeArrayList
        if (customAttributeArrayList == null) {
            if (mTicketsService != null) {
                mTicketsService.getCustomAttributes(baseCallback);
                showLoadingIcon();
            }
        } else {
            // With definitions already stored nothing is fetched, but the loader is still cleared
            // so the form shows.
            removeLoadingIcon();
        }
    }


    /*- +++ Handle Response Start +++ -*/

    private void handleSuccessResponseForGetTicket(ResponseBody _updatedTicket) {
        // Result code 1 with no data tells the caller the edit was saved.
        setResult(1);
        finish();
    }

    /**
     * Builds label and field pairs only for a new ticket; when editing, loadFieldsFormEditTicket
     * builds them from the ticket's own attributes, and this only clears the loader.
     */
    private void handleSuccessResponseForGetCustomAttributes(ArrayList<CustomAttribute> customAttributeArrayList) {

        if (ticket == null) {
            if (customAttributeArrayList != null && customAttributeArrayList.isEmpty() == false) {
                attributeList = new ArrayList<>();
                // Clearing first lets an organization change replace the previous organization's
                // fields instead of adding to them.
                customFieldsView.removeAllViews();
                for (CustomAttribute customAttribute : customAttributeArrayList) {
                    if (customAttribute.getType().equalsIgnoreCase(CUSTOM_ATTRIBUTE_LIST_TYPE)
                            && (customAttribute.getOptions() == null || customAttribute
                            .getOptions().size() == 0)) {
                        break;
                    } else {
                        TextView textView = new TextView(this);

                        // Margins come from dimension resources in pixels: sides and top, with no
                        // bottom margin.
                        int marginTop = (int) getResources()
                                .getDimensionPixelSize(R.dimen.ticket_editable_top_margin);
                        int marginSides = (int) getResources()
                                .getDimensionPixelSize(R.dimen.ticket_editable_horizontal_margin);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.setMargins(marginSides, marginTop, marginSides, 0);
                        // For a new ticket the due-date field gets its picker here, once attribute
                        // fields are being built.
                        txtDate.setOnClickListener(new OnDueDateClick(this));

                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                                .getDimension(R.dimen.ticket_editable_text_size));
                        textView.setSingleLine(true);
                        textView.setEllipsize(TextUtils.TruncateAt.END);
                        textView.setLayoutParams(params);
                        // The label is the attribute label plus a colon, or the name with
                        // underscores as spaces, so an unlabeled "due_time" shows "due time:".
                        textView.setTextColor(getResources().getColor(android.R.color.black));
                        // Set Label of each editable text/custom field
                        textView.setText(customAttribute.getLabel() != null ?
                                        customAttribute.getLabel() + ":" : customAttribute
                                        .getName().replace("_", " ") + ":"
                        );

                        customFieldsView.addView(textView);

                        EditText editText = getView(customAttribute);
                        // The attribute's default replaces the value getView filled in.
                        editText.setText(customAttribute.getDefault());

                        // The tag is the attribute name, which createTicketObject uses to match
                        // the field back to its definition.
                        editText.setTag(customAttribute.getName());
                        attributeList.add(editText);
                        customFieldsView.addView(editText);
                    }

                }
            }
        }
        // Runs even when no fields were built, so the form is never left behind the loader.
        removeLoadingIcon();
    }

    /**
     * The response map holds the new ticket's id under "success".
     */
    private void handleSuccessResponseForCreateTicket(Map<String, String> map) {
        ticketCreatedSuccessfully(map.get("success"));
    }

    /**
     * Stores a stub ticket holding only the new id, sets result 1 with the id, a refresh flag and
     * the visibility flag, then finishes.
     */
    public void ticketCreatedSuccessfully(String ticketId) {
        //We pass the ticket id to detailed view activity.
        ticket = new Ticket();
        // Only the id is known here; no other ticket fields are filled.
        ticket.setId(ticketId);

        Intent returnIntent = new Intent();
        returnIntent.putExtra("TICKET_DETAIL", ticket.getId());
        // Tells the caller to reload its ticket list.
        returnIntent.putExtra("ARG_REFRESH_LIST", true);
        returnIntent.putExtra(UNABLE_TO_SEE_TICKET, unableToSeeTicket);
        setResult(1, returnIntent);
        // In split view, or when the creator cannot see the ticket, no detail screen is opened and
        // the result alone is returned.
        if (!shouldShowSplitViewMode()) {
            if (!unableToSeeTicket) {
                Intent intent = new Intent(TicketEditableActivity.this, TicketDetailActivity.class);
                if(returnIntent.getExtras() != null){
                intent.putExtras(returnIntent.getExtras());}
                startActivity(intent);
            }
        }
        finish();
    }


    /**
     * Stores the assignable users for the Assign To dialog.
     */
    private void handleSuccessResponseForGetHelpDeskUsers(BaseList<User> baseList) {
        removeLoadingIcon();
        UsersHelpDesk = baseList;
        // Sorted by name with MyNameComparable, so the dialog lists names in that order.
        Collections.sort(UsersHelpDesk, new MyNameComparable());
        for (int i = 0; i < UsersHelpDesk.size(); i++) {
            if (UsersHelpDesk.get(i).getRole().equals("end_user") || UsersHelpDesk.get(i).getRole
                    ().equals("reporting")) {
                UsersHelpDesk.remove(i);
            }
        }


    }

    /**
     * Replaces the creator suggestions and rebuilds the autocomplete list from them.
     */
    private void handleSuccessResponseForGetUsers(BaseList<User> baseList) {
        removeLoadingIcon();
        Users = baseList;
        // Suggestions appear only after this response; earlier typing has no list.
        loadUsersHelpDeskInAutoCompletion();
    }

    /**
     * Used for create and edit failures: re-enables Save so the user can retry and clears the
     * loader.
     */
    private void handleFailureResponseGeneral(ServiceException serviceException) {
        // btnSave can be null by the time a late callback arrives.
        if (btnSave != null) {
            btnSave.setEnabled(true);
        }
        removeLoadingIcon();
        String message = serviceException.getMessage();
        // Messages containing "too old" and certificate warnings show no dialog here.
        if (!message.contains("too old") && !serviceException.isWarningCertificateChanged() &&
                !serviceException.isWarningCertificateUntrusted()) {
            showDialogError(serviceException);
        }
    }

    /**
     * Same dialog rule as handleFailureResponseGeneral, but Save is left as it is.
     */
    private void handleFailureCustomAttributes(ServiceException serviceException) {
        removeLoadingIcon();
        String message = serviceException.getMessage();
        if (!message.contains("too old") && !serviceException.isWarningCertificateChanged() &&
                !serviceException.isWarningCertificateUntrusted()) {
            showDialogError(serviceException);
        }
    }

    /**
     * Users failures only clear the loader and log; the form stays usable without suggestions or
     * assignees.
     */
    private void handleFailureUsers(ServiceException serviceException) {
        removeLoadingIcon();
        String message = serviceException.getMessage();
        // Messages containing "too old" are not logged.
        if (!message.contains("too old")) {
            Log.e("Users failure", serviceException.getMessage());
        }

    }

    /*- +++ Handle Response End +++ -*/


    private void loadScreenItems() {

        // Drops the first "due_date" attribute from the edited ticket, because the due date is
        // edited through txtDate instead of a generated field.
        if (ticket != null && ticket.getmCustomAttributes() != null && ticket
                .getmCustomAttributes().size() > 0) {
            for (int i = 0; i < ticket.getmCustomAttributes().size(); i++) {
                if (ticket.getmCustomAttributes().get(i).getName().equalsIgnoreCase("due_date")) {
                    ticket.getmCustomAttributes().remove(i);
                    break;
                }
            }
        }
        // Cloud profiles may pick an organization; the spinner is filled only for a new ticket
        // with organizations enabled and at least one cached organization.
        if (currentProfile.getType() == ProfileUser.cloudType) {
            // The cached order is the spinner order, so position i maps to organizations.get(i).
            organizations = OrganizationsCache.getInstance().getAllOrgsOrdered();
            if (organizationsVisible && ticket == null) {
                if (organizations != null && organizations.size() > 0) {

                    // The first organization is the default until the user picks another.
                    currentOrganization = organizations.get(0);

                    AdapterOrganizations orgAdapter = new AdapterOrganizations(this, organizations,
                            OrganizationsCache.getInstance().getEnabledOrgs(), this);

                    orgAdapter.notifyDataSetChanged();
                    orgAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    spinnerOrgName.setAdapter(orgAdapter);
                    spinnerOrgName.setSelection(0);
                    spinnerOrgName.requestLayout();
                    // A Spinner reports its initial selection as well, so this also runs for the
                    // first organization once the layout is done.
                    spinnerOrgName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            // A position outside the list keeps the previous organization.
                            if (organizations.size() > position) {
                                currentOrganization = organizations.get(position);
                            }

                            // Each selection reloads creator suggestions and rebuilds the custom
                            // fields from that organization's columns.
                            executeRequestCallForGetOrganizationUsersinCreator(currentOrganization.getIdOrganization());

                            refreshOrganization(currentOrganization);
                        }

                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // Only the organization row is shown; the server row stays hidden.
                    spinnerServerName.setVisibility(View.INVISIBLE);
                    labelServerName.setVisibility(View.INVISIBLE);
                    spinnerOrgName.setVisibility(View.VISIBLE);
                    labelOrgName.setVisibility(View.VISIBLE);
                }
            } else {
                spinnerServerName.setVisibility(View.GONE);
                labelServerName.setVisibility(View.GONE);
                spinnerOrgName.setVisibility(View.INVISIBLE);
                labelOrgName.setVisibility(View.INVISIBLE);
            }
        } else {
            // Non-cloud profiles show the remote site spinner only when the setting is on and the
            // cache returned a list.
            if (remoteSitesVisible) {
                sites = RemoteSitesSingleton.getInstance().getAllSitesOrdered();
                if (sites != null) {
                    AdapterSites siteAdapter = new AdapterSites(this, sites,
                            RemoteSitesSingleton.getInstance().getEnabledSites());

                    siteAdapter.notifyDataSetChanged();
                    siteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    spinnerServerName.setAdapter(siteAdapter);
                    // Defaults to the central server's position in the ordered list.
                    spinnerServerName.setSelection(RemoteSitesSingleton.getInstance().getCentralServerPosition(sites));
                    spinnerServerName.requestLayout();
                    spinnerServerName.setVisibility(View.VISIBLE);
                    labelServerName.setVisibility(View.VISIBLE);
                    spinnerOrgName.setVisibility(View.INVISIBLE);
                    labelOrgName.setVisibility(View.INVISIBLE);
                }
            } else {
                spinnerServerName.setVisibility(View.INVISIBLE);
                labelServerName.setVisibility(View.INVISIBLE);
                spinnerOrgName.setVisibility(View.INVISIBLE);
                labelOrgName.setVisibility(View.INVISIBLE);
            }
        }

        // Edit mode: loads assignees and creators, fills the fields from the ticket, and shows the
        // full form without the quick summary.
        if (ticket != null) {
            // Assignees are loaded even though the assignee row is hidden in edit mode.
            executeRequestCallForHelpDeskUsers();
            if (currentProfile.isCloudType()) {
                executeRequestCallForGetOrganizationUsersinCreator(ticket.getOrganizationId());
                // Edit mode takes its organization from the ticket's organization id instead of
                // the spinner.
                currentOrganization = getOrgById(ticket.getOrganizationId());
            } else {
                executeRequestCallForGetUsersinCreator();
            }
            // The flag is set before loadFieldsFormEditTicket, whose removeLoadingIcon call
            // depends on it.
            isQuickEditTicketShown = false;
            loadFieldsFormEditTicket();
            title.setText("ticket " + ticket.getId());
            quickSummary.setVisibility(View.GONE);
            ticketEditableView.setVisibility(View.VISIBLE);
            addingBanners(R.id.idTicketEditableScroll, banners);
        } else {
            // New ticket in quick mode: only the quick summary and the attachment row are shown,
            // and the keyboard is brought up.
            if (currentProfile.isQuickTicketOn()) {
                isQuickEditTicketShown = true;
                title.setText(TITLE_SCREEN_NEW_TICKET);
                buttonAttachment.setVisibility(View.VISIBLE);
                attachmentField.setVisibility(View.VISIBLE);
                //Toggle visibility of quick summary and the full ticket detail screen
                quickSummary.setVisibility(View.VISIBLE);
                ticketEditableView.setVisibility(View.GONE);
                // Starts with the unassigned prompt until a user is picked.
                txtHelpDeskUsers.setText(getString(R.string.HelpDeskUsersUnassignedPropmpt));
                loading_view.setVisibility(View.GONE);
                // Save follows the quick text in this mode.
                txtQuickSummary.addTextChangedListener(summaryTextWatcher);
                showKeyboard();
                addingBanners(R.id.idTicketEditableScroll, banners);
                banners.setVisibility(View.GONE);
            } else {
                isQuickEditTicketShown = false;
                title.setText(TITLE_SCREEN_NEW_TICKET);
                // New ticket in full mode: the quick summary and the toggle button are hidden, and
                // assignees are loaded straight away.
                quickSummary.setVisibility(View.GONE);
                buttonAttachment.setVisibility(View.VISIBLE);
                attachmentField.setVisibility(View.VISIBLE);
                ticketEditableView.setVisibility(View.VISIBLE);
                layoutQuickSummaryTextAndMic.setVisibility(View.GONE);
                moreOptions.setVisibility(View.GONE);
                txtHelpDeskUsers.setText(getString(R.string.HelpDeskUsersUnassignedPropmpt));
                // Quick mode delays this load until the user opens more details.
                executeRequestCallForHelpDeskUsers();
                addingBanners(R.id.idTicketEditableScroll, banners);
            }
        }

        // Attached in every mode, so typing in the full summary also enables Save.
        summary.addTextChangedListener(summaryTextWatcher);
        moreOptions.setOnClickListener(listenerMoreOptions);
        txtHelpDeskUsers.setOnClickListener(listenerShowHelpDesk);

        // With organizations on, fields come from the organization's custom columns and are built
        // at once; non-cloud profiles fetch definitions; cloud without organizations builds none.
        if (organizationsVisible) {
            if (currentOrganization != null) {
                customAttributeArrayList = (ArrayList<CustomAttribute>) currentOrganization.getCustomColumns();
            } else {
                if (organizations != null && organizations.size() > 0) {
                    customAttributeArrayList = (ArrayList<CustomAttribute>) organizations.get(0).getCustomColumns();
                }
            }
            // For an edited ticket this only clears the loader, since fields were already built
            // from the ticket.
            handleSuccessResponseForGetCustomAttributes(customAttributeArrayList);
        } else if (!currentProfile.isCloudType()) {
            executeRequestCallForCustomAttributes();
        }
    }

    /**
     * Linear search by organization id; returns null when no cached organization matches.
     */
    private Organization getOrgById(int organizationId) {

        for (Organization org : organizations) {
            if (org.getIdOrganization() == organizationId) {
                return org;
            }
        }
        return null;
    }

    /**
     * Rebuilds the custom fields from an organization's columns, first putting the unspecified
     * choice at the top of each enum option list.
     */
    public void refreshOrganization(Organization org) {
        customAttributeArrayList = (ArrayList<CustomAttribute>) org.getCustomColumns();
        for (CustomAttribute customAttribute : customAttributeArrayList) {
            // The list is changed in place on the organization, so checking the first option keeps
            // repeated selections from adding it twice: ["Low","High"] becomes
            // ["Unspecified","Low","High"] once.
            if (customAttribute.getType().equalsIgnoreCase(CUSTOM_ATTRIBUTE_LIST_TYPE) && customAttribute
                    .getOptions() != null && customAttribute.getOptions().size() > 0
                    && customAttribute.getOptions().get(0).equalsIgnoreCase("Unspecified") == false) {
                customAttribute.getOptions().add(0, UNSPECIFIED_CUSTOM_VALUE);
            }
        }
        // This also clears the loader shown by the users request started with it.
        handleSuccessResponseForGetCustomAttributes(customAttributeArrayList);
    }

    /**
     * Fills the full form from the ticket being edited and builds its custom attribute fields.
     */
    public void loadFieldsFormEditTicket() {

        // Attachments are not offered when editing.
        buttonAttachment.setVisibility(View.GONE);
        attachmentField.setVisibility(View.GONE);

        if (ticket != null) {
            // An existing non-empty summary enables Save at once, since no text change will fire.
            if (ticket.getSummary() != null && ticket.getSummary().length() > 0) {
                btnSave.setEnabled(true);
            }
            if (ticket.getSummary() != null) {
                summary.setText(ticket.getSummary());
            }

            description.setText(ticket.getDescription());

            // Priority is 1-based and the spinner is 0-based, so priority 3 selects position 2.
            spinnerPriority.setSelection(ticket.getPriority() - 1);
            // Selects the ticket's site by id; with no match the spinner keeps its default.
            if (sites != null) {
                for (int i = 0; i < sites.size(); i++) {
                    if (sites.get(i).getId() == ticket.getSiteId()) {
                        spinnerServerName.setSelection(i);
                        break;
                    }
                }
            }
            // The assignee row is hidden, so the copy made in createTicketObject keeps the
            // existing assignee.
            txtHelpDeskUsers.setVisibility(View.GONE);
            lblAssign.setVisibility(View.GONE);
            Date dueDate = ticket.getDueDate();
            if (dueDate != null) {
                // Uses the same yyyy-MM-dd pattern that getDateFromString tries first, so an
                // unchanged date parses back.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String date = sdf.format(dueDate);
                txtDate.setText(date);
            } else {
                txtDate.setText("");
            }
            // The picker opens at the ticket's stored due date.
            txtDate.setOnClickListener(new OnDueDateClick(this));

            // A new list, so only this ticket's fields are read back on save.
            attributeList = new ArrayList<>();

            // Iterates the ticket's attributes after the due_date entry was removed in
            // loadScreenItems.
            for (CustomAttribute customAttribute : ticket.getmCustomAttributes()) {

                if (customAttribute.getType().equalsIgnoreCase(CUSTOM_ATTRIBUTE_LIST_TYPE) && (
                        customAttribute.getOptions() == null || customAttribute.getOptions().size()
                                == 0)) {
                    break;
                } else {
                    TextView textView = new TextView(this);
                    int marginTop = (int) getResources()
                            .getDimensionPixelSize(R.dimen.ticket_editable_top_margin);
                    int marginSides = (int) getResources()
                            .getDimensionPixelSize(R.dimen.ticket_editable_horizontal_margin);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    params.setMargins(marginSides, marginTop, marginSides, 0);

                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                            .getDimension(R.dimen.ticket_editable_text_size));

                    textView.setSingleLine(true);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setLayoutParams(params);
                    textView.setTextColor(getResources().getColor(android.R.color.black));
                    textView.setText(customAttribute.getLabel() != null ?
                                    customAttribute.getLabel() + ":" : customAttribute.getName()
                                    .replace("_", " ") + ":"
                    );
                    customFieldsView.addView(textView);

                    // The field shows the ticket's current value; no default is applied when
                    // editing.
                    SpiceEditText spiceEditText = getView(customAttribute);
                    spiceEditText.setTag(customAttribute.getName());
                    attributeList.add(spiceEditText);
                    customFieldsView.addView(spiceEditText);
                }


            }
        }
        removeLoadingIcon();
    }


    /**
     * Builds one input field for an attribute, prefilled with its value, with the behaviour chosen
     * by type: list and date open pickers, int and float restrict input, text gets two lines
     * minimum, string one line, and any other or null type stays a plain field.
     */
    private SpiceEditText getView(CustomAttribute customAttribute) {

        SpiceEditText text;
        text = new SpiceEditText(this);
        int marginSides = (int) getResources()
                .getDimensionPixelSize(R.dimen.device_editable_horizontal_margin);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params.setMargins(marginSides, 0, marginSides, 0);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.device_editable_text_size));
        // Callers may overwrite this, as handleSuccessResponseForGetCustomAttributes does with the
        // default.
        text.setText(customAttribute.getValue());

        String type = customAttribute.getType();

        if (type != null) {

            // List and date fields cannot take typed text; focusable is turned off so a tap goes
            // straight to the click listener.
            if (type.equals(CUSTOM_ATTRIBUTE_LIST_TYPE) || type.equals(CUSTOM_ATTRIBUTE_DATE_TYPE)) {
                text.setFocusable(false);
                /* This is to make sure spinner isn't selected by default*/
                TicketEditableActivity.listListener listalistener = new TicketEditableActivity
                        .listListener(customAttribute, text);
                // Both listeners are built, but only the one matching the type is attached.
                TicketEditableActivity.dateListener datelistener = new TicketEditableActivity
                        .dateListener(customAttribute, text);
                // The type check is exact and case-sensitive here.
                if (type.equals(CUSTOM_ATTRIBUTE_LIST_TYPE)) {
                    text.setOnClickListener(listalistener);
                } else {
                    text.setOnClickListener(datelistener);
                }
            } else {

                // Uses a string switch; unlisted types keep the default input settings.
                switch (type) {
                    case CUSTOM_ATTRIBUTE_NUMBER_TYPE:
                        text.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                    case CUSTOM_ATTRIBUTE_FLOAT_TYPE:
                        // Allows digits and a decimal point.
                        text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType
                                .TYPE_NUMBER_FLAG_DECIMAL);
                        break;
                    case CUSTOM_ATTRIBUTE_TEXT_TYPE:
                        text.setMinLines(2);
                        break;
                    case CUSTOM_ATTRIBUTE_STRING_TYPE:
                        text.setSingleLine(true);
                        break;

                }
            }
        }
        text.setLayoutParams(params);

        return text;
    }


    /**
     * Builds the Assign To items: index 0 is the unassigned prompt, followed by users whose role
     * is neither end_user nor reporting, in list order.
     */
    private String[] loadUsersHelpDesk() {
        if (UsersHelpDesk != null) {
            // The full list is also handed to Cache as the people list.
            Cache.getInstance().setPeopleList(UsersHelpDesk);
            // With 5 users of which 2 are end_user, the count is 3 and the array has 4 slots.
            int sizeFor = getCorrectSourceSize(UsersHelpDesk);
            String[] list = new String[sizeFor + 1];

            // Unassigned sits at index 0, so the user items start at index 1.
            list[0] = getString(R.string.HelpDeskUsersUnassignedPropmpt); // Add unassigned option for tickets without assignee

            // i counts filled slots and j walks the users, so skipped roles leave no gaps.
            for (int i = 1, j = 0; j < UsersHelpDesk.size(); j++) {

                if (UsersHelpDesk.get(j).getRole().equals("end_user") || UsersHelpDesk.get(j)
                        .getRole().equals("reporting")) {
                } else {

                    list[i] = UsersHelpDesk.get(j).getDisplayFullName();
                    i++;
                }
            }
            return list;

        }
        return null;
    }

    /**
     * One entry per user: the email when the first or last name is empty, otherwise the display
     * name.
     */
    private String[] loadUsers() {
        if (Users != null) {
            String[] list = new String[Users.size()];
            for (int i = 0, j = 0; j < Users.size(); j++) {
                // A user with an empty last name appears by email, for example.
                if (Users.get(j).getName().isEmpty() || Users.get(j).getLastName().isEmpty()) {
                    list[i] = Users.get(j).getEmail();
                } else {
                    list[i] = Users.get(j).getDisplayFullName();
                }
                i++;
            }
            return list;

        }
        return null;
    }

    /**
     * Shows the Assign To dialog and records the picked user in userSelected.
     */
    private void loadUsersHelpDeskInAlerDialog() {
        if (UsersHelpDesk != null) {


            // Returns null only when UsersHelpDesk is null, which was already checked.
            final String[] source = loadUsersHelpDesk();
            if (source != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Assign To");
                builder.setItems(source, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        txtHelpDeskUsers.setText(source[which]);
                        // Reset first, so picking the unassigned prompt leaves no assignee, since
                        // no user's name equals it.
                        userSelected = null;
                        for (User user : UsersHelpDesk) {
                            if (!user.getRole().equals("end_user") && !(user.getRole().equals(
                                    "reporting"))) {

                                // Case-insensitive name match; the first matching eligible user
                                // wins.
                                if (user.getDisplayFullName().equalsIgnoreCase(source[which])) {
                                    userSelected = user;
                                    break;
                                }
                            }
                        }
                    }
                });

                // Kept in a field so it can be hidden later; listListener reuses this field for
                // its own dialogs.
                dialogUsersHelpDesk = builder.create();
                dialogUsersHelpDesk.show();
            }


        }

    }

    /**
     * Gives txtContact a dropdown built from loadUsers and wires the pick listener.
     */
    private void loadUsersHelpDeskInAutoCompletion() {
        if (Users != null) {

            String[] source = loadUsers();
            if (source != null) {


                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout
                        .simple_dropdown_item_1line, source);
                //Set adapter to AutoCompleteTextView
                txtContact.setAdapter(adapter);
                // The pick listener matches the picked text back to a User to set creatorSelected.
                txtContact.setOnItemClickListener(listenerCreatorAutoCompletionOnClick);
            }


        }

    }

    /**
     * Chooses the request: any attachment goes through the attachment create path, otherwise a new
     * ticket is created and an existing one edited.
     */
    private void saveTicket() {
        showLoadingIcon();
        // The attachment check comes first, so an attachment wins over the create or edit choice.
        if (attachment == null) {
            if (ticket == null) {
                executeRequestCallForCreateTicket();
            } else {
                executeRequestCallForEditTicket();
            }
        } else { //It has an attachment.
            // This path calls createTicketObject itself and sends the creator email separately.
            executeRequestCallForCreateTicketWithAttachment();
        }
    }

    /**
     * Puts the logged-in username in the contact field and tag, then shows the creator's name when
     * editing a ticket that has one.
     */
    public void setContact() {
        ProfileUser user = Cache.getCurrentUser();

        if (user != null) {
            // The tag keeps the username even after the text is changed, which ticketInJsonFormat
            // relies on when the text is empty.
            txtContact.setTag(user.getUsername());
            txtContact.setText(user.getUsername());
            // The display name only replaces the text; the tag still holds the logged-in username.
            if (ticket != null && ticket.getCreator() != null) {
                txtContact.setText(ticket.getCreator().getDisplayFullName());
            }
        }
    }

    /**
     * Validates and starts saving: it needs a non-blank full summary, or a non-blank quick text
     * while the quick form is shown.
     */
    public void onDoneClicked() {
        // Disabled first so a second tap cannot send twice; executeRequestAgain reads this state
        // to know a save is pending.
        btnSave.setEnabled(false);
        // Whether hideKeyboard returns or throws, the same summary check runs; a Throwable is
        // rethrown after it.
        try {
            hideKeyboard();
        } catch (Exception e) {
            // The full summary is checked first even in quick mode, since switching forms copies
            // text into it.
            if (summary != null && summary.getText().toString().trim().length() > 0) {
                saveTicket();
            } else if (isQuickEditTicketShown == true && (txtQuickSummary != null && txtQuickSummary
                    .getText().toString().trim().length() > 0)) {
                saveTicket();
            } else {
                btnSave.setEnabled(true);
                if (isQuickEditTicketShown == true) {
                    Toast.makeText(this, "Please enter some text for your ticket summary", Toast
                            .LENGTH_SHORT).show();
                }
            }
            return;
        } catch (Throwable x) {
            if (summary != null && summary.getText().toString().trim().length() > 0) {
                saveTicket();
            } else if (isQuickEditTicketShown == true && (txtQuickSummary != null && txtQuickSummary
                    .getText().toString().trim().length() > 0)) {
                saveTicket();
            } else {
                btnSave.setEnabled(true);
                if (isQuickEditTicketShown == true) {
                    Toast.makeText(this, "Please enter some text for your ticket summary", Toast
                            .LENGTH_SHORT).show();
                }

            }
            // After the check, a non-Exception Throwable propagates to the caller.
            throw x;
        }

        // Normal path: with no usable summary, Save is re-enabled and only quick mode shows the
        // toast.
        if (summary != null && summary.getText().toString().trim().length() > 0) {
            saveTicket();
        } else if (isQuickEditTicketShown == true && (txtQuickSummary != null && txtQuickSummary
                .getText().toString().trim().length() > 0)) {
            saveTicket();
        } else {
            btnSave.setEnabled(true);
            if (isQuickEditTicketShown == true) {
                Toast.makeText(this, "Please enter some text for your ticket summary", Toast
                        .LENGTH_SHORT).show();
            }

        }


    }

    /**
     * Returns RESULT_CANCELED with no data.
     */
    public void onCancelClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }


    /**
     * Serializes a ticket as {"id":..., "ticket":{...}} in UTF-8 JSON, putting custom attributes
     * beside the fixed fields; returns null if the request body cannot be built.
     */
    private RequestBody ticketInJsonFormat(Ticket ticket) {
        JSONObject jsonObject = new JSONObject();
        JSONObject topJsonObject = new JSONObject();

        try {
            // Null here means submitted_by_email is left out of the payload.
            String emailCreator = null;

            // The creator email falls back to the typed contact text, or to the tag that
            // setContact stores (the logged-in username) when the text is empty, only when neither
            // the ticket nor the autocomplete supplies a creator. An existing ticket with a creator
            // and no new selection sends no submitted_by_email.
            if (ticket.getCreator() == null && creatorSelected == null) {
                String typedContact = txtContact.getText().toString();
                emailCreator = TextUtils.isEmpty(typedContact) ? txtContact.getTag().toString() : typedContact;
            } else if (creatorSelected != null) {
                emailCreator = creatorSelected.getEmail();
            }
            // Only tickets for which isNew() is false carry a top-level id.
            if (!ticket.isNew()) {
                topJsonObject.put("id", ticket.getId());
            }
            if (emailCreator != null) {
                jsonObject.put("submitted_by_email", emailCreator);
            }
            if (ticket.getSummary() != null) {
                jsonObject.put("summary", ticket.getSummary());
            }
            // Priority is sent as the 1-based number from createTicketObject.
            jsonObject.put("priority", ticket.getPriority() );
            jsonObject.put("description", ticket.getDescription());
            // Cloud profiles always send the organization id as a string; other profiles send a
            // site id only for a named non-central site.
            if (currentProfile.getType() == ProfileUser.cloudType) {
                jsonObject.put("organization_id", String.valueOf(ticket.getOrganizationId()));
            } else {
                // The central server and an empty site name send no site_id.
                if (ticket.getSiteName() != null && !ticket.getSiteName().equals
                        ("Central Server")) {
                    int id = RemoteSitesSingleton.getInstance().getSiteId(ticket.getSiteName());
                    // A name the site cache does not know returns -1 and is left out.
                    if (id != -1) {
                        jsonObject.put("site_id", String.valueOf(id));
                    }
                }
            }
            // Links the ticket to the device it was opened from.
            if (device != null) {
                jsonObject.put("ticketable_type", "Device");
                jsonObject.put("ticketable_id", device.getId());
            }

            if (ticket.getAssignee() != null) {
                jsonObject.put("assigned_to", ticket.getAssignee().getId());
            }
            // The due date is sent in Date.toString() form, or as an empty string when none is
            // set.
            String dateValue = "";
            if (ticket.getDueDate() != null) {
                dateValue = ticket.getDueDate().toString();
            }
            // Each attribute becomes a field named after it inside the ticket object.
            for (CustomAttribute customAttribute : ticket.getmCustomAttributes()) {

                jsonObject.put(customAttribute.getName(), customAttribute.getValue());
            }
            // Written after the attributes, so an attribute named due_at or due_date is
            // overwritten by the due date.
            jsonObject.put("due_at", dateValue);
            jsonObject.put("due_date", dateValue);

            topJsonObject.put("ticket", jsonObject);
        } catch (JSONException exeption) {
            Log.e(LOG_TAG, "error creating the json object");
        }
        // On a JSONException the object built so far is still serialized.
        String json = topJsonObject.toString();
        RequestBody fileBody = null;
        // Any failure here is only logged and null is returned.
        try {
            fileBody = RequestBody.create(MediaType.parse("application/json"), json.getBytes
                    ("UTF-8"));
        } catch (Exception exeption) {
            Log.e(LOG_TAG, "error creating the json object");
        }

        return fileBody;
    }

    /**
     * Builds the Ticket to send from the form: a copy of the edited ticket or a new one carrying
     * the chosen assignee, with fields read from the views.
     */
    public Ticket createTicketObject() {

        Ticket newTicket = new Ticket();
        // Only new tickets take userSelected; an edited copy keeps its assignee.
        if (this.ticket == null) {
            newTicket.setAssignee(userSelected);
        } else {
            // The copy constructor keeps the edited ticket's id and any fields the form does not
            // set.
            newTicket = new Ticket(this.ticket);
        }
        // When no attribute fields exist, the ticket keeps whatever attributes it already had.
        if (attributeList != null) {
            ArrayList<CustomAttribute> newCustomAttributes = new ArrayList<>();
            // In edit mode the fields were built from the ticket's attributes, and in create mode
            // from customAttributeArrayList.
            List<CustomAttribute> sourceAttributes = this.ticket != null
                    ? this.ticket.getmCustomAttributes() : customAttributeArrayList;
            for (EditText editText : attributeList) {

                String val = editText.getText().toString();
                String tag = (String) editText.getTag();
                // Values are matched by tag name to the list the fields were built from: the
                // ticket's attributes when editing, otherwise customAttributeArrayList. Empty
                // fields are left out, so the ticket carries only attributes the user filled in.
                if (sourceAttributes != null && val.isEmpty() == false && tag != null) {
                    for (CustomAttribute ca : sourceAttributes) {
                        if (tag.equalsIgnoreCase(ca.getName())) {
                            // The matched definition object itself receives the value, so the
                            // source list is updated too.
                            ca.setValue(val);
                            newCustomAttributes.add(ca);
                            break;
                        }
                    }
                }
            }
            // Replaces the attributes with only the filled-in ones.
            newTicket.setCustomAttributes(newCustomAttributes);
        }

        newTicket.setDescription(description.getText().toString());

        String s = "";
        // In quick mode the quick text is the summary source; otherwise the full summary field is.
        if (isQuickEditTicketShown) {
            // Newlines, such as those added by speech input, become spaces.
            s = txtQuickSummary.getText().toString().replace("\n", " ");
            // Keeps at most 80 characters: a 120-character text becomes its first 80.
            newTicket.setSummary(s.substring(0, s.length() < MAX_CHARACTERS ? s.length() : MAX_CHARACTERS));
            // Text of 80 characters or more also fills the description when it is empty or "(no
            // description)", so the full wording is kept.
            if (newTicket.getSummary() != null && newTicket.getSummary().length() >= MAX_CHARACTERS) {
                if (newTicket.getDescription() == null || newTicket.getDescription().length() == 0
                        || newTicket.getDescription().equals("(no description)"))
                    newTicket.setDescription(s);
            }
        } else {
            newTicket.setSummary(summary.getText().toString());
        }

        // Spinner position 0 maps to priority 1.
        newTicket.setPriority(spinnerPriority.getSelectedItemPosition() + 1);

        // The organization is read from the spinner only for new tickets with organizations on;
        // edited tickets keep the copied organization.
        if (currentProfile.getType() == ProfileUser.cloudType) {
            if (organizationsVisible && ticket == null) {
                // The spinner's items are Organization objects from AdapterOrganizations.
                Organization currentOrg = (Organization) spinnerOrgName.getSelectedItem();

                if (currentOrg != null) {
                    newTicket.setOrganizationId(currentOrg.getIdOrganization());
                    String nameOrganization = currentOrg.getOrgName();
                    newTicket.setOrganizationName(nameOrganization);
                }
            }
        } else {
            if (remoteSitesVisible) {
                // Non-cloud tickets get the selected site name, or an empty name when no site is
                // selected or sites are off.
                RemoteSite selectedVirtualSite = (RemoteSite) spinnerServerName.getSelectedItem();

                newTicket.setRemoteSiteName(selectedVirtualSite != null ?
                        selectedVirtualSite.getSiteName() : "");
            } else {
                newTicket.setRemoteSiteName("");
            }
        }

        String date = txtDate.getText().toString();

        // An empty date leaves the copied or null due date; an unparseable one sets null.
        if (!date.isEmpty()) {
            newTicket.setDueDate(getDateFromString(date));
        }
        // Stamped with the current time on every build.
        newTicket.setUpdatedAt(new Date());

        return newTicket;
    }

    /*- +++ Hide soft keyboard start +++ -*/
    private void hideKeyboard() {
        // Closes the keyboard for whichever view has focus; with no focused view nothing happens.
        InputMethodManager imm = (InputMethodManager) getSystemService
                (Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // Show keyboard after the quick summary is shown up
    private void showKeyboard() {
        // Gives the quick summary field focus so the keyboard can come up for it.
        txtQuickSummary.requestFocusFromTouch();
    }
    /*- +++ Hide soft keyboard end +++ -*/

    /*- +++ Invokes methods that show both camera and gallery Start +++ -*/

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // Permission requests use code 1 for the camera and code 2 for the gallery.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every requested permission must be granted before the camera or gallery opens; otherwise
        // nothing happens.
        boolean permissionsGranted = true;

        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                permissionsGranted = false;
                break;
            }
        }
        if (permissionsGranted) {
            switch (requestCode) {
                case 1:
                    showCamera();
                    break;
                case 2:
                    showGallery();
                    break;
            }
        }
    }

    /**
     * Asks for camera and both storage permissions under code 1, first showing a snackbar with an
     * OK action when a rationale should be shown.
     */
    @TargetApi(22)
    private void requestCameraPermission() {
        /* Asks user to give permission for camera*/
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            // The snackbar stays until the user taps OK, which sends the same request.
            Snackbar.make(mainLayout, "Camera access is required to upload an attachment.",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(TicketEditableActivity.this,
                                    new String[]{
                                            Manifest.permission.CAMERA, Manifest.permission
                                            .READ_EXTERNAL_STORAGE, Manifest.permission
                                            .WRITE_EXTERNAL_STORAGE
                                    },
                                    1);
                        }
                    }).show();
        } else {
            // With no rationale needed the request goes out directly.
            ActivityCompat.requestPermissions(
                    this, new String[]{
                            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 1);
        }
    }

    /**
     * Asks for both storage permissions under code 2; the rationale snackbar is shown only when
     * both permissions call for one.
     */
    @TargetApi(22)
    private void requestGalleryPermission() {
        if (//TODO: Cover case when permission has been denied permanently
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                        .READ_EXTERNAL_STORAGE)
                        && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest
                        .permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(mainLayout, "Gallery access is required to upload an attachment.",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(TicketEditableActivity.this,
                                    new String[]{
                                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest
                                            .permission.WRITE_EXTERNAL_STORAGE
                                    },
                                    2);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(
                    this, new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission
                            .WRITE_EXTERNAL_STORAGE
                    }, 2);
        }
    }

    /**
     * Offers three choices: Gallery and Camera check runtime permissions first on API 23 and
     * above, and Clear drops the current attachment.
     */
    private void showAskDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Upload Files Option");
        builder.setMessage("How do you want to set your file?");

        // Both storage permissions must already be granted; otherwise requestGalleryPermission
        // asks for them.
        builder.setPositiveButton("Gallery", (dialog, which) -> {
            /* If android version is 6.0 or higher then check for permissions*/
            if (Build.VERSION.SDK_INT > 22) {
                // Permissions are checked against the application context.
                if (ActivityCompat.checkSelfPermission(getApplication(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplication(),
                        Manifest.permission
                                .WRITE_EXTERNAL_STORAGE) == PackageManager
                        .PERMISSION_GRANTED) {
                    showGallery();
                } else {
                    requestGalleryPermission();
                }
            } else {    //If android version is lower than 6.0 then continue as usual
                showGallery();
            }
        });

        // Clear empties the field, the camera URI and the attachment file.
        builder.setNeutralButton("Clear", (dialog, which) -> {
            attachment = null;
            bitmapAttach = null;
            fileUri = null;
            attachmentField.setText("");
        });

        // The Camera choice needs camera plus both storage permissions.
        builder.setNegativeButton("Camera", (dialog, which) -> {
            if (Build.VERSION.SDK_INT > 22) {
                // Any one missing permission sends all three to requestCameraPermission.
                if (ActivityCompat.checkSelfPermission(getApplication(),
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplication(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getApplication(),
                        Manifest.permission
                                .WRITE_EXTERNAL_STORAGE) == PackageManager
                        .PERMISSION_GRANTED) {
                    showCamera();
                } else {
                    requestCameraPermission();
                }
            } else { //If android version is lower than 6.0 then continue as usual
                showCamera();
            }
        });
        builder.show();
    }

    /**
     * Opens an image picker; onActivityResult resolves the returned URI to a file path under
     * GALLERY_PICTURE.
     */
    private void showGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, null);
        galleryIntent.setType("image/*");
        // Extra kept on the pick intent; the result is read from the returned URI.
        galleryIntent.putExtra("return-data", true);
        startActivityForResult(galleryIntent, GALLERY_PICTURE);
    }

    /**
     * Creates a MediaStore image row and asks the camera app to write the photo into it, keeping
     * the row's URI in fileUri for onActivityResult.
     */
    private void showCamera() {

        // Generate a timestamp for the file name

        String timeStamp = (new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date());
        // this file will be saved in the gallery
        ContentValues values = new ContentValues();
        // The title follows IMG_yyyyMMdd_HHmmss.jpg, using the default time zone.
        values.put(MediaStore.Images.Media.TITLE, "IMG_" + timeStamp + ".jpg");

        try {
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            // The insert happens before the camera starts, so the photo goes into this row.
            fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

            // The result arrives under CAMERA_REQUEST.
            startActivityForResult(cameraIntent, CAMERA_REQUEST);
        } catch (UnsupportedOperationException e) {
            // Handle unsupported storage implementations
            if (e.getMessage().contains("Unknown URI")) {
                // Only the Unknown URI case shows a message; other unsupported-operation errors
                // are dropped silently.
                Toast.makeText(getApplicationContext(), "An SD card is required",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    /*- Invokes methods that show both camera and gallery End -*/


    private int getCorrectSourceSize(ArrayList<User> userList) {
        // Counts users whose role is neither end_user nor reporting, which sizes the Assign To
        // list.
        int size = 0;
        for (int j = 0; j < userList.size(); j++) {

            // An empty branch means the role is skipped.
            if (userList.get(j).getRole().equals("end_user") || userList.get(j).getRole().equals
                    ("reporting")) {
            } else {

                size++;
            }
        }

        return size;
    }

    /**
     * Parses a date string in two formats: yyyy-MM-dd in the default locale first, then "MMM dd,
     * yyyy" in US English; returns null when neither matches.
     */
    private Date getDateFromString(String datePattern) {
        // This pattern matches the text mDateSetListener and loadFieldsFormEditTicket write.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            return dateFormat.parse(datePattern);
        } catch (ParseException ex) {
            Log.e(LOG_TAG, "Error when attempting to parse dateFormat");
            // The fallback covers abbreviated English month names with a comma before the year.
            dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US); // This corresponds to the
            // format passed by default
            try {
                return dateFormat.parse(datePattern);
            } catch (ParseException e) {
                Log.e(LOG_TAG, "Error when attempting to parse dateFormat");
            }
        }
        // Reached only when both patterns fail.
        return null;
    }

    /**
     * Starts speech input under request code 101 when the search app check passes, or else offers
     * to install that app.
     */
    private void startRecognizerVoice() {
        // The check looks for a specific installed package and its activities.
        if (voiceSearchExists() == true) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // Specify the language model
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, "en-US");
            try {
                // A failure to start the recognizer shows a toast instead of crashing.
                startActivityForResult(intent, 101);
            } catch (Exception e) {
                Toast.makeText(getApplication().getApplicationContext(),
                        "Error initializing speech " +
                                "to text engine.", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Without the package the user gets a dialog offering to install it.
            showNoGoogleAppDialog();
        }
    }

    /**
     * Voice search requires Google Search/Quick Search Box package installed
     */
    private boolean voiceSearchExists() {
        // Both conditions must hold: the package is installed, and one of its two named activities
        // appears among launcher activities.
        final Intent voiceIntent = new Intent(Intent.ACTION_MAIN, null);
        voiceIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        final PackageManager pm = getPackageManager();
        boolean isGoogleSearchInstalled = false;

        // Walks every installed package looking for the exact package name.
        List<PackageInfo> packs = pm.getInstalledPackages(0);

        List<ResolveInfo> listOfInstalledApps = getPackageManager().queryIntentActivities
                (voiceIntent, 0);

        for (PackageInfo pi : packs) {
            String packageName = pi.applicationInfo.packageName;

            if (packageName != null && packageName.equals("com.google.android.googlequicksearchbox")) {
                //Voice search uses the quick search box installed
                isGoogleSearchInstalled = true;
                break;
            }
        }

        // Without the package, launcher activities are not checked.
        if (!isGoogleSearchInstalled) {
            return false;
        } else {
            boolean voiceSearchPresent = false;

            // Matches exact activity class names; either one is enough.
            for (ResolveInfo resolve : listOfInstalledApps) {
                ActivityInfo activity = resolve.activityInfo;
                if (activity != null && activity.name != null && (activity.name.equals
                        ("com.google.android.googlequicksearchbox.VoiceSearchActivity")
                        || activity.name.equals("com.google.android.googlequicksearchbox" +
                        ".SearchActivity"))) {
                    //Voice search activity is present
                    voiceSearchPresent = true;
                    break;
                }
            }
            return voiceSearchPresent;
        }
    }

    /**
     * Explains why the microphone needs the search app, with an install button and a cancel
     * button.
     */
    private void showNoGoogleAppDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Google app detected");
        builder.setMessage("In order to use the microphone you need to install the Google app on your device.");
        builder.setPositiveButton("Install app", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the app's store listing through the market URI scheme.
                    intent.setData(Uri.parse("market://details?id=com.google.android.googlequicksearchbox"));
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // Devices with no handler for that URI get a toast.
                    Toast.makeText(getApplicationContext(), "No Play Store detected", Toast
                            .LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.option_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }


    /**
     * Hides the full form and shows the loader; the quick summary is hidden only while creating.
     */
    @Override
    public void showLoadingIcon() {
        ticketEditableView.setVisibility(View.GONE);
        loading_view.setVisibility(View.VISIBLE);
        // For an existing ticket the quick summary is already gone, so it is not touched.
        if (ticket == null) {
            quickSummary.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shown again for new tickets in either form; the quick summary container comes back when the
     * loader clears.
     */
    @Override
    public void removeLoadingIcon() {
        // The full form stays hidden while the quick form is shown; "More details" opens it.
        ticketEditableView.setVisibility(isQuickEditTicketShown ? View.GONE : View.VISIBLE);
        // Clears the loader view.
        loading_view.setVisibility(View.GONE);
        // For new tickets this brings the quick summary back after loading.
        if (ticket == null) {
            quickSummary.setVisibility(View.VISIBLE);
        }
    }

    /*- +++ Date Picker Dialog Start +++ -*/

    private class OnDueDateClick implements View.OnClickListener {

        /**
         * Context for building the date picker dialog.
         */
        private Context ctx;

        public OnDueDateClick(Context ctx) {
            this.ctx = ctx;
        }

        /**
         * Opens a date picker for the due date, starting at the edited ticket's stored due date or
         * otherwise today, and writes the choice into txtDate.
         */
        public void onClick(View v) {
            int mYear;
            int mMonth;
            int mDay;
            DatePickerDialog dueDateDialog;

            // The start date comes from the ticket, not from txtDate, so a date picked earlier in
            // this session is not reused.
            if (ticket != null && ticket.getDueDate() != null) {
                Calendar temp = Calendar.getInstance();
                temp.setTime(ticket.getDueDate());

                mYear = temp.get(Calendar.YEAR);
                mMonth = temp.get(Calendar.MONTH);
                mDay = temp.get(Calendar.DAY_OF_MONTH);
            } else {
                final Calendar mCalendar = Calendar.getInstance();
                mYear = mCalendar.get(Calendar.YEAR);
                mMonth = mCalendar.get(Calendar.MONTH);
                mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
            }

            // mDateSetListener formats the picked day into txtDate.
            dueDateDialog = new DatePickerDialog(ctx, new mDateSetListener(txtDate), mYear, mMonth, mDay);
            // The neutral Clear button empties the field, which leaves the due date unchanged on
            // save.
            dueDateDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.dialog_clear), (dialog, which) -> txtDate.setText(""));
            dueDateDialog.show();
        }
    }

    /**
     * Writes a picked day into a text field as yyyy-MM-dd.
     */
    private class mDateSetListener implements DatePickerDialog.OnDateSetListener {

        private EditText dateText;

        mDateSetListener(EditText text) {
            dateText = text;
        }

        /**
         * monthOfYear is 0-based like Calendar.MONTH, so month 0 and day 5 format as yyyy-01-05.
         */
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar c = Calendar.getInstance();

            // Clearing first drops the current time fields, so the date is midnight of the picked
            // day.
            c.clear();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            Date ticketDueDate = c.getTime();
            // Uses the default locale and time zone, matching the first pattern in
            // getDateFromString.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

            String s = formatter.format(ticketDueDate);
            if (dateText != null) {
                dateText.setText(s);
            }
        }
    }

    /*- +++ Date Picker Dialog End +++ -*/

    // +++ Custom Attributes controllers Start +++ //

    private class dateListener implements View.OnClickListener {

        /**
         * The field to fill and the attribute it belongs to.
         */
        EditText t;
        CustomAttribute attribute;

        public dateListener(CustomAttribute _attribute, EditText _t) {
            attribute = _attribute;
            t = _t;
        }


        /**
         * Opens a date picker for a date-type custom attribute, titled with its label, writing the
         * choice into its field.
         */
        public void onClick(View arg0) {
            // Moves focus to the root layout before the dialog opens.
            mainLayout.requestFocus();


            int mYear;
            int mMonth;
            int mDay;
            DatePickerDialog dueDateDialog;
            // Starts from the attribute's stored value, which changes only when createTicketObject
            // writes values back, not from the field's current text.
            String date = attribute.getValue();
            String title = attribute.getLabel();
            Date dueDate = null;
            // A null value skips parsing and the picker starts at today.
            if (date != null) {
                dueDate = getDateFromString(date);
            }


            if (attribute != null && dueDate != null) {
                Calendar temp = Calendar.getInstance();
                temp.setTime(dueDate);

                mYear = temp.get(Calendar.YEAR);
                mMonth = temp.get(Calendar.MONTH);
                mDay = temp.get(Calendar.DAY_OF_MONTH);
            } else {
                final Calendar mCalendar = Calendar.getInstance();
                mYear = mCalendar.get(Calendar.YEAR);
                mMonth = mCalendar.get(Calendar.MONTH);
                mDay = mCalendar.get(Calendar.DAY_OF_MONTH);
            }

            // The same formatter used for the due date fills this field.
            dueDateDialog = new DatePickerDialog(TicketEditableActivity.this, new mDateSetListener(t), mYear, mMonth, mDay);

            // The title is the attribute label, which may be null.
            dueDateDialog.setTitle(title);

            // Clear empties the field, so the attribute is left out of the saved ticket.
            dueDateDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.dialog_clear), (dialog, which) -> t.setText(""));
            dueDateDialog.show();
        }

    }

    /**
     * Opens a choice dialog for an enum-type custom attribute and writes the picked option into
     * its field.
     */
    private class listListener implements View.OnClickListener {

        EditText t;
        CustomAttribute attribute;

        public listListener(CustomAttribute _attribute, EditText _t) {
            attribute = _attribute;
            t = _t;
        }

        @Override
        public void onClick(View v) {
            // Moves focus to the root layout before the dialog opens.
            mainLayout.requestFocus();
            // Options may include the unspecified entry added by refreshOrganization.
            final List listOfChoices = attribute.getOptions();

            // A null option list means the tap does nothing.
            if (listOfChoices != null) {
                final String[] source = new String[listOfChoices.size()];
                for (int i = 0; i < listOfChoices.size(); i++) {
                    source[i] = (String) listOfChoices.get(i);
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(TicketEditableActivity
                        .this);

                builder.setTitle(attribute.getLabel());
                builder.setItems(source, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The option string is written into the field as it is.
                        t.setText((CharSequence) listOfChoices.get(which));
                    }
                });

                // Stored in the same field as the Assign To dialog, replacing any earlier
                // reference.
                dialogUsersHelpDesk = builder.create();
                dialogUsersHelpDesk.show();
            }

        }

    }
    // --- Custom Attributes controllers End --- //
}
