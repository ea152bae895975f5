/*
 * Shows one help-desk ticket and lets the user act on it: read its header, attributes, purchases
 * and comments, add a public comment or an internal note with an optional image, and change
 * assignee, priority, due date, time spent and status. Every load starts in
 * executeRequestCallForTicket. The ticket response fans out into purchase, user and
 * custom-attribute requests, and each of their callbacks ends in loadTicketDetails, which redraws
 * the header, the attribute list and the comment list and wires every button. Actions go through
 * TicketsService, UsersService or PurchasesService. Their callbacks then reload the ticket,
 * refresh the list fragment in split view, or leave the screen. The last action and its arguments
 * are kept in fields and in the saved state so that executeRequestAgain can replay them.
 */
package com.belsanor.ui.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindColor;
import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belsanor.R;
import com.belsanor.cache.OrganizationsCache;
import com.belsanor.cache.RemoteSitesSingleton;
import com.belsanor.cache.TicketsCache;
import com.belsanor.db.Persistence;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.models.Comment;
import com.belsanor.models.CustomAttribute;
import com.belsanor.models.FileInformation;
import com.belsanor.models.MyNameComparable;
import com.belsanor.models.Organization;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.Purchase;
import com.belsanor.models.SpicyFile;
import com.belsanor.models.Ticket;
import com.belsanor.models.User;
import com.belsanor.models.list.BaseList;
import com.belsanor.networking.ProgressImgManager;
import com.belsanor.networking.ProgressImgObserver;
import com.belsanor.services.PurchasesService;
import com.belsanor.services.TicketsService;
import com.belsanor.services.UsersService;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.services.callbacks.ImageCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.services.exceptions.BelsanorException;
import com.belsanor.ui.activities.ActionDrawerListMenu;
import com.belsanor.ui.activities.BaseActivity;
import com.belsanor.ui.activities.CommentActivity;
import com.belsanor.ui.activities.TicketDetailActivity;
import com.belsanor.ui.activities.TicketEditableActivity;
import com.belsanor.ui.adapters.AdapterCommentList;
import com.belsanor.ui.adapters.AdapterPriorityList;
import com.belsanor.ui.adapters.AdapterPurchaseList;
import com.belsanor.ui.adapters.AdapterTicketDetailsList;
import com.belsanor.ui.adapters.AdapterUsersHelpDesk;
import com.belsanor.ui.strictMode.StrictModeHelper;
import com.belsanor.utilities.FileToDisk;
import com.belsanor.utilities.forFiles.FileUtility;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ProgressImgObserver so that ProgressImgManager can push download progress into
 * imageProgressUpdate. The fragment registers in onViewCreated and unregisters in onDestroyView.
 */
@SuppressLint("NewApi")
public class TicketDetailsFragment extends BaseFragment implements ProgressImgObserver {

    public static final String LOG_TAG = TicketDetailsFragment.class.getSimpleName();
    /**
     * Ticket id taken from the TICKET_DETAIL argument. Every fetch and the action bar title use
     * it, and it is the value saved in instance state to find the ticket again in TicketsCache.
     */
    private String ticketID;
    public View rootView;
    /**
     * ticketEdited and needListRefresh decide in onBackPressed whether the host receives
     * CODE_FOR_REFRESH and finishes. When neither is set, onBackPressed ends without finishing
     * anything.
     */
    protected boolean ticketEdited = false;
    protected boolean needListRefresh = false;
    @BindView(R.id.msgNoTicket)
    RelativeLayout layoutNoData;
    private ProfileUser currentUser;
    @State
    File attachment;
    /**
     * Content Uri that showCamera creates as the camera's output target. onActivityResult reads
     * the photo back from it for request 1.
     */
    private Uri fileUri;
    /**
     * typeAction, together with newComment, addTime and the purchase fields, is the record that
     * executeRequestAgain replays. It is saved and restored with the instance state.
     */
    private TypeAction typeAction;
    private CommentType commentType;
    private String newComment;
    private String addTime;
    AlertDialog dialogUsersHelpDesk = null;
    private boolean shouldShowTutorial;
    private View header, placeholderHeader, transparentHeader;
    private Button moreLessDetail;
    protected MenuItem menuEditButton;
    /**
     * Set once loadTicketDetails has finished a redraw. onViewStateRestored uses it to redraw from
     * the cached ticket instead of fetching again.
     */
    private Boolean isTicketApiCompleted = false;
    private List<CustomAttribute> ticketAttributes;
    private Unbinder unbinder;
    private ListView ticketDetailsList;
    @BindView(R.id.Refresh_TicketDetails)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.btnSaveComment)
    Button saveComment;
    @BindView(R.id.btnAttachmentClip)
    Button attachmentButton;
    @BindView(R.id.btnAttachmentTitle)
    Button attachmentText;
    @BindView(R.id.attachmentLayout)
    RelativeLayout attachmentLayout;
    @BindView(R.id.showing_loading_text)
    View loading_view;
    @BindView(R.id.lblNoComments)
    View lblNoComments;
    @BindView(R.id.bottomBanners)
    ViewGroup banners;
    @BindView(R.id.ticket_add_comment_layout)
    View newCommentLayout;
    @BindView(R.id.btnCommentDetail)
    Button commentButton;
    @BindView(R.id.comment_list)
    ListView commentList;
    @BindView(R.id.comments)
    View comments;
    @BindView(R.id.RV_Ticket_Detail)
    View mLayout;
    @BindView(R.id.list_overlay)
    View listviewOverlay;
    @BindView(R.id.btnInternalNote)
    Button internalNoteButton;
    @BindView(R.id.btnPublicResponse)
    Button publicResponseButton;
    @BindView(R.id.commentTypesLayout)
    View commentTypesLayout;
    @BindView(R.id.txtCommentDetail)
    EditText commentTextField;
    @BindView(R.id.ticketHeaderSticky)
    View stickyHeader;
    @BindView(R.id.ticketHeaderTop)
    View topHeader;
    @BindView(R.id.btnPriority)
    ImageButton priorityButton;
    @BindView(R.id.lblTicketDetailSummary)
    TextView ticketDetail;
    @BindView(R.id.btnDueDate)
    ImageButton dueDateButton;
    @BindView(R.id.btnAssign)
    ImageButton assignButton;
    @BindView(R.id.commentOptionsLayout)
    LinearLayout newCommentOptions;
    @BindView(R.id.commentOptionClose)
    Switch switchCloseTicket;
    @BindView(R.id.btnTimeSpent)
    ImageButton timeSpentButton;
    @BindView(R.id.btnStatus)
    ImageButton statusButton;
    @BindView(R.id.ticketButtonsBar)
    View buttonsBar;
    @BindDrawable(R.drawable.waiting_ticket)
    Drawable waitingTicketDrawable;
    @BindDrawable(R.drawable.closed_ticket)
    Drawable closedTicketDrawable;
    @BindDrawable(R.drawable.expired_tickets)
    Drawable expiredTicketDrawable;
    @BindDrawable(R.drawable.view_more_blue)
    Drawable viewMoreBlueDrawable;
    @BindDrawable(R.drawable.view_less_blue)
    Drawable viewLessBlueDrawable;
    @BindDrawable(R.drawable.view_more_gray)
    Drawable viewMoreGrayDrawable;
    @BindColor(R.color.gray_line)
    int grayLineColor;
    @BindColor(R.color.actionbar_bg)
    int actionbarBackgroundColor;
    @BindString(R.string.title_error)
    String errorTitle;
    @BindString(R.string.ticket_assigned_label)
    String ticketAssignedLabel;
    @BindString(R.string.ticket_priority_label)
    String ticketPriorityLabel;
    @BindString(R.string.ticket_organization_label)
    String ticketOrganizationLabel;
    @BindString(R.string.ticket_time_spent_label)
    String ticketTimeSpentLabel;
    @BindString(R.string.ticket_time_options_title)
    String ticketTimeOptionsTitle;
    @BindString(R.string.ticket_created_by)
    String ticketCreatedByFormatText;
    @BindString(R.string.comment_hint)
    String commentHint;
    @BindString(R.string.note_hint)
    String noteHint;
    @BindString(R.string.public_hint)
    String publicHint;
    @BindString(R.string.ticket_site_label)
    String ticketSiteLabel;
    @BindString(R.string.copy_comment)
    String copyCommentText;
    @BindString(R.string.option_yes)
    String optionYes;
    @BindString(R.string.option_no)
    String optionNo;
    @BindString(R.string.priorityoptions)
    String priorityOptions;
    @BindView(R.id.ticket_detail_layout)
    RelativeLayout ticketDetailLayout;
    private ProgressDialog mProgressDialog;
    private Dialog tutorialDialog;
    /**
     * The ticket being shown. It stays null until the first successful response, and most action
     * dialogs change this same object before sending it.
     */
    private Ticket ticket = null;
    /**
     * Shows or hides the attribute list under the header and swaps the arrow icon, sending an
     * expansion or contraction analytics event. ticketDetailsList and moreLessDetail are only
     * assigned in loadTicketDetails, so the toggle depends on a ticket having loaded.
     */
    private View.OnClickListener mBtnDetailsMoreLessOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (ticketDetailsList.getVisibility() == View.GONE) {
                sendGAActionAttributes(true);
                ticketDetailsList.setVisibility(View.VISIBLE);
                // setBackground exists from API 16, so older devices use the deprecated
                // setBackgroundDrawable. Every icon change in this class uses the same split.
                if (Build.VERSION.SDK_INT < 16) {
                    moreLessDetail.setBackgroundDrawable(viewLessBlueDrawable);
                } else {
                    moreLessDetail.setBackground(viewLessBlueDrawable);
                }
            } else {
                sendGAActionAttributes(false);
                ticketDetailsList.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT < 16) {
                    moreLessDetail.setBackgroundDrawable(viewMoreBlueDrawable);
                } else {
                    moreLessDetail.setBackground(viewMoreBlueDrawable);
                }
            }
        }
    };
    /**
     * Offers Gallery as the positive button, Clear as the neutral one and Camera as the negative
     * one. From API 23 permissions are granted at run time, so each path checks them first. If
     * they are missing it asks for them, and onRequestPermissionsResult calls showGallery or
     * showCamera once all are granted.
     */
    private View.OnClickListener listenerChooseFile = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getActivity() == null) {
                return;
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

            dialogBuilder.setTitle("Upload Files Option");
            dialogBuilder.setMessage("How do you want to set your file?");

            dialogBuilder.setPositiveButton("Gallery", (dialog, which) -> {
                if (Build.VERSION.SDK_INT>22) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        showGallery();
                    } else {
                        requestGalleryPermission();
                    }
                } else {
                    showGallery();
                }

            });
            // Clear reuses listenerClearFile with a null view; that listener never reads its
            // argument.
            dialogBuilder.setNeutralButton("Clear",(dialog, which) -> listenerClearFile.onClick(null));
            dialogBuilder.setNegativeButton("Camera", (dialog, which) -> {
                if (Build.VERSION.SDK_INT>22) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        showCamera();
                    } else {
                        requestCameraPermission();
                    }
                } else {
                    showCamera();
                }

            });
            dialogBuilder.show();
        }
    };
    /**
     * Drops both the camera Uri and the file, and brings the clip button back. Save stays enabled
     * only while text is still typed, which keeps the rule used by mTxtCommentTextWatcher.
     */
    private View.OnClickListener listenerClearFile = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            fileUri = null;
            attachment = null;
            attachmentText.setText("");
            attachmentText.setVisibility(View.GONE);
            attachmentButton.setVisibility(View.VISIBLE);
            if (commentTextField.getText().length() == 0) {
                saveComment.setEnabled(false);
            }
        }
    };
    private TextWatcher mTxtCommentTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Save is allowed when there is text or an attachment. Empty text with a file still
            // enables it, so a comment can consist of just an attachment.
            if (s.length() == 0 && attachment == null) {
                saveComment.setEnabled(false);
            } else {
                saveComment.setEnabled(true);
            }
        }
    };
    /**
     * Sends the comment, then hides the options and attachment rows. The composer itself only
     * closes in handleSuccessResponseForAddComment, once the server accepts the comment.
     */
    private View.OnClickListener mBtnCommentSaveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startSavingComment();
            newCommentOptions.setVisibility(View.INVISIBLE);
            attachmentLayout.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Tapping the dimmed overlay over the list closes the composer without sending. The typed text
     * stays in the field and shows on the collapsed button.
     */
    private View.OnClickListener mListViewOverlayOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideNewCommentView();
            newCommentOptions.setVisibility(View.INVISIBLE);
            attachmentLayout.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * Opens the composer. The layout grows to wrap its content, and the header, quick-action bar
     * and attribute list are hidden. The overlay covers the list, and swipe refresh and the edit
     * menu item are switched off. hideNewCommentView reverses each of these steps.
     */
    private View.OnClickListener mBtnCommentOnClicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ViewGroup.LayoutParams params = newCommentLayout.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

            // A file kept from earlier, for example one restored by Icepick, is shown by name in
            // place of the clip button.
            if (attachment == null) attachmentButton.setVisibility(View.VISIBLE);
            else {
                attachmentText.setVisibility(View.VISIBLE);
                attachmentText.setText(attachment.getName());
                attachmentButton.setVisibility(View.GONE);
            }
            commentButton.setVisibility(View.GONE);
            commentTextField.setVisibility(View.VISIBLE);
            commentTextField.requestFocus();
            showKeyboard(commentTextField);
            transparentHeader.setVisibility(View.GONE);
            buttonsBar.setVisibility(View.GONE);
            listviewOverlay.setVisibility(View.VISIBLE);
            commentTypesLayout.setVisibility(View.VISIBLE);
            ticketDetailsList.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT < 16) {
                moreLessDetail.setBackgroundDrawable(viewMoreGrayDrawable);
            } else {
                moreLessDetail.setBackground(viewMoreGrayDrawable);
            }
            newCommentLayout.setLayoutParams(params);
            newCommentOptions.setVisibility(View.VISIBLE);
            attachmentLayout.setVisibility(View.VISIBLE);

            // The scroll listener, the options menu and the saved state all read
            // isShowingNewComment to keep the composer open and refresh disabled.
            isShowingNewComment = true;
            mSwipeRefreshLayout.setEnabled(false);

            if (menuEditButton != null) {
                menuEditButton.setVisible(false);
            }
        }

    };
    private ImageView statusIcon;
    private String body = "";
    /**
     * Kinds of user action. sendGAAction and sendGAActionCanceled map some of them to analytics
     * categories. executeRequestAgain replays COMMENT, PURCHASE, ADD_TIME, ASSIGN, CLOSE and
     * REOPEN, and sends every other kind to a plain reload.
     */
    enum TypeAction {
        COMMENT,
        PURCHASE,
        CLOSE,
        REOPEN,
        WAITING,
        ASSIGN,
        ADD_TIME,
        COMMAND,
        PRIORITY,
        DUE_DATE}
    /**
     * Help-desk users for the assign dialog, sorted by name. The list is kept after the first
     * fetch. loadUsersHelpDesk inserts the Me and Un-Assign entries and drops users with the
     * end_user or reporting roles.
     */
    private BaseList<User> UsersHelpDesk;
    /**
     * userRequestCount counts the user lookups started for one ticket load, and userCount counts
     * the answers, whether they succeed or fail. The comment list is redrawn when a successful
     * answer brings the two counts level.
     */
    private int userRequestCount = 0;
    private int userCount = 0;
    /*
        Used for Services
     */
    private TicketsService mTicketsService;
    private UsersService mUsersService;
    private PurchasesService mPurchasesService;
    /**
     * Closes the tutorial dialog and records this in the default preferences under
     * tutorial_showed. That key differs from ticket_details_tutorial_showed, which
     * onActivityCreated reads.
     */
    View.OnClickListener tutorialOk = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tutorialDialog.dismiss();
            SharedPreferences appSharedPrefs = PreferenceManager
                    .getDefaultSharedPreferences(v.getContext());
            SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
            prefsEditor.putBoolean("tutorial_showed", true);
            prefsEditor.apply();
        }
    };
    private boolean isShowingNewComment;
    /**
     * position indexes UsersHelpDesk exactly as it was handed to the dialog adapter, so the rows
     * and the list line up. An id of "-1" is treated as the unassign choice and becomes a null
     * assignee. A request is sent only when the chosen user is not the same object as the current
     * assignee, and its answer goes to the quick-action handler.
     */
    DialogInterface.OnClickListener mAssignToOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int position) {
            Ticket ticketChange = new Ticket(ticket);
            User aUser = UsersHelpDesk.get(position);
            if (aUser.getId().equalsIgnoreCase("-1")) {
                aUser = null;
            }
            if (aUser != ticket.getAssignee()) {
                sendGAAction(TypeAction.ASSIGN);
                ticketChange.setAssignee(aUser);
                executeRequestCallForChangeTicketAttributes(ticketChange, handlerServiceResponseForChangeStatus_quickActions);
            }
            // hide keeps the dialog object, but loadUsersHelpDesk builds a new dialog every time
            // the list opens.
            if (dialogUsersHelpDesk != null) {
                dialogUsersHelpDesk.hide();
            }
        }
    };

    /**
     * The profile user can arrive as a Parcelable extra on the host intent. When it does not,
     * onActivityCreated falls back to the logged-in user from Persistence.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (isAdded() && getActivity() != null && getActivity().getIntent().getExtras() != null) {
            currentUser = getActivity().getIntent().getExtras().getParcelable("profileUser");
        }

        // Registers for download progress; this is paired with unRegister in onDestroyView.
        ProgressImgManager.register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Icepick restores the @State fields, such as attachment, before anything below reads
        // them.
        Icepick.restoreInstanceState(this, savedInstanceState);
        registerForContextMenu(commentList);
        setHasOptionsMenu(true);
        /*
            Init services
         */
        mTicketsService = new TicketsService(getContext());
        // The services must exist before executeRequestCallForTicket runs further down, because
        // that method does nothing while mTicketsService is null.
        mPurchasesService = new PurchasesService(getContext());
        mUsersService = new UsersService(getContext());

        if (currentUser == null && getActivity() != null) {
            currentUser = new Persistence(getActivity().getApplicationContext()).getUserLogged();
        }

        StrictModeHelper.enableDefaults();

        // ARG_REFRESH_LIST makes the first ticket response refresh the tickets list instead of
        // being shown. It also makes onBackPressed return CODE_FOR_REFRESH.
        if (getArguments() != null && getArguments().containsKey("ARG_REFRESH_LIST")) {
            needListRefresh = true;
        }

        if (getArguments() != null && getArguments().containsKey("TICKET_DETAIL")
                && getActivity() != null) {

            ticketID = getArguments().getString("TICKET_DETAIL");
            ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
            if (ticketID != null && getActivity() != null && actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle("ticket " + "#" + ticketID);
            }

            // Only a fresh start fetches the ticket here. After recreation, onViewStateRestored
            // chooses between the cached ticket and a new fetch.
            if (savedInstanceState == null && getActivity() != null) {
                if (getActivity() != null) {
                    AnalyticsUtils.trackPageView((AnalyticsApplication) getActivity().getApplication(), "/tickets/detail");
                }
                if (ticketID != null) {
                    executeRequestCallForTicket();
                }
            }

        }

        // On a fresh start the tutorial flag is read from preferences with a default of true, so a
        // user who never finished the tutorial sees it. doneTutorial writes false under the same
        // key. After recreation the flag comes from the bundle instead.
        if (savedInstanceState != null) {
            restoreActivity(savedInstanceState);
        } else if (getActivity() != null) {
            shouldShowTutorial = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean("ticket_details_tutorial_showed", true);
            isShowingNewComment = false;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates the layout and binds the Butter Knife fields. Every @BindView field is null
        // before this call, and again after onDestroyView unbinds them.
        rootView = inflater.inflate(R.layout.ticket_detail, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        if (rootView != null && getActivity() != null) {
            // The pull distance comes from the host activity, and pulling only refetches the
            // ticket. The spinner uses the action bar colour three times.
            mSwipeRefreshLayout.setDistanceToTriggerSync(((BaseActivity) getActivity()).swipeToRefresh());
            mSwipeRefreshLayout.setColorSchemeColors(actionbarBackgroundColor, actionbarBackgroundColor, actionbarBackgroundColor);
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                public void onRefresh() {
                    executeRequestCallForTicket();
                }
            });

            // The header is inflated without a parent and is attached later in populateList, as a
            // non-selectable header of commentList. transparentHeader inside it holds the summary,
            // the status icon and the attribute list.
            header = inflater.inflate(R.layout.ticket_header_placeholder, null);
            transparentHeader = header.findViewById(R.id.topTransparent);
            placeholderHeader = header.findViewById(R.id.placeholder);
            transparentHeader.setOnClickListener(mBtnDetailsMoreLessOnClickListener);
            // Waits for the header's first layout so that its measured height can be passed to the
            // tutorial overlay.
            transparentHeader.getViewTreeObserver().addOnGlobalLayoutListener(mTopHeaderGlobalLayoutListener);
            // Runs once after the comment list is first laid out, to place the sticky and top
            // headers, and then unregisters itself. removeOnGlobalLayoutListener replaced the
            // older misspelt method from API 16 on.
            commentList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    onScrollChanged();
                    if (commentList != null) {
                        ViewTreeObserver obs = commentList.getViewTreeObserver();
                        if (Build.VERSION.SDK_INT >= 16) {
                            obs.removeOnGlobalLayoutListener(this);

                        } else {

                            obs.removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });
            commentList.setOnScrollListener(new ScrollListener());

            registerForContextMenu(commentList);
            // On a tablet outside split view, the detail sits inside 40 pixel margins on every
            // side. setMargins takes raw pixels, so these margins are not scaled for screen
            // density.
            if (isTablet() && !shouldShowSplitViewMode()) {

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.setMargins(40, 40, 40, 40);
                ticketDetailLayout.setLayoutParams(layoutParams);
            }

            // Public response is the default type for a new comment, and loadTicketDetails resets
            // it to public on every redraw.
            commentType = CommentType.PUBLIC;
        }


        return rootView;

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Runs after onActivityCreated when the fragment is recreated. The saved TICKET_DETAIL id
        // looks the ticket up in TicketsCache, and the retry record is restored so that
        // executeRequestAgain still works after rotation.
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null && getActivity() != null) {
            String data = savedInstanceState.getString("TICKET_DETAIL");
            if (data != null) {
                /*
                    Get Global Ticket
                 */
                ticket = TicketsCache.getTicket(savedInstanceState.getString("TICKET_DETAIL"));
                isTicketApiCompleted = savedInstanceState.getBoolean("api_completed");
                newComment = savedInstanceState.getString("NEW_COMMENT");
                addTime = savedInstanceState.getString("ADD_TIME");
                purchaseId = savedInstanceState.getInt("PURCHASE_ID");
                typeAction = (TypeAction) savedInstanceState.getSerializable("TYPE_ACTION");
                // The purchase flags are only saved when they are not null, and a missing key
                // reads back as false. A flag that was null therefore returns as false, not null.
                purchaseApproved = savedInstanceState.getBoolean("PURCHASE_APPROVED");
                purchased = savedInstanceState.getBoolean("PURCHASED");
                purchaseReceived = savedInstanceState.getBoolean("PURCHASE_RECEIVED");
                ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setTitle("ticket " + data);
                }
                // Redraws from the cache only if the earlier load had finished and the cache still
                // holds the ticket; otherwise it fetches again.
                if (isTicketApiCompleted && ticket != null) {
                    loadTicketDetails();
                } else {
                    executeRequestCallForTicket();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves only the id, not the ticket, together with the retry record, the tutorial flag and
        // whether the composer was open.
        outState.putString("TICKET_DETAIL", ticketID);
        outState.putBoolean("api_completed", isTicketApiCompleted);
        outState.putString("NEW_COMMENT", newComment);
        outState.putString("ADD_TIME", addTime);
        outState.putInt("PURCHASE_ID", purchaseId);
        outState.putSerializable("TYPE_ACTION", typeAction);
        if (purchaseApproved != null) {
            outState.putBoolean("PURCHASE_APPROVED", purchaseApproved);
        }
        if (purchased != null) {
            outState.putBoolean("PURCHASED", purchased);
        }
        if (purchaseReceived != null) {
            outState.putBoolean("PURCHASE_RECEIVED", purchaseReceived);
        }

        if (currentUser != null) {
            outState.putParcelable("profileUser", currentUser);
        }

        outState.putBoolean("show_tutorial", shouldShowTutorial);
        outState.putBoolean("new_comment", isShowingNewComment);
        super.onSaveInstanceState(outState);
        // Icepick writes the @State attachment into the same bundle.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit, menu);
        menuEditButton = menu.findItem(R.id.quick_btnEdit);
        // Hides the edit item while the composer is open. This also applies after recreation, when
        // the menu is rebuilt from scratch.
        if (isShowingNewComment) {
            menuEditButton.setVisible(false);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes used here: 2 is the gallery pick, 1 is the camera capture and 200 is the
        // edit screen. onRequestPermissionsResult reuses 1 and 2 as permission codes, but that is
        // a separate callback.
        switch (requestCode) {
            // gallery
            case 2:
                if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        try {
                            // Resolves the picked content Uri to a file path through the
                            // MediaStore DATA column. A null cursor leaves the attachment
                            // unchanged. Any exception, such as a missing column or a null path,
                            // shows the error dialog.
                            String[] filePath = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePath, null, null, null);
                            if (cursor != null) {
                                cursor.moveToFirst();

                                int columnIndex = cursor.getColumnIndex(filePath[0]);
                                String filePathValue = cursor.getString(columnIndex);
                                cursor.close();
                                this.attachment = new File(filePathValue);
                                attachmentText.setText(attachment.getName());
                                attachmentText.setVisibility(View.VISIBLE);
                                attachmentButton.setVisibility(View.GONE);
                                saveComment.setEnabled(true);
                            }
                        } catch (Exception e) {
                            ((BaseActivity) getActivity()).showingDialog(errorTitle);
                        }
                    }

                }
                break;
            // camera
            case 1:
                if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                    try {
                        if (fileUri != null) {
                            // showCamera set fileUri before starting the camera. FileUtility turns
                            // that Uri into the path and display name used for the attachment.
                            FileInformation mFileInformation = FileUtility.getFileInformationFromCamera(getActivity().getContentResolver(), fileUri);
                            this.attachment = new File(mFileInformation.getPath());
                            attachmentText.setText(mFileInformation.getFileName());
                            attachmentText.setVisibility(View.VISIBLE);
                            attachmentButton.setVisibility(View.GONE);
                            saveComment.setEnabled(true);
                        }
                    } catch (Exception e) {
                        ((BaseActivity) getActivity()).showingDialog(errorTitle);
                    }

                }
                break;
            // No request in this class uses code 0; a result with that code only produces a
            // Cancelled toast.
            case 0:
                if (getActivity() != null) {
                    Toast.makeText(getActivity().getApplicationContext(), "Cancelled", Toast.LENGTH_SHORT).show();
                }
                break;
            // edit ticket
            case 200:
                // The edit screen reports a change with result code 1, which triggers a reload.
                // Any other result leaves the shown ticket as it is.
                if (resultCode == 1) {
                    executeRequestCallForTicket();
                }
                break;
        }

    }

    /**
     * A first back press closes the composer. Otherwise the ticket id goes onto the host intent,
     * and the activity finishes with CODE_FOR_REFRESH only if something changed or a list refresh
     * was requested. When nothing changed, this method neither finishes nor sets a result.
     */
    public void onBackPressed() {
        if (isListviewOverlayVisible()) {
            hideNewCommentView();
        } else if (ticket != null && getActivity() != null) {
            Intent data = getActivity().getIntent();
            data.putExtra("TICKET_DETAIL", ticket.getId());
            if (ticketEdited || needListRefresh) {
                getActivity().setResult(com.belsanor.Constants.CODE_FOR_REFRESH, data);
                getActivity().finish();
            }


        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Building a boolean which will determine if permissions were granted or not
        boolean allPermissionsGranted = true;
        // With an empty grantResults array the loop never runs, so the flag stays true and the
        // requested action still starts.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                allPermissionsGranted = false;
                break; // Breaking as soon as a permission is not granted
            }
        }

        // All permissions were granted, continuing with the requested action
        if (allPermissionsGranted) {
            // The codes match the requests: 1 is the camera, 2 the gallery and 3 the attachment
            // download. The comment that was waiting for storage access is cleared once it has
            // been used.
            switch (requestCode) {
                // camera
                case 1:
                    showCamera();
                    break;
                // gallery
                case 2:
                    showGallery();
                    break;
                // storage for attachments
                case 3:
                    getAttachment(attachmentComment);
                    attachmentComment = null;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {

        // Pending service calls are cancelled and the progress observer is removed before unbind
        // clears the bound view fields. Those fields are what service callbacks and
        // imageProgressUpdate write to.
        if (mTicketsService != null) {
            mTicketsService.cancel();
        }

        if (mPurchasesService != null) {
            mPurchasesService.cancel();
        }

        if (mUsersService != null) {
            mUsersService.cancel();
        }

        ProgressImgManager.unRegister(this);
        unbinder.unbind();

        super.onDestroyView();
    }

    /**
     * Restores the ticket from TicketsCache along with the tutorial and composer flags, then
     * redraws if the cache still has the ticket. onViewStateRestored may redraw the same ticket
     * again right afterwards.
     */
    private void restoreActivity(Bundle savedInstanceState) {

        ticket = TicketsCache.getTicket(savedInstanceState.getString("TICKET_DETAIL"));
        shouldShowTutorial = savedInstanceState.getBoolean("show_tutorial", false);
        isShowingNewComment = savedInstanceState.getBoolean("new_comment", false);

        if (ticket != null) {
            loadTicketDetails();
        }

    }

    /**
     * The horizontal style gives a 0 to 100 bar, which imageProgressUpdate fills with a
     * percentage. The dialog is created once and reused for later downloads.
     */
    protected ProgressDialog createProgressDialog() {

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage("Downloading file...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);

        return mProgressDialog;

    }

    /**
     * Fires after the header is laid out, when its height is known, and passes that height to
     * whichever host shows the tutorial. For the drawer host, the header's margins are set to zero
     * first. The listener removes itself, so it runs only once.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mTopHeaderGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (shouldShowTutorial) {
                int height = transparentHeader.getHeight();
                if (getActivity() instanceof TicketDetailActivity) {
                    ((TicketDetailActivity) getActivity()).showTutorial(height);
                } else if (getActivity() instanceof ActionDrawerListMenu) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) transparentHeader.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    transparentHeader.setLayoutParams(params);
                    transparentHeader.requestLayout();
                    ((ActionDrawerListMenu) getActivity()).showTicketDetailsTutorial(height);
                }
            }
            ViewTreeObserver obs = transparentHeader.getViewTreeObserver();
            if (Build.VERSION.SDK_INT >= 16) {
                obs.removeOnGlobalLayoutListener(this);
            } else {
                obs.removeGlobalOnLayoutListener(this);
            }
        }
    };

    /**
     * Ends the tutorial. It removes the layout listener in case that has not fired yet, sets the
     * header margins to zero, and stores false under ticket_details_tutorial_showed so the
     * tutorial stays off from then on.
     */
    public void doneTutorial() {
        ViewTreeObserver obs = transparentHeader.getViewTreeObserver();
        if (Build.VERSION.SDK_INT >= 16) {
            obs.removeOnGlobalLayoutListener(mTopHeaderGlobalLayoutListener);
        } else {
            obs.removeGlobalOnLayoutListener(mTopHeaderGlobalLayoutListener);
        }
        shouldShowTutorial = false;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) transparentHeader.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        transparentHeader.setLayoutParams(params);
        transparentHeader.requestLayout();
        if (getActivity() != null) {
            SharedPreferences appSharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
            SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
            prefsEditor.putBoolean("ticket_details_tutorial_showed", shouldShowTutorial);
            prefsEditor.apply();
        }
    }

    /**
     * Builds the body from the trimmed text, adding a #close line when the close switch is on. An
     * attachment is always sent as image/jpg, whatever the file really is. For a cloud user, an
     * empty body with an attachment becomes Attachment:. The comment type decides between the
     * comment and note requests.
     */
    private void startSavingComment() {
        showLoadingIcon();
        hideKeyboard(commentTextField);
        if (commentTextField != null) {
            body = commentTextField.getText().toString().trim();
        }
        if (switchCloseTicket.isChecked()) {
            body = body.concat("\n#close");
        }
        // body is never null at this point. So once a ticket is loaded, one of the two branches
        // always sends a request. With no ticket, nothing is sent and the loading icon shown above
        // stays visible.
        if (body != null && ticket != null && this.attachment != null) {
            if (body.isEmpty() && currentUser.isCloudType()) {
                body = "Attachment:";
            }
            if (commentType == CommentType.PRIVATE) {
                // The attachment paths record no typeAction, so executeRequestAgain cannot replay
                // them; it replays whatever action was recorded before.
                executeRequestCallForAddNoteWithAttachment(body, new SpicyFile("image/jpg", attachment));
            } else {
                executeRequestCallForAddCommentWithAttachment(body, new SpicyFile("image/jpg", attachment));
            }
        } else if (body != null && ticket != null) {
            if (commentType == CommentType.PRIVATE) {
                executeRequestCallForAddNote(body);
            } else {
                executeRequestCallForAddComment(body);
            }
        }
    }

    /**
     * The dialog rows follow the ticketprioritylist array, and the row index plus one is the
     * priority number, so the third row means priority 3. Choosing the current priority sends
     * nothing. ticketChange is the shown ticket itself, so setPriority changes it before the
     * server answers.
     */
    private void changePriorityAction() {
        ArrayList<String> priorities = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.ticketprioritylist)));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(priorityOptions);
        builder.setAdapter(new AdapterPriorityList(getActivity(), priorities, ticket),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        Ticket ticketChange = ticket;
                        int value = position + 1;
                        if (value != ticket.getPriority()) {
                            sendGAAction(TypeAction.PRIORITY);
                            ticketChange.setPriority(value);
                            executeRequestCallForChangeTicketAttributes(ticketChange, handlerServiceResponseForChangeStatus_quickActions);
                        }
                    }
                }
        );
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                sendGAActionCanceled(TypeAction.PRIORITY);
            }
        });
        builder.show();
    }

    /**
     * The picker opens on the current due date, or on today when there is none.
     */
    private void changeDueDate() {
        final Calendar currentDate = Calendar.getInstance();
        if (ticket.getDueDate() != null) {
            currentDate.setTime(ticket.getDueDate());
        }
        int year = currentDate.get(Calendar.YEAR);
        int month = currentDate.get(Calendar.MONTH);
        int day = currentDate.get(Calendar.DAY_OF_MONTH);
        if (getActivity() != null) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    DatePicker datePicker = view;
                    // Acts only while the picker view is shown. newDate keeps the current time of
                    // day, and the dates are compared down to the minute. Picking the same day
                    // therefore counts as a change unless the stored due time matches the present
                    // hour and minute.
                    if (datePicker.isShown()) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        SimpleDateFormat dateFormatHour = new SimpleDateFormat("yyyyMMdd-k:m");
                        if (datePicker.isShown() && (ticket.getDueDate() == null || !dateFormatHour.format(ticket.getDueDate())
                                .equals(dateFormatHour.format(newDate.getTime())))) {
                            sendGAAction(TypeAction.DUE_DATE);
                            Ticket ticketChange = ticket;
                            ticketChange.setDueDate(newDate.getTime());
                            executeRequestCallForChangeTicketAttributes(ticketChange, handlerServiceResponseForChangeStatus_quickActions);
                        }
                    }
                }
            }, year, month, day);

            datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    sendGAActionCanceled(TypeAction.DUE_DATE);
                }
            });
            datePickerDialog.show();
        }
    }

    private void changeStatusAction() {
        /**
         * Checking version 7.4
         */
        boolean isServerPrevious74 = Persistence.isServerPrevious74(getActivity());

        // Chooses the dialog from the ticket's state. A closed ticket is offered reopen, and a
        // waiting ticket close or reopen. An open ticket is offered close only when
        // isServerPrevious74 is true, and close or waiting otherwise.
        if (ticket.isClosed()) {
            showClosedTicketDialog();
        } else if (ticket.isWaiting()) {
            showWaitingTicketDialog();
        } else {
            showOpenTicketDialog(isServerPrevious74);
        }
    }

    /**
     * The small arrow marks the selected tab. The hint changes only when the user taps a tab,
     * because loadTicketDetails calls this with false while it resets the field.
     */
    private void changeCommentType(boolean updateHint) {
        String hint = noteHint;
        if (commentType == CommentType.PUBLIC) {
            hint = publicHint;
            publicResponseButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.small_tab_arrow);
            internalNoteButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            publicResponseButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            internalNoteButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.small_tab_arrow);
        }
        if (updateHint) {
            commentTextField.setHint(hint);
        }
    }

    /**
     * Request code 2 is handled in onActivityResult. The keyboard is hidden before the picker
     * opens.
     */
    private void showGallery() {
        hideKeyboard(commentTextField);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 2);
    }

    /**
     * Inserts an empty image row into MediaStore to get a content Uri, and the camera writes its
     * photo there through EXTRA_OUTPUT. The title is built from a timestamp with second precision.
     * If the insert throws UnsupportedOperationException whose message contains Unknown URI, a
     * toast reports that storage is not available; the same exception with any other message shows
     * nothing.
     */
    private void showCamera() {
        if (getActivity() == null) {
            return;
        }
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());


        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "IMG_" + timeStamp + ".jpg");

        try {

            Intent cameraIntent = new
                    Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            fileUri = getActivity().getContentResolver()
                    .insert(MediaStore.
                            Images.Media.EXTERNAL_CONTENT_URI, values);

            cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(cameraIntent, 1);
        }  catch (java.lang.UnsupportedOperationException e) {
            if (e.getMessage().contains("Unknown URI")) {
                Toast.makeText(getActivity(), "Storage not available", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * When the system wants a rationale for the camera, a snackbar that stays until dismissed
     * explains it and asks from its OK action. Otherwise the fragment asks straight away with
     * request code 1.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private void requestCameraPermission() {
        if (getActivity() == null) {
            return;
        }
        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

            // Displaying a dialog with rationale.
            Snackbar.make(mLayout, "Camera access is required to upload an attachment.",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{
                                            Manifest.permission.CAMERA,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    }, 1);
                        }
                    })
                    .show();
        } else {
            requestPermissions(
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 1
            );
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private void requestGalleryPermission() {
        if (getActivity() == null) {
            return;
        }
        // The rationale path is taken only when both storage permissions want one. Request code 2
        // brings the result back to showGallery.
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // Displaying a dialog with rationale.
            Snackbar.make(mLayout, "Gallery access is required to upload an attachment.",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    }, 2);
                        }
                    })
                    .show();
        } else {
            requestPermissions(
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 2
            );
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private void requestExternalStoragePermission() {
        if (getActivity() == null) {
            return;
        }
        // Follows the same pattern as the gallery request but uses code 3, which makes
        // onRequestPermissionsResult download attachmentComment.
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // Displaying a dialog with rationale.
            Snackbar.make(mLayout, "Storage access is required to download an attachment.",
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityCompat.requestPermissions
                                    (getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                        }
                    })
                    .show();
        } else {
            requestPermissions(
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    }, 3
            );
        }
    }

    /**
     * Tells the host to remove its tutorial; executeRequestCallForTicket calls this on every
     * fetch. A host of any other type is left alone.
     */
    private void hideTutorial() {
        if (getActivity() instanceof TicketDetailActivity) {
            ((TicketDetailActivity) getActivity()).hideTutorial();
        } else if (getActivity() instanceof ActionDrawerListMenu) {
            ((ActionDrawerListMenu) getActivity()).hideTicketDetailsTutorial();
        }
    }

    /**
     * Reverses mBtnCommentOnClicklistener. The composer shrinks to dimTicketNewCommentMinHeight,
     * and any draft becomes the text of the collapsed button, so unsent text stays visible and
     * stays in the field. The header, quick-action bar and edit item come back, and swipe refresh
     * is enabled again.
     */
    private void hideNewCommentView() {
        ViewGroup.LayoutParams layoutParams = newCommentLayout.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelOffset(R.dimen.dimTicketNewCommentMinHeight);

        String commentTextFieldText = commentTextField.getText().toString();

        if (commentTextFieldText.length() > 0) {
            commentButton.setText(commentTextField.getText().toString());
        } else {
            commentButton.setText(commentHint);
        }
        commentTextField.setVisibility(View.GONE);
        commentButton.setVisibility(View.VISIBLE);
        transparentHeader.setVisibility(View.VISIBLE);
        buttonsBar.setVisibility(View.VISIBLE);
        listviewOverlay.setVisibility(View.GONE);
        commentTypesLayout.setVisibility(View.GONE);
        newCommentLayout.setLayoutParams(layoutParams);
        isShowingNewComment = false;
        mSwipeRefreshLayout.setEnabled(true);
        hideKeyboard(commentTextField);
        if (menuEditButton != null) {
            menuEditButton.setVisible(true);
        }
    }

    /**
     * Allows pull-to-refresh only while the list sits at its top and no comment is being written.
     * It also moves the headers on every scroll event.
     */
    public class ScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

            // The first visible child's top is at or below the list's top edge when the list is at
            // its start; an empty list also counts as being at the top.
            int topRowVerticalPosition = (view == null || view.getChildCount() == 0)
                    ? 0 : view.getChildAt(0).getTop();

            //Enabling or disabling the refresh control based on the scroll position of the list
            mSwipeRefreshLayout.setEnabled(!isShowingNewComment && topRowVerticalPosition >= 0);
            onScrollChanged();
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    /**
     * Moves the headers while the first list item, the header placeholder, is visible. Say the
     * placeholder sits at 300 px inside the header and the first child is 120 px above the list
     * top, so scrollY is -120. The sticky header then moves to 180 and the top header to -60, half
     * the scroll. After more than 300 px of scroll the sticky header stays pinned at 0.
     */
    private void onScrollChanged() {

        View c = (commentList != null && commentList.getChildCount() > 0) ? commentList.getChildAt(0) : null;

        int scrollY = (c == null) ? 0 : c.getTop();

        if (commentList != null && commentList.getFirstVisiblePosition() == 0) {

            stickyHeader.setTranslationY(Math.max(0, placeholderHeader.getTop() + scrollY));
            topHeader.setTranslationY(scrollY / 2);
        }
    }

    /**
     * Every load starts here, and the service answer goes to handlerServiceResponseForGetTicket.
     * Until onActivityCreated has created mTicketsService, this does nothing, not even show the
     * loading icon.
     */
    public void executeRequestCallForTicket() {
        if (mTicketsService != null) {
            mTicketsService.getTicket(handlerServiceResponseForGetTicket, ticketID);
            hideTutorial();
            showLoadingIcon();
        }
    }

    /**
     * PRIVATE sends an internal note and PUBLIC sends a comment.
     */
    private enum CommentType {
        PUBLIC,
        PRIVATE}

    /*
        Services
     */

    private void executeRequestCallForPurchases() {
        // Purchases are requested by ticket id; their callback stores them on the ticket and
        // redraws.
        if (ticket != null & mPurchasesService != null) {
            mPurchasesService.getPurchases(handlerServiceResponseForGetPurchases, ticket.getId());
        }
    }

    /**
     * executeRequestCallForUser and executeRequestCallForEndUser share
     * handlerServiceResponseForGetUser, so answers from both count toward userCount.
     */
    private void executeRequestCallForUser(String id) {
        if (mUsersService != null && id != null) {
            mUsersService.getUser(handlerServiceResponseForGetUser, id);
        }
    }

    private void executeRequestCallForEndUser(String id) {
        if (mUsersService != null && id != null) {
            mUsersService.getEndUser(handlerServiceResponseForGetUser, id);
        }
    }

    private void executeRequestCallForAddCommentWithAttachment(String newComment, SpicyFile attachment) {

        // Cloud users go through addComment_cloud, which answers with a Ticket, and other users
        // through addComment, which answers with a map. Success reloads through
        // handleSuccessResponseForAddComment either way. These inline callbacks skip the
        // running-activity check that the shared add-comment handlers make.
        if (mTicketsService != null) {
            // user type 3: cloud help desk
            if (currentUser.getType() == ProfileUser.cloudType) {
                // A failed upload removes the loading icon and shows the error message.
                mTicketsService.addComment_cloud(new BaseCallback<Ticket>() {
                    @Override
                    public void onSuccess(Ticket response) {
                        handleSuccessResponseForAddComment();
                    }

                    @Override
                    public void onFailure(ServiceException error) {
                        removeLoadingIcon();
                        showErrorMessage(error.getMessage());
                    }
                }, ticket.getId(), newComment, attachment);
            } else {
                mTicketsService.addComment(new BaseCallback<Map<String, String>>() {
                    @Override
                    public void onSuccess(Map<String, String> response) {
                        handleSuccessResponseForAddComment();
                    }

                    @Override
                    public void onFailure(ServiceException error) {
                        removeLoadingIcon();
                        showErrorMessage(error.getMessage());
                    }
                }, ticket.getId(), newComment, attachment);
            }
        }
    }

    /**
     * Records the comment and COMMENT as the retry record before sending, so executeRequestAgain
     * can send it again after a failure or recreation.
     */
    protected void executeRequestCallForAddComment(String newComment) {
        this.newComment = newComment;
        typeAction = TypeAction.COMMENT;
        if (mTicketsService != null) {
            if (currentUser.getType() == ProfileUser.cloudType) {
                mTicketsService.addComment_cloud(handlerServiceResponseForAddComment_cloud, ticket.getId(), newComment);
            } else {
                mTicketsService.addComment(handlerServiceResponseForAddComment, ticket.getId(), newComment);
            }
            showLoadingIcon();
        }
    }

    /**
     * The note counterpart of executeRequestCallForAddCommentWithAttachment, choosing
     * addNote_cloud or addNote by user type. A failure removes the loading icon and shows the
     * message.
     */
    private void executeRequestCallForAddNoteWithAttachment(String newComment, SpicyFile attachment) {
        if (mTicketsService != null) {
            if (currentUser.getType() == ProfileUser.cloudType) {
                mTicketsService.addNote_cloud(new BaseCallback<Ticket>() {
                    @Override
                    public void onSuccess(Ticket response) {
                        handleSuccessResponseForAddComment();
                    }

                    @Override
                    public void onFailure(ServiceException error) {
                        removeLoadingIcon();
                        showErrorMessage(error.getMessage());
                    }
                }, ticket.getId(), newComment, attachment);
            } else {
                mTicketsService.addNote(new BaseCallback<Map<String, String>>() {
                    @Override
                    public void onSuccess(Map<String, String> response) {
                        handleSuccessResponseForAddComment();
                    }

                    @Override
                    public void onFailure(ServiceException error) {
                        removeLoadingIcon();
                        showErrorMessage(error.getMessage());
                    }
                }, ticket.getId(), newComment, attachment);
            }

        }

    }

    /**
     * Drops the message when the fragment is detached. The cast treats the host as a BaseActivity.
     */
    private void showErrorMessage(String message) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.showErrorMessage(message);
        }
    }

    /**
     * Unlike executeRequestCallForAddComment, this records no retry action and shows no loading
     * icon; startSavingComment has already shown one.
     */
    private void executeRequestCallForAddNote(String note) {

        if (mTicketsService != null) {
            if (currentUser.getType() == ProfileUser.cloudType) {
                mTicketsService.addNote_cloud(handlerServiceResponseForAddComment_cloud, ticket.getId(), note);
            } else {
                mTicketsService.addNote(handlerServiceResponseForAddComment, ticket.getId(), note);
            }
        }
    }

    /**
     * Arguments of the last purchase edit, kept for executeRequestAgain and saved in instance
     * state. The Boolean flags may be null.
     */
    private int purchaseId;
    private Boolean purchaseApproved;
    private Boolean purchased;
    private Boolean purchaseReceived;

    /**
     * Stores the arguments and PURCHASE before the call, so a failed edit can be replayed. On
     * success, handleSuccessResponseForEditPurchase replaces the matching purchase and redraws.
     */
    public void executeRequestCallForEditPurchases(int purchaseId, Boolean approved, Boolean purchased, Boolean received) {

        if (ticket != null & mPurchasesService != null) {
            this.purchaseId = purchaseId;
            this.purchaseApproved = approved;
            this.purchased = purchased;
            this.purchaseReceived = received;
            this.typeAction = TypeAction.PURCHASE;

            mPurchasesService.edit(handlerServiceResponseForEditPurchase, purchaseId, approved, purchased, received);

            showLoadingIcon();
        }
    }

    /**
     * Sends only the status, the ticket id and the current assignee's id. executeRequestAgain
     * replays CLOSE through this method, while the status dialogs use
     * executeRequestCallForChangeTicketAttributes instead.
     */
    protected void executeRequestCallForCloseTicket() {
        if (ticket != null && mTicketsService != null) {
            typeAction = TypeAction.CLOSE;
            User assignee = ticket.getAssignee();
            String assignedTo = assignee != null ? ticket.getAssignee().getId() : null;
            mTicketsService.changeTicketStatus(handlerServiceResponseForChangeStatus_closed, "closed",
                    ticket.getId(), assignedTo);
            showLoadingIcon();
        }
    }

    /**
     * The open counterpart of executeRequestCallForCloseTicket, used when REOPEN is replayed. Its
     * answer goes to the opened handler, which keeps the screen and reloads.
     */
    protected void executeRequestCallForOpenTicket() {

        if (ticket != null && mTicketsService != null) {
            typeAction = TypeAction.REOPEN;
            User assignee = ticket.getAssignee();
            String assignedTo = assignee != null ? ticket.getAssignee().getId() : null;
            mTicketsService.changeTicketStatus(handlerServiceResponseForChangeStatus_opened, "open",
                    ticket.getId(), assignedTo);
            showLoadingIcon();
        }

    }

    /**
     * Sends the whole edited ticket as a JSON body. The body holds id, summary, status, priority,
     * assigned_to carrying only the id when there is an assignee, and due with the date as
     * yyyy-MM-dd and a 12-hour time as hh:mm a. A JSON error is only logged, so the body may lack
     * the later fields. The id in the request comes from the field this.ticket; the id in the body
     * comes from the parameter.
     */
    protected void executeRequestCallForChangeTicketAttributes(Ticket ticket, BaseCallback<Ticket> handlerService) {
        if (ticket != null && handlerService != null && mTicketsService != null) {

            // Closed takes precedence over waiting, and any other state is sent as open.
            String status = "";
            if (ticket.isClosed()) {
                status = "closed";
            } else if (ticket.isWaiting()) {
                status = "waiting";
            } else {
                status = "open";
            }

            JSONObject ticketDataMedia = new JSONObject();

            JSONObject assinged_to = new JSONObject();
            JSONObject due = new JSONObject();

            try {

                ticketDataMedia.put("id", ticket.getId());
                ticketDataMedia.put("summary", ticket.getSummary());
                ticketDataMedia.put("status", status);
                ticketDataMedia.put("priority", ticket.getPriority());

                if (ticket.getAssignee() != null) {
                    assinged_to.put("id", ticket.getAssignee().getId());
                    ticketDataMedia.put("assigned_to", assinged_to);
                }

                if (ticket.getDueDate() != null) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm a");

                    due.put("date", simpleDateFormat.format(ticket.getDueDate()));
                    due.put("time", simpleTimeFormat.format(ticket.getDueDate()));

                    ticketDataMedia.put("due", due);
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG, "error creating the JSON object");
            }


            String json = ticketDataMedia.toString();
            RequestBody requestBody = null;
            try {
                // Encodes the JSON as UTF-8 bytes. If that fails, requestBody stays null and
                // update is still called with it.
                requestBody = RequestBody.create(MediaType.parse("application/json"), json.getBytes("UTF-8"));
            } catch (Exception e) {
                Log.e(LOG_TAG, "error creating the JSON object");
        }

            mTicketsService.update(handlerService, this.ticket.getId(), requestBody);

            showLoadingIcon();
        }
    }

    private void executeRequestCallForHelpDeskUsers() {
        // Records ASSIGN before anything else, so a failed user fetch can be retried through
        // executeRequestAgain.
        typeAction = TypeAction.ASSIGN;

        // The cached list still holds the entries added by loadUsersHelpDesk; they are removed
        // before it is shown again, so the server is only called while the list is empty
        if (UsersHelpDesk == null || UsersHelpDesk.size() == 0) {
            if (mUsersService != null) {
                mUsersService.getHelpDeskUsers(handlerServiceResponseForGetUsers);
                // The progress dialog is stored on the host so that
                // handleSuccessResponseForGetUsers or handleFailureResponseGeneral can dismiss it.
                // Any attached host that is not a TicketDetailActivity is cast to
                // ActionDrawerListMenu.
                if (getActivity() instanceof TicketDetailActivity) {
                    ((TicketDetailActivity) getActivity()).loadingDialog = ProgressDialog.show(getActivity(), "", "Loading\nPlease Wait...", true);
                } else if (getActivity() != null) {
                    ((ActionDrawerListMenu) getActivity()).loadingDialog = ProgressDialog.show(getActivity(), "", "Loading\nPlease Wait...", true);
                }
            }
        } else {
            // If the first entry has an id other than "-1", it is taken to be the lone Me entry.
            // Otherwise Un-Assign and Me are taken to sit at 0 and 1. Index 1 is removed before
            // index 0 so that removing the first does not shift the second.
            User user = UsersHelpDesk.get(0);
            if (user != null && user.getId() != null && !user.getId().equalsIgnoreCase("-1")) {
                UsersHelpDesk.remove(0);
            } else {
                UsersHelpDesk.remove(1);
                UsersHelpDesk.remove(0);
            }
            loadUsersHelpDesk();
        }
    }

    /**
     * value is one of the tickettimespentvalues strings. The answer shares
     * handlerServiceResponseForAddComment, so success closes the composer and reloads, just as for
     * a comment.
     */
    private void executeRequestCallForAddTime(String value) {
        addTime = value;
        typeAction = TypeAction.ADD_TIME;
        if (mTicketsService != null) {

            mTicketsService.addTime(handlerServiceResponseForAddComment, ticket.getId(), value);
            showLoadingIcon();

        }
    }


    /**
     * Used only for non-cloud users. Both success and failure end in loadTicketDetails, so the
     * ticket still shows when the attribute fetch fails.
     */
    private void executeRequestCallForGetCustomAttributes() {
        if (mTicketsService != null) {
            mTicketsService.getCustomAttributes(handlerServiceResponseForGetCustomAttributes);
        }
    }

    /*
     *********************  Callbacks **********************
     */
    BaseCallback<Ticket> handlerServiceResponseForGetTicket = new BaseCallback<Ticket>() {
        @Override
        public void onSuccess(Ticket response) {
            handleSuccessResponseForGetTicket(response);
        }

        @Override
        public void onFailure(ServiceException error) {
            handleFailureResponseGeneral(error);
        }
    };

    BaseCallback<ArrayList<Purchase>> handlerServiceResponseForGetPurchases = new BaseCallback<ArrayList<Purchase>>() {
        @Override
        public void onSuccess(ArrayList<Purchase> response) {
            handleSuccessResponseForGetPurchases(response);
        }

        @Override
        public void onFailure(ServiceException error) {
            handleFailureResponseGeneral(error);
        }
    };

    /**
     * Counts every answer, failed or not, against userRequestCount. A failed lookup leaves that
     * user as it arrived in the ticket.
     */
    BaseCallback<User> handlerServiceResponseForGetUser = new BaseCallback<User>() {
        @Override
        public void onSuccess(User response) {
            userCount++;
            handleSuccessResponseForGetUser(response);
        }

        @Override
        public void onFailure(ServiceException error) {
            userCount++;
        }
    };

    /**
     * Outcome of a close. In split view the list is refreshed; otherwise the screen is left
     * through onBackPressed.
     */
    BaseCallback<Ticket> handlerServiceResponseForChangeStatus_closed = new BaseCallback<Ticket>() {
        @Override
        public void onSuccess(Ticket response) {
            handleSuccessResponseForChangeStatus_closed(response);
        }

        @Override
        public void onFailure(ServiceException error) {
            handleFailureResponseGeneral(error);
        }
    };

    /**
     * Outcome of a reopen or of setting waiting. The screen is kept: the list is refreshed in
     * split view, and otherwise the ticket reloads.
     */
    BaseCallback<Ticket> handlerServiceResponseForChangeStatus_opened = new BaseCallback<Ticket>() {
        @Override
        public void onSuccess(Ticket response) {
            handleSuccessResponseForChangeStatus_opened(response);
        }

        @Override
        public void onFailure(ServiceException error) {
            handleFailureResponseGeneral(error);
        }
    };

    /**
     * Used for assignee, priority and due-date changes.
     */
    BaseCallback<Ticket> handlerServiceResponseForChangeStatus_quickActions = new BaseCallback<Ticket>() {
        @Override
        public void onSuccess(Ticket response) {
            handleSuccessResponseForQuickActions(response);
        }

        @Override
        public void onFailure(ServiceException error) {
            handleFailureResponseGeneral(error);
        }
    };

    BaseCallback<BaseList<User>> handlerServiceResponseForGetUsers = new BaseCallback<BaseList<User>>() {
        @Override
        public void onSuccess(BaseList<User> response) {
            handleSuccessResponseForGetUsers(response);
        }

        @Override
        public void onFailure(ServiceException error) {
            handleFailureResponseGeneral(error);
        }
    };

    /**
     * Handles the answers to add-comment, add-note and add-time requests, but only while the host
     * reports itself as the running activity. Otherwise the answer is ignored.
     */
    BaseCallback<Map<String, String>> handlerServiceResponseForAddComment = new BaseCallback<Map<String, String>>() {
        @Override
        public void onSuccess(Map<String, String> response) {
            if ((getActivity() instanceof TicketDetailActivity) &&
                    ((TicketDetailActivity) getActivity()).isCurrentActivityRunning(TicketDetailActivity.class.getName())) {
                handleSuccessResponseForAddComment();
            } else if ((getActivity() instanceof ActionDrawerListMenu) &&
                    ((ActionDrawerListMenu) getActivity()).isCurrentActivityRunning(ActionDrawerListMenu.class.getName())) {
                handleSuccessResponseForAddComment();
            }
        }

        @Override
        public void onFailure(ServiceException error) {
            if ((getActivity() instanceof TicketDetailActivity) &&
                    ((TicketDetailActivity) getActivity()).isCurrentActivityRunning(TicketDetailActivity.class.getName())) {
                handleFailureResponseGeneral(error);
            } else if ((getActivity() instanceof ActionDrawerListMenu) &&
                    ((ActionDrawerListMenu) getActivity()).isCurrentActivityRunning(ActionDrawerListMenu.class.getName())) {
                handleFailureResponseGeneral(error);
            }
        }
    };

    /**
     * The cloud counterpart, which answers with a Ticket and is gated by the same running-activity
     * check.
     */
    BaseCallback<Ticket> handlerServiceResponseForAddComment_cloud = new BaseCallback<Ticket>() {
        @Override
        public void onSuccess(Ticket response) {
            if ((getActivity() instanceof TicketDetailActivity) &&
                    ((TicketDetailActivity) getActivity()).isCurrentActivityRunning(TicketDetailActivity.class.getName())) {
                handleSuccessResponseForAddComment();
            } else if ((getActivity() instanceof ActionDrawerListMenu) &&
                    ((ActionDrawerListMenu) getActivity()).isCurrentActivityRunning(ActionDrawerListMenu.class.getName())) {
                handleSuccessResponseForAddComment();
            }

        }

        @Override
        public void onFailure(ServiceException error) {
            if ((getActivity() instanceof TicketDetailActivity)
                    && ((TicketDetailActivity) getActivity()).isCurrentActivityRunning(TicketDetailActivity.class.getName())) {
                handleFailureResponseGeneral(error);
            } else if ((getActivity() instanceof ActionDrawerListMenu)
                    && ((ActionDrawerListMenu) getActivity()).isCurrentActivityRunning(ActionDrawerListMenu.class.getName())) {
                handleFailureResponseGeneral(error);
            }

        }
    };

    /**
     * A failure still draws the ticket, just without custom attributes.
     */
    BaseCallback<ArrayList<CustomAttribute>> handlerServiceResponseForGetCustomAttributes = new BaseCallback<ArrayList<CustomAttribute>>() {
        @Override
        public void onSuccess(ArrayList<CustomAttribute> response) {
            handleSuccessResponseForGetCustomAttributes(response);
        }

        @Override
        public void onFailure(ServiceException error) {
            loadTicketDetails();
        }
    };

    /**
     * Successful edits replace the matching purchase and redraw; failures go to the general error
     * path.
     */
    BaseCallback<Purchase> handlerServiceResponseForEditPurchase = new BaseCallback<Purchase>() {
        @Override
        public void onSuccess(Purchase response) {
            handleSuccessResponseForEditPurchase(response);
        }

        @Override
        public void onFailure(ServiceException error) {
            handleFailureResponseGeneral(error);
        }
    };

    /*
     *********************  Handle Responses **********************
     */

    private void handleSuccessResponseForGetPurchases(ArrayList<Purchase> purchases) {

        if (ticket != null) {
            ticket.setPurchases(purchases);
        }

        loadTicketDetails();
    }

    /**
     * Puts the fetched user into the ticket and copies its avatar and name line onto every comment
     * by that creator, but only when both values are present. The list is redrawn once userCount
     * equals userRequestCount. With 3 lookups started, the third success triggers the redraw. If
     * the last answer is a failure, no redraw happens here.
     */
    private void handleSuccessResponseForGetUser(User user) {

        if (user != null) {
            ticket.replaceUser(user);
            for (Comment comment : ticket.getComments()) {
                if (comment.getCreator().getId().equalsIgnoreCase(user.getId())) {
                    String avatarPath = user.getAvatarPath();
                    String by = user.getBy();
                    if (avatarPath != null && by != null) {
                        comment.getCreator().setAvatarPath(avatarPath);
                        comment.getCreator().setBy(by);
                    }
                }

            }
            if (commentAdapter != null && userCount == userRequestCount) {
                commentAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Replaces the purchase with the same id in place and redraws. If no purchase has that id, the
     * list stays unchanged.
     */
    private void handleSuccessResponseForEditPurchase(Purchase purchase) {

        ArrayList<Purchase> purchases = ticket.getPurchases();
        for (int i = 0; i < purchases.size(); i++) {
            if (purchases.get(i).getId() == purchase.getId()) {
                purchases.set(i, purchase);
                break;
            }
        }

        ticket.setPurchases(purchases);
        loadTicketDetails();
    }

    /**
     * In split view, on a host other than TicketDetailActivity, only the list is refreshed.
     * Otherwise ticketEdited makes onBackPressed return CODE_FOR_REFRESH and finish.
     */
    private void handleSuccessResponseForChangeStatus_closed(Ticket ticket) {

        if (shouldShowSplitViewMode() && (getActivity() != null && getActivity().getClass() != TicketDetailActivity.class)) {
            refreshListAndDetail(true);

        } else {
            this.ticketEdited = true;
            onBackPressed();
        }

    }

    /**
     * Reopening or setting waiting keeps the screen. Outside split view, the ticket is marked as
     * edited for the list and reloaded.
     */
    private void handleSuccessResponseForChangeStatus_opened(Ticket ticket) {

        if (shouldShowSplitViewMode() && (getActivity() != null && getActivity().getClass() != TicketDetailActivity.class)) {
            refreshListAndDetail(true);
        } else {
            this.ticketEdited = true;
            executeRequestCallForTicket();
        }

    }

    /**
     * After a quick action, a cloud user whose stored role is tech leaves the screen when the
     * assignee's email is set and belongs to someone else and the creator's email also differs.
     * These checks compare emails to the username, ignoring case. Every other user reloads the
     * ticket.
     */
    private void handleSuccessResponseForQuickActions(Ticket ticket) {

        if (shouldShowSplitViewMode() && (getActivity() != null && getActivity().getClass() != TicketDetailActivity.class)) {
            refreshListAndDetail(true);
        } else {
            this.ticketEdited = true;
            Persistence per = (new Persistence(getActivity().getApplicationContext()));
            String role = per.getRoleUserinPreferences();
            if (currentUser.isCloudType() && role.equalsIgnoreCase("tech") &&
                    (ticket.getAssignee() != null && ticket.getAssignee().getEmail() != null
                            && !ticket.getAssignee().getEmail().isEmpty() && !ticket.getAssignee().getEmail()
                            .equalsIgnoreCase(currentUser.getUsername())
                            && !ticket.getCreator().getEmail().equalsIgnoreCase(currentUser.getUsername()))) {
                this.onBackPressed();

            } else {
                executeRequestCallForTicket();
            }
        }

    }

    /**
     * Acts only when the first fragment in the host's manager is a TicketsFragment. It marks that
     * list's reload as coming from the detail view and then reloads it. isUpdate is not read.
     */
    private void refreshListAndDetail(Boolean isUpdate) {

        if (getActivity() != null && getActivity().getSupportFragmentManager().getFragments().get(0).getClass() == TicketsFragment.class) {
            TicketsFragment ticketsFragment = (TicketsFragment) getActivity().getSupportFragmentManager().getFragments().get(0);
            ticketsFragment.setRefreshFromDetail(true);
            ticketsFragment.reload();
        }
    }

    /**
     * Dismisses the blocking dialog opened in executeRequestCallForHelpDeskUsers, replaces the
     * cache with the sorted answer and builds the assign dialog.
     */
    private void handleSuccessResponseForGetUsers(BaseList<User> users) {

        if (getActivity() instanceof TicketDetailActivity) {
            if (((TicketDetailActivity) getActivity()).loadingDialog != null &&
                    ((TicketDetailActivity) getActivity()).loadingDialog.isShowing()) {
                ((TicketDetailActivity) getActivity()).loadingDialog.dismiss();
            }
        } else if (getActivity() != null) {
            if (((ActionDrawerListMenu) getActivity()).loadingDialog != null &&
                    ((ActionDrawerListMenu) getActivity()).loadingDialog.isShowing()) {
                ((ActionDrawerListMenu) getActivity()).loadingDialog.dismiss();
            }
        }

        UsersHelpDesk = users;
        Collections.sort(UsersHelpDesk, new MyNameComparable());
        loadUsersHelpDesk();
    }

    /**
     * Clears the sent attachment, closes the composer and reloads the ticket, so the new comment
     * appears from the server's copy.
     */
    private void handleSuccessResponseForAddComment() {
        this.ticketEdited = true;
        this.attachment = null;
        hideNewCommentView();
        executeRequestCallForTicket();
    }

    /**
     * Merges the custom attributes into the ticket through addCategory and redraws. When no ticket
     * is held, it only redraws.
     */
    private void handleSuccessResponseForGetCustomAttributes(ArrayList<CustomAttribute> attributes) {
        if (ticket != null) {
            ticket.addCategory(attributes);
        }

        loadTicketDetails();
    }

    /**
     * Once the ticket arrives, further requests fan out: purchases, each ticket user and each
     * unknown comment creator, plus custom attributes for non-cloud users. Each callback redraws
     * through loadTicketDetails. When needListRefresh is set, the answer is not kept; the flag is
     * cleared and the list fragment reloads instead.
     */
    public void handleSuccessResponseForGetTicket(Ticket ticket) {

        if (ticket != null) {

            if (needListRefresh) {
                needListRefresh = false;
                refreshListAndDetail(false);

            } else {
                //Initial assignation of ticket
                this.ticket = ticket;
                // The ticket JSON holds no purchases: they are fetched beside it.
                executeRequestCallForPurchases();

                // The counters restart at zero for each load, so the redraw check in
                // handleSuccessResponseForGetUser counts only this load's lookups.
                userRequestCount = 0;
                userCount = 0;
                // TicketUser
                if (this.ticket.getUsers() != null) {
                    for (int i = 0; i < this.ticket.getUsers().size(); i++) {
                        String userId = this.ticket.getUsers().get(i).getId();
                        if (userId != null) {
                            this.ticket.replaceUser(this.ticket.getUsers().get(i));
                            executeRequestCallForUser(userId);
                            userRequestCount++;
                        }
                    }
                }
                // Remote Site
                int remoteSiteId = this.ticket.getSiteId();
                // Site id 0 is named Central Server; any other id takes its name from
                // RemoteSitesSingleton.
                if (remoteSiteId == 0) {
                    this.ticket.setRemoteSiteName("Central Server");
                } else if (getActivity() != null) {
                    this.ticket.setRemoteSiteName(RemoteSitesSingleton.getInstance().getSiteName(remoteSiteId));
                }

                // Comments User
                if (this.ticket.getComments() != null) {
                    // A creator who is already among the ticket's users is not looked up again, so
                    // this loop fetches each person at most once per load. End users of cloud
                    // accounts go through the end-user request.
                    for (Comment comment : this.ticket.getComments()) {
                        if (this.ticket.getUserById(comment.getCreator().getId()) == null) {
                            this.ticket.replaceUser(comment.getCreator());
                            if (currentUser.isCloudType() && comment.getCreator().getRole().equals("end_user")) {
                                executeRequestCallForEndUser(comment.getCreator().getId());
                            } else {
                                executeRequestCallForUser(comment.getCreator().getId());
                            }
                            userRequestCount++;
                        }
                    }
                }

                /**
                 * Do not load constumAtrributes for helpdesk cloud type
                 */
                if (!currentUser.isCloudType()) {
                    executeRequestCallForGetCustomAttributes();
                } else {
                    loadTicketDetails();
                }
            }

        } else {
            // A null ticket shows the no-data view.
            showMsgForNoData();
        }
    }

    /**
     * Replays the last recorded action, for example after an error. Action kinds that are never
     * recorded, and the case of no record at all, just reload the ticket.
     */
    public void executeRequestAgain() {
        if (typeAction != null) {
            switch (typeAction) {
                case COMMENT:
                    executeRequestCallForAddComment(newComment);
                    break;
                case PURCHASE:
                    executeRequestCallForEditPurchases(purchaseId, purchaseApproved,
                            purchased, purchaseReceived);
                    break;
                case ADD_TIME:
                    executeRequestCallForAddTime(addTime);
                    break;
                case ASSIGN:
                    assignAction();
                    break;
                case CLOSE:
                    executeRequestCallForCloseTicket();
                    break;
                case REOPEN:
                    executeRequestCallForOpenTicket();
                    break;
                default:
                    executeRequestCallForTicket();
                    break;
            }
        } else {
            executeRequestCallForTicket();
        }
    }

    /*
     ********************** Comment options **********************
     */

    private void copyTextToClipboard(String text) {
        // Copies the text as a plain clip with no label; a missing clipboard service copies
        // nothing.
        if (getActivity() == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }


    }

    /**
     * Comment whose attachment is waiting for storage permission. onRequestPermissionsResult reads
     * it for code 3 and then clears it.
     */
    private Comment attachmentComment;

    public void onSeeAttach(Comment comment) {
        // Before API 23, storage permission is granted at install time, so the download starts at
        // once.
        if (getActivity() != null && Build.VERSION.SDK_INT > 22) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                getAttachment(comment);
            } else {
                attachmentComment = comment;
                requestExternalStoragePermission();
            }
        } else {
            getAttachment(comment);
        }
    }

    /**
     * Does nothing for a comment without an attachment. fileAlreadyExists opens a cached copy and
     * returns true, which skips the download. Otherwise the file is downloaded behind the progress
     * dialog, written under the same name, and opened with an app that handles its type.
     */
    private void getAttachment(final Comment comment) {

        if (comment == null || !comment.hasAttachment()) {
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = createProgressDialog();
        }
        if (!fileAlreadyExists(comment.fileNameToSave())) {
            mProgressDialog.show();
            mTicketsService.getCommentAttachment(new ImageCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody responseBody, String style) {
                    try {
                        if (FileToDisk.write(responseBody, comment.fileNameToSave())) {
                            File fileToDiskSnapshot = FileToDisk.read(comment.fileNameToSave());
                            if (fileToDiskSnapshot != null) {
                                Intent intent = FileToDisk.intentToShowFile(fileToDiskSnapshot, getActivity());
                                if (getActivity() != null) {
                                    getActivity().startActivity(intent);
                                }
                            } else {
                                Toast.makeText(getContext(), "File doesn't exist", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Storage not available", Toast.LENGTH_SHORT).show();
                        }
                    } catch (BelsanorException e) {
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(getContext(), "Error opening the file. " +
                                "No app available to open this type of file", Toast.LENGTH_SHORT).show();
                    }

                    // Dismissed after every outcome of the write, including the exceptions caught
                    // above.
                    mProgressDialog.dismiss();
                }

                @Override
                public void onFailure(ServiceException error) {
                    mProgressDialog.dismiss();
                    Toast.makeText(getContext(), "There was an error downloading the file", Toast.LENGTH_SHORT).show();
                }
            }, comment.getId(), comment.getAttachmentId());
        }

    }

    @Override
    public void imageProgressUpdate(long bytesRead, long contentLength, boolean done) {
        // Gives the percentage for the bar: 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
        // Both values are longs, so the product cannot overflow an int, and a zero length is
        // skipped to avoid dividing by zero.
        if (mProgressDialog != null && contentLength != 0) {
            mProgressDialog.setProgress((int) ((bytesRead * 100) / contentLength));
        }
    }

    /**
     * Both checks for the cached file and opens it. When the file exists, it is shared through the
     * app's FileProvider with read permission, and the method returns true even if no app can open
     * it.
     */
    private boolean fileAlreadyExists(String fileName) {
        if (fileName == null || fileName.isEmpty()) return false;

        File storeDir = Environment.getExternalStorageDirectory();
        // Downloads go under the external storage root, in "download/belsanor-cache", keyed by
        // the name from fileNameToSave.
        String dir = "/download/" + "belsanor-cache";
        File outputDir = new File(storeDir.getAbsolutePath() + dir);

        File outputFile = new File(outputDir.getAbsolutePath() + "/" + fileName);
        if (outputFile.exists()){

            // The authority is the package name plus .provider and has to match the provider the
            // app declares.
            Uri file = FileProvider
                    .getUriForFile(getActivity(), getActivity().getApplicationContext()
                                    .getPackageName() + ".provider", outputFile);
            String mimeType = FileUtility.getMIMEType(outputFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType(mimeType);
            intent.setDataAndType(file, mimeType);
            try {
                if (getActivity() != null) {
                    getActivity().startActivity(intent);
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Error opening the file. No app available to open this type of file", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return false;
    }


    /*
     ********************** Finish Loading **********************
     */
    public void handleFailureResponseGeneral(ServiceException error) {
        // Closes any blocking dialog on the host, removes the loading icon, lets the host show the
        // error and stops the refresh spinner. A detached fragment does nothing.
        if (getActivity() != null) {
            if (getActivity() instanceof TicketDetailActivity) {

                if (((TicketDetailActivity) getActivity()).loadingDialog != null &&
                        ((TicketDetailActivity) getActivity()).loadingDialog.isShowing()) {
                    ((TicketDetailActivity) getActivity()).loadingDialog.dismiss();
                }

            } else if (((BaseActivity) getActivity()).loadingDialog != null &&
                    ((BaseActivity) getActivity()).loadingDialog.isShowing()) {
                ((BaseActivity) getActivity()).loadingDialog.dismiss();
            }

            removeLoadingIcon();
            if (getActivity() instanceof TicketDetailActivity) {
                ((TicketDetailActivity) getActivity()).showDialogError(error);
            } else {
                ((ActionDrawerListMenu) getActivity()).showDialogError(error);
            }
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Redraws everything from ticket and rewires every listener. It can run several times for one
     * load, once for each purchase, attribute or cache path that ends here. If the fragment is not
     * attached, nothing is touched. A null ticket finishes the host activity.
     */
    public void loadTicketDetails() {
        if (!isAdded()) {
            return;
        }
        mSwipeRefreshLayout.setRefreshing(false);

        if (ticket != null) {
            newCommentOptions.setVisibility(View.INVISIBLE);
            attachmentLayout.setVisibility(View.INVISIBLE);
            TextView lblTicketDetailSummary = (TextView) transparentHeader.findViewById(R.id.lblTicketDetailSummary);
            lblTicketDetailSummary.setText(ticket.getSummary());

            /**
             * Status Icon + header Text (Created by...)
             */
            Date ticketCreationDate = ticket.getCreationDate();
            // The creation date and a lowercased time such as 3:05pm are filled into
            // ticketCreatedByFormatText.
            String formattedDate = new SimpleDateFormat("MM/dd/yyyy").format(ticketCreationDate);
            String formattedTime = new SimpleDateFormat("h:mmaa").format(ticketCreationDate).toLowerCase();

            statusIcon = (ImageView) transparentHeader.findViewById(R.id.ticketStatusIcon);
            statusIcon.setVisibility(View.VISIBLE);

            // The icon is chosen by checking closed, then waiting, then expired. An open ticket
            // that has not expired shows no icon.
            if (ticket.isClosed()) {
                if (Build.VERSION.SDK_INT < 16) {
                    statusIcon.setBackgroundDrawable(closedTicketDrawable);
                } else {
                    statusIcon.setBackground(closedTicketDrawable);
                }
            } else if (ticket.isWaiting()) {
                if (Build.VERSION.SDK_INT < 16) {
                    statusIcon.setBackgroundDrawable(waitingTicketDrawable);
                } else {
                    statusIcon.setBackground(waitingTicketDrawable);
                }
            } else {

                if (ticket.isExpired()) {
                    if (Build.VERSION.SDK_INT < 16) {
                        statusIcon.setBackgroundDrawable(expiredTicketDrawable);
                    } else {
                        statusIcon.setBackground(expiredTicketDrawable);
                    }
                } else {
                    statusIcon.setVisibility(View.GONE);
                }
            }

            String userFullName = (ticket.getCreator() != null) ? ticket.getCreator().getDisplayFullName() : "Not user registered";
            TextView ticketCreatedBy = (TextView) transparentHeader.findViewById(R.id.ticketCreatedBy);
            ticketCreatedBy.setText(String.format(ticketCreatedByFormatText,
                    userFullName, formattedDate, formattedTime));

            moreLessDetail = (Button) transparentHeader.findViewById(R.id.ticketDetailMoreLess);
            moreLessDetail.setOnClickListener(mBtnDetailsMoreLessOnClickListener);


            /**
             * Fill Ticket Details List
             */
            ticketAttributes = ticket.getValidCustomAttributes();
            /*

            Ticket fields

             */
            String assignedTo = "(unassigned)";
            if (ticket.getAssignee() != null) {
                assignedTo = ticket.getAssignee().getDisplayFullName();
            }

            // The fixed rows go first: assignee at 0, priority at 1, time spent at 2, and
            // organization or site at 3. The ticket's own custom attributes follow them.
            ticketAttributes.add(0, new CustomAttribute(assignedTo, ticketAssignedLabel));
            ticketAttributes.add(1, new CustomAttribute(ticket.getPriorityToString(), ticketPriorityLabel));
            ticketAttributes.add(2, new CustomAttribute(ticket.getTicketTimeSpent(), ticketTimeSpentLabel));


            if (currentUser.isCloudType()) {
                ArrayList<Organization> allOrgsOrdered = OrganizationsCache.getInstance().getAllOrgsOrdered();
                Organization organization = null;
                for (Organization org : allOrgsOrdered) {
                    if (org.getIdOrganization() == ticket.getOrganizationId()) {
                        organization = org;
                        break;
                    }
                }
                // When the ticket's organization is not in the cache, the first cached
                // organization is shown instead. With an empty cache, the row is left out.
                if (organization == null && allOrgsOrdered.size() > 0) {
                    organization = allOrgsOrdered.get(0);
                }

                if (organization != null) {
                    ticketAttributes.add(3, new CustomAttribute(organization.getOrgName(), ticketOrganizationLabel));
                }

            } else {
                ticketAttributes.add(3, new CustomAttribute(String.valueOf(ticket.getSiteName()), ticketSiteLabel));

            }
            /*

            List View

             */
            ticketDetailsList = (ListView) transparentHeader.findViewById(R.id.ticket_details_list);
            if (ticketDetailsList != null) {
                AdapterTicketDetailsList adapter = new AdapterTicketDetailsList(getActivity(), ticketAttributes);
                adapter.notifyDataSetChanged();
                ticketDetailsList.setAdapter(adapter);

                // A ListView inside the header does not scroll by itself here, so its height is
                // set to fit every row using getListViewHeight.
                ViewGroup.LayoutParams params = ticketDetailsList.getLayoutParams();
                params.height = getListViewHeight(ticketDetailsList);
                ticketDetailsList.setLayoutParams(params);
                ticketDetailsList.requestLayout();


            }

            // Purchases show where AdapterPurchaseList finds this fragment: in TicketDetailActivity.
            ListView purchaseList = (ListView) transparentHeader.findViewById(R.id.purchase_list);
            if (purchaseList != null && getActivity() instanceof TicketDetailActivity) {
                purchaseList.setAdapter(new AdapterPurchaseList(getActivity(), ticket.getPurchases()));
                purchaseList.getLayoutParams().height = getListViewHeight(purchaseList);
                purchaseList.requestLayout();
            }

            /**
             * comment button save and clear value
             */
            saveComment.setOnClickListener(mBtnCommentSaveOnClickListener);

            commentTextField.setText("");
            commentTextField.addTextChangedListener(mTxtCommentTextWatcher);
            commentButton.setText(commentHint);
            commentButton.setOnClickListener(mBtnCommentOnClicklistener);

            commentType = CommentType.PUBLIC;
            changeCommentType(false);

            publicResponseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commentType = CommentType.PUBLIC;
                    changeCommentType(true);
                }
            });

            internalNoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    commentType = CommentType.PRIVATE;
                    changeCommentType(true);
                }
            });

            attachmentButton.setOnClickListener(listenerChooseFile);
            attachmentText.setOnClickListener(listenerClearFile);
            // With no attachment kept, the clear listener resets the attachment row and the save
            // button. A restored attachment is left in place.
            if (attachment == null) {
                listenerClearFile.onClick(null);
            }
            // The close switch is reset on every redraw, so #close is never carried into the next
            // comment.
            switchCloseTicket.setChecked(false);

            listviewOverlay.setOnClickListener(mListViewOverlayOnClickListener);

            assignButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    assignAction();
                }
            });

            timeSpentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addTimeSpentAction();
                }
            });

            priorityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changePriorityAction();
                }
            });

            dueDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeDueDate();
                }
            });

            statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeStatusAction();
                }
            });

            /*

            Don't hide keyboard when screen orientation changes etc.

             */
            if (isShowingNewComment) {
                // callOnClick runs the same opening steps as a tap, so a composer that was open
                // before recreation opens again with its full layout.
                commentButton.callOnClick();
            } else {
                mListViewOverlayOnClickListener.onClick(null);
            }
            /**
             * Load and populate
             */

            // checks and hide -- no data view
            layoutNoData.setVisibility(View.GONE);

            // Loading comments
            loadComments();

            // Sets array adapter for loading comments
            populateList();
            // Set last, so that only a completed redraw lets onViewStateRestored skip the fetch.
            isTicketApiCompleted = true;
        } else if (getActivity() != null) {
            getActivity().finish();
        }

    }

    /**
     * Builds a divider view: full width less the device margins on both sides, device_line_height
     * tall, in the gray line colour.
     */
    private View getLine() {
        int deviceMargin = getResources().getDimensionPixelSize(R.dimen.device_horizontal_margin);
        int lineHeight = getResources().getDimensionPixelSize(R.dimen.device_line_height);
        LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, lineHeight);
        lineLayoutParams.setMargins(deviceMargin, 0, deviceMargin, 0);
        View emptyLine = new View(getActivity());
        emptyLine.setLayoutParams(lineLayoutParams);
        emptyLine.setBackgroundColor(grayLineColor);

        return emptyLine;
    }

    /**
     * Returns the height needed to show every row without scrolling. It takes the list's own
     * measured height as the row height, multiplies it by the count, and adds one divider per row.
     * With a 48 px measure, 2 px dividers and 4 rows, that is 4 × 48 + 4 × 2 = 200.
     */
    private int getListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        int height = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int desiredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        listView.measure(desiredWidth, desiredHeight);
        height = listView.getMeasuredHeight();

        return (height * listAdapter.getCount()) + (listView.getDividerHeight() * listAdapter.getCount());
    }

    /**
     * The ResultReceiver shows the bottom banners again once the input method answers;
     * showKeyboard had hidden them.
     */
    private void hideKeyboard(View view) {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0, new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    banners.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Hides the bottom banners before asking for the keyboard; hideKeyboard brings them back.
     */
    private void showKeyboard(View view) {
        if (getActivity() == null) {
            return;
        }
        banners.setVisibility(View.GONE);
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, 2);
        }
    }

    /**
     * The no-comments label shows when there are no comments. It also shows when there is exactly
     * one comment and the ticket has a valid description. The assignee label is filled only if the
     * header layout contains it.
     */
    public void loadComments() {
        if (lblNoComments != null) {

            if (ticket.getComments() != null && ticket.getComments().size() == 1 && ticket.hasValidDescription()) {
                lblNoComments.setVisibility(View.VISIBLE);
            } else if (ticket.getComments() != null && ticket.getComments().size() > 0) {
                lblNoComments.setVisibility(View.GONE);
            } else {
                lblNoComments.setVisibility(View.VISIBLE);
            }
        }

        if (transparentHeader.findViewById(R.id.lblTicketDetailAssignedTo) != null) {
            String assignedTo = "(unassigned)";
            if (ticket.getAssignee() != null) {
                assignedTo = ticket.getAssignee().getDisplayFullName();
            }

            TextView lblTicketDetailAssignedTo = (TextView) transparentHeader.findViewById(R.id.lblTicketDetailAssignedTo);
            lblTicketDetailAssignedTo.setText(assignedTo);
        }

    }

    /**
     * The adapter built by populateList, which handleSuccessResponseForGetUser notifies once every
     * user lookup has answered.
     */
    private AdapterCommentList commentAdapter;

    /**
     * The header is added only once, because the list keeps it across adapter changes. A new
     * adapter is created on every call.
     */
    public void populateList() {

        if (getActivity() == null) {
            return;
        }

        if (commentList.getHeaderViewsCount() == 0) {
            commentList.addHeaderView(header, null, false);
        }

        commentAdapter = new AdapterCommentList(getActivity(), ticket.getComments(), this, ticket.hasValidDescription());

        commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions include the header, so the header count is subtracted, which
                // makes position 1 comment 0. Only comments flagged by isBodyLimit open
                // CommentActivity, which receives the ticket id and that index.
                final int index = position - commentList.getHeaderViewsCount();
                Comment comment = ticket.getComments().get(index);
                if(comment.isBodyLimit()){
                    Intent i = new Intent(getContext(), CommentActivity.class);
                    i.putExtra("TICKET_DETAIL", ticket.getId());
                    i.putExtra("commentPosition", index);
                    startActivity(i);
                }
            }

        });
        // Only TicketDetailActivity receives the banners.
        if (getActivity() instanceof TicketDetailActivity) {
            ((TicketDetailActivity) getActivity()).addingBanners(mSwipeRefreshLayout.getId(), banners);
        }
        commentList.setItemsCanFocus(true);
        commentList.setAdapter(commentAdapter);

        removeLoadingIcon();
        registerForContextMenu(commentList);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // Adds a single copy entry to the comment list's menu, with no title.
        if (v.getId() == commentList.getId()) {
            menu.setHeaderTitle(null);
            menu.add(copyCommentText);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // One is subtracted for the single header view added in populateList, so menu position 1
        // copies comment 0.
        final int position = info.position - 1;
        if (ticket.getComments() != null && position < ticket.getComments().size()) {
            copyTextToClipboard(ticket.getComments().get(position).getBody());
            return true;
        }
        return false;

    }

    /**
     * Keeps the layout visible, hides the ticket header and shows the no-data message, with the
     * raw id as the title.
     */
    public void showMsgForNoData() {

        if (mLayout != null && header != null) {
            mLayout.setVisibility(View.VISIBLE);
            header.setVisibility(View.INVISIBLE);
            // Loading Information
            if (layoutNoData != null && getActivity() != null) {
                layoutNoData.setVisibility(View.VISIBLE);
                ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayShowHomeEnabled(false);
                    actionBar.setTitle("ticket " + ticketID);
                }
                if (ticketDetail != null) {
                    ticketDetail.setText("");
                }

                removeLoadingIcon();
            }
        }
    }

    public void showLoadingIcon() {

        // In split view, the host's detail_fragment container is made visible first. The comments
        // stay invisible until removeLoadingIcon runs.
        if (shouldShowSplitViewMode() && getActivity() != null) {
            View detailFragmentView = getActivity().findViewById(R.id.detail_fragment);
            if (detailFragmentView != null) {
                detailFragmentView.setVisibility(View.VISIBLE);
            }
        }

        loading_view.setVisibility(View.VISIBLE);
        comments.setVisibility(View.INVISIBLE);
    }

    public void removeLoadingIcon() {
        // Does nothing before the view exists, or when loading_view has been cleared by unbind.
        if (loading_view != null && rootView != null) {
            loading_view.setVisibility(View.GONE);
            if (comments != null) {
                comments.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes through onBackPressed, so an open composer closes first, and edit opens
        // TicketEditableActivity. Both cases still fall through to super.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.quick_btnEdit:
                editAction();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Inserts extra entries at the top. When there is an assignee and the first entry's id is set
     * and not "-1", Un-Assign goes at 0 and Me at 1; otherwise only Me goes at 0. Me carries the
     * current user's id. The list is then filtered to drop the end_user and reporting roles,
     * replaces the cache and feeds the dialog, so the dialog rows match the positions that
     * mAssignToOnClickListener reads.
     */
    private void loadUsersHelpDesk() {

        if (ticket.getAssignee() != null && (UsersHelpDesk.get(0).getId() != null &&
                !UsersHelpDesk.get(0).getId().equalsIgnoreCase("-1"))) {
            User user = new User();
            user.setName("Un-Assign");
            user.setLastName("");
            UsersHelpDesk.add(0, user);
            user = new User();
            user.setName("<<Me>>");
            user.setLastName("");
            user.setId(currentUser.getUserId());
            UsersHelpDesk.add(1, user);

        } else {
            User user = new User();
            user.setName("<<Me>>");
            user.setLastName("");
            user.setId(currentUser.getUserId());
            UsersHelpDesk.add(0, user);

        }

        BaseList<User> UsersReq = new BaseList<User>();
        for (int i = 0; i < UsersHelpDesk.size(); i++) {
            if (UsersHelpDesk.get(i).getRole().equals("end_user") == false && UsersHelpDesk.get(i).getRole().equals("reporting") == false) {
                UsersReq.add(UsersHelpDesk.get(i));
            }
        }
        UsersHelpDesk = UsersReq;

        AdapterUsersHelpDesk userAdapter = new AdapterUsersHelpDesk(getActivity(), UsersHelpDesk);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Assign To")
                .setAdapter(userAdapter, mAssignToOnClickListener);
        dialogUsersHelpDesk = builder.create();
        dialogUsersHelpDesk.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                sendGAActionCanceled(TypeAction.ASSIGN);
            }
        });
        dialogUsersHelpDesk.show();


    }

    /**
     * Request 200 comes back to onActivityResult, where result code 1 reloads the ticket.
     */
    private void editAction() {
        Intent intent = new Intent(getActivity(), TicketEditableActivity.class);

        if (currentUser != null) {
            intent.putExtra("profileUser", currentUser);
        }
        intent.putExtra("TICKET_DETAIL", ticket.getId());
        startActivityForResult(intent, 200);
    }

    /**
     * Public entry point used by the assign button and by executeRequestAgain; it always passes
     * through executeRequestCallForHelpDeskUsers, which records ASSIGN.
     */
    public void assignAction() {

        executeRequestCallForHelpDeskUsers();
    }

    public void addTime(String time) {
        executeRequestCallForAddTime(time);
    }

    /**
     * The rows come from tickettimespentoptions, and the value sent comes from
     * tickettimespentvalues at the same index. The two arrays must therefore keep the same length
     * and order.
     */
    protected void addTimeSpentAction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(TicketDetailsFragment.this.getActivity());
        builder.setTitle(ticketTimeOptionsTitle);
        builder.setItems(R.array.tickettimespentoptions,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        sendGAAction(TypeAction.ADD_TIME);
                        showLoadingIcon();
                        String[] values = getResources().getStringArray(R.array.tickettimespentvalues);
                        addTime(values[position]);
                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                sendGAActionCanceled(TypeAction.ADD_TIME);
            }
        });
        builder.show();
    }

    /**
     * The overlay is visible exactly while the composer is open, so back uses it to decide what to
     * do.
     */
    public boolean isListviewOverlayVisible() {
        return listviewOverlay.getVisibility() == View.VISIBLE;
    }

    /**
     * Reopen sets the status to open on the shown ticket and sends it through the opened handler,
     * which keeps the screen and reloads.
     */
    private void showClosedTicketDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setTitle("Reopen");

        alertDialog.setMessage("Are you sure you want to reopen this ticket?");

        alertDialog.setPositiveButton(optionYes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //Positive Response.
                        sendGAAction(TypeAction.REOPEN);
                        Ticket ticketChange = ticket;
                        ticketChange.setStatus("open");
                        executeRequestCallForChangeTicketAttributes(ticketChange, handlerServiceResponseForChangeStatus_opened);
                    }
                });

        alertDialog.setNegativeButton(optionNo, null);

        alertDialog.show();
    }

    /**
     * When isServerPrevious74 is true, only a yes/no close is offered. Otherwise row 0 of
     * arrayForOpenTicket closes the ticket through the closed handler. Any other row sets waiting
     * and uses the opened handler, so the screen stays.
     */
    private void showOpenTicketDialog(boolean isServerPrevious74) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        if (isServerPrevious74) {
            alertDialog.setTitle("Close");

            alertDialog.setMessage("Are you sure you want to close this ticket?");

            alertDialog.setPositiveButton(optionYes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Positive Response.
                            sendGAAction(TypeAction.CLOSE);
                            Ticket ticketChange = ticket;
                            ticketChange.setStatus("closed");
                            executeRequestCallForChangeTicketAttributes(ticketChange, handlerServiceResponseForChangeStatus_closed);
                        }
                    });

            alertDialog.setNegativeButton(optionNo, null);
        } else {
            alertDialog.setTitle("Ticket Status");
            alertDialog.setItems(R.array.arrayForOpenTicket, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int position) {

                    Ticket ticketChange = ticket;

                    BaseCallback<Ticket> handlerService = handlerServiceResponseForChangeStatus_closed;
                    if (position == 0) {
                        //Positive Response.
                        sendGAAction(TypeAction.CLOSE);
                        ticketChange.setStatus("closed");
                    } else {
                        sendGAAction(TypeAction.WAITING);
                        ticketChange.setStatus("waiting");
                        handlerService = handlerServiceResponseForChangeStatus_opened;
                    }
                    executeRequestCallForChangeTicketAttributes(ticketChange, handlerService);
                }
            });
        }
        alertDialog.show();
    }

    /**
     * Row 0 of arrayForWaitingTicket closes the ticket, and any other row reopens it.
     */
    private void showWaitingTicketDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setTitle("Ticket Status");
        alertDialog.setItems(R.array.arrayForWaitingTicket, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {

                Ticket ticketChange = ticket;

                BaseCallback<Ticket> handlerService = handlerServiceResponseForChangeStatus_closed;
                if (position == 0) {
                    //Positive Response.
                    sendGAAction(TypeAction.CLOSE);
                    ticketChange.setStatus("closed");
                } else {
                    sendGAAction(TypeAction.REOPEN);
                    ticketChange.setStatus("open");
                    handlerService = handlerServiceResponseForChangeStatus_opened;
                }
                executeRequestCallForChangeTicketAttributes(ticketChange, handlerService);
            }
        });
        alertDialog.show();
    }

    /* Google Analytics */
    private void sendGAAction(TypeAction type) {

        // Maps an action to an analytics category and label. COMMENT, PURCHASE and COMMAND send
        // nothing.
        String category = "";
        String label = "";

        switch (type) {
            case CLOSE:
                category = "ticket-status";
                label = "close";
                break;
            case REOPEN:
                category = "ticket-status";
                label = "reopen";
                break;
            case WAITING:
                category = "ticket-status";
                label = "waiting";
                break;
            case ASSIGN:
                category = "ticket-assign";
                label = "changed";
                break;
            case ADD_TIME:
                category = "ticket-timeSpent";
                label = "changed";
                break;
            case PRIORITY:
                category = "ticket-priority";
                label = "changed";
                break;
            case DUE_DATE:
                category = "ticket-dueDate";
                label = "changed";
                break;
            default:
                return;
        }

        if (getActivity() != null) {
            AnalyticsUtils.trackEvent((AnalyticsApplication) getActivity().getApplication(),
                    category, label);
        }

    }

    /**
     * Cancel events exist only for the four dialogs that have a cancel listener. Every other type
     * returns without sending anything.
     */
    private void sendGAActionCanceled(TypeAction type) {

        String category = "";

        switch (type) {
            case ASSIGN:
                category = "ticket-assign";
                break;
            case ADD_TIME:
                category = "ticket-timeSpent";
                break;
            case PRIORITY:
                category = "ticket-priority";
                break;
            case DUE_DATE:
                category = "ticket-dueDate";
                break;
            default:
                return;
        }


        if (getActivity() != null) {
            AnalyticsUtils.trackEvent((AnalyticsApplication) getActivity().getApplication(),
                    category, "cancel");
        }

    }

    /**
     * Records whether the attribute list was opened or closed.
     */
    private void sendGAActionAttributes(Boolean expansion) {
        String label = "contraction";
        if (expansion) {
            label = "expansion";
        }
        if (getActivity() != null) {
            AnalyticsUtils.trackEvent((AnalyticsApplication) getActivity().getApplication(),
                    "ticket-attributes", label);
        }
    }


}
