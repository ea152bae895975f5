/*
 * Shows one person's name, department, avatar and a list of details, and lets the user replace
 * that person's avatar, reset their AD password, dial, text or email them, and start a ticket for
 * them. The User comes in as the "arg_person" argument and can be refreshed from the server
 * through UsersService. Icepick keeps it across recreation, together with the picked avatar file
 * and two flags. An avatar change runs from showAskDialog through a permission check and a camera
 * or gallery activity to onActivityResult, then to uploadUserAvatar, whose success callback
 * fetches the user again. Server replies arrive through BaseCallback fields, and many of them
 * check getActivity() or getView() before touching the UI.
 */
package com.belsanor.ui.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.belsanor.R;
import com.belsanor.cache.Cache;
import com.belsanor.db.Persistence;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.librariesModified.SpicePicasso.SpicePicasso;
import com.belsanor.models.FileInformation;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.Server;
import com.belsanor.models.SpicyFile;
import com.belsanor.models.User;
import com.belsanor.services.UsersService;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.ui.activities.BaseActivity;
import com.belsanor.ui.activities.PersonDetailActivity;
import com.belsanor.ui.activities.TicketEditableActivity;
import com.belsanor.ui.activities.UserActivity;
import com.belsanor.ui.adapters.AdapterPersonDetail;
import com.belsanor.ui.strictMode.StrictModeHelper;
import com.belsanor.utilities.StringUtilities;
import com.belsanor.utilities.forFiles.FileUtility;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Expects its host to be a BaseActivity, because the action bar, banners, dialogs and error
 * messages are all reached through casts to it.
 */
public class PersonDetailFragment extends BaseFragment {

    /**
     * File chosen for upload; onActivityResult sets it and uploadUserAvatar sends it.
     */
    @State
    File avatar;

    /**
     * Becomes true once an upload succeeds. It makes loadsPersonDetailGeneral prefer the local
     * thumbnail and makes onBackPressed hand the User back to the caller.
     */
    @State
    boolean avatarChanged;

    /**
     * True from the start of an avatar upload until its success callback. It blocks new uploads,
     * ticket creation, back navigation and the loading-icon hide, and keeps onDestroy from
     * cancelling requests. The failure callback clears it too.
     */
    @State
    boolean isChangingAvatar;

    /**
     * The person shown: taken from "arg_person" on first creation, from the saved Bundle after
     * recreation, and replaced by each getUser response.
     */
    @State User User = null;

    /**
     * MediaStore entry that showCamera creates for the camera to write into; onActivityResult
     * reads it back for request code 1.
     */
    private Uri fileUri;

    @BindView(R.id.headShot)
    ImageView headShot;

    @BindView(R.id.txtPersonName)
    TextView txtName;

    @BindView(R.id.txtDepartment)
    TextView txtDepartment;

    @BindView(R.id.listview)
    ListView lv;

    @BindView(R.id.bottomBanners)
    ViewGroup banners;

    @BindView(R.id.containerPerson)
    View containerPerson;

    @BindView(R.id.RV_People_Detail)
    View mLayout;

    @BindView(R.id.loadingIconHeadShot)
    View loadingIconHeadShot;

    private Unbinder unbinder;

    private UsersService mUsersService;

    /**
     * Held weakly so the decoded bitmap can be reclaimed, which means get() can return null.
     */
    private WeakReference<Bitmap> thumbnail;

    /**
     * Attached to the headshot in onCreateView, so tapping the photo opens the same source dialog
     * as the menu's picture item.
     */
    private View.OnClickListener changeAvatar = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showAskDialog();
        }
    };

    private AdapterPersonDetail adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the @State fields before any code below reads User or the avatar flags.
        Icepick.restoreInstanceState(this, savedInstanceState);

        mUsersService = new UsersService(getContext());
        StrictModeHelper.enableDefaults();
        setHasOptionsMenu(true);

        if (getActivity() != null){
            ActionBar actionBar = ((BaseActivity)getActivity()).getSupportActionBar();
            if(actionBar!=null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                // The title is hidden only inside PersonDetailActivity; every other host keeps it.
                if (getActivity() instanceof PersonDetailActivity) {
                    ((BaseActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
                } else {
                    ((BaseActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
                }
            }
        }
        // Full-screen mode uses the primary-colour header with light text colours, while split
        // view uses a light background with black text.
        if (!shouldShowSplitViewMode()){
            containerPerson.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            txtDepartment.setTextColor(getResources().getColor(R.color.colorForDepartmentText));
            txtName.setTextColor(getResources().getColor(R.color.colorForPersonNameText));
        }else {
            containerPerson.setBackgroundColor(getResources().getColor(android.R.color.background_light));
            txtDepartment.setTextColor(getResources().getColor(R.color.colorBlackForDepartmentText));
            txtName.setTextColor(getResources().getColor(R.color.colorBlackForPersonNameText));
        }

        // First creation with arguments: take the User from "arg_person", reset both avatar flags,
        // and ask the server for a fresh copy when "FETCH" is true. The local copy is shown at
        // once and drawn again when the response arrives. Recreation reuses the restored User and
        // skips the banners.
        if (savedInstanceState == null && getArguments()!=null) {
            User = (User) getArguments().getParcelable("arg_person");
            boolean fetchBackEndDetail = getArguments().getBoolean("FETCH", false);
            avatarChanged = false;
            isChangingAvatar = false;
            if(fetchBackEndDetail){
                executeRequestCallForGetUser();
            }
            loadsPersonDetail(User);
        }else{
            loadsPersonDetailGeneral(User);
        }
        if (getActivity() != null) {
            AnalyticsUtils.trackPageView((AnalyticsApplication) getActivity().getApplication(), "/person");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.people_detail, container,false);

        // Binds the @BindView fields to this view; onDestroyView releases them through unbinder.
        unbinder = ButterKnife.bind(this, view);

        if (headShot != null) {
            headShot.setOnClickListener(changeAvatar);
        }

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The camera or gallery opens only if every requested permission was granted.
        boolean granted = true;
        for(int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }

        if (granted) {
            // These codes match the ones passed by requestCameraPermission (1) and
            // requestGalleryPermission (2); a denial does nothing.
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

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (getActivity() == null) {
            return;
        }

        // Codes 1 and 2 come from showCamera and showGallery; 200 and every other code draw the
        // thumbnail again through findPerson.
        switch(requestCode){
            case 1:
                if(resultCode == Activity.RESULT_OK){
                    try{
                        // The camera wrote the photo into the MediaStore entry made by showCamera,
                        // and FileUtility resolves that entry to a file path.
                        if (fileUri != null) {
                            FileInformation attachmentInformation =
                                    FileUtility.getFileInformationFromCamera(getActivity().getContentResolver(), fileUri);
                            avatar = new File(attachmentInformation.getPath());
                            // The decoded bitmap must exist before uploadUserAvatar runs, because
                            // that method crops it for display and returns early without it.
                            thumbnail = new WeakReference<>(BitmapFactory.decodeFile((avatar.getAbsolutePath())));
                            uploadUserAvatar();
                        }
                    } catch (Exception exception){
                        ((BaseActivity)getActivity()).showingDialog(getString(R.string.title_error));
                    }
                } else if (getActivity() != null && resultCode == Activity.RESULT_CANCELED) {
                    // A cancelled capture is only tracked, and the avatar stays unchanged.
                    AnalyticsUtils.trackEvent(
                            (AnalyticsApplication) getActivity().getApplication(), "photos", "cancel");
                }
                break;

            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Uri photoData = data.getData();
                    if (photoData != null) {
                        try {
                            // Asks the content provider for the DATA column, which holds the
                            // picked image's file path.
                            String[] filePathColumn = { MediaStore.MediaColumns.DATA };

                            Cursor cursor = getActivity().getContentResolver().query(photoData, filePathColumn, null, null, null);

                            if (cursor != null) {
                                cursor.moveToFirst();
                                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                String filePath = cursor.getString(columnIndex);
                                cursor.close();

                                thumbnail = new WeakReference<>(BitmapFactory.decodeFile((filePath)));
                                // Any failure in the query or decode shows the generic error
                                // dialog, and no upload starts.
                                avatar = new File(filePath);

                                uploadUserAvatar();
                            }
                        }  catch (Exception exception){
                            ((BaseActivity)getActivity()).showingDialog(getString(R.string.title_error));
                        }
                    }
                } else if (getActivity() != null && resultCode == Activity.RESULT_CANCELED) {
                    AnalyticsUtils.trackEvent(
                            (AnalyticsApplication) getActivity().getApplication(), "photos", "cancel");
                }
                break;
            case 200:
                findPerson();
                break;
            default:
                findPerson();
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Starts from an empty menu so only the items inflated here appear.
        menu.clear();
        // The person menu is inflated in PersonDetailActivity when the launching intent has no
        // data URI, or in UserActivity on a landscape tablet; otherwise the menu stays empty and
        // the reset check below is skipped.
        if(getActivity() != null && getActivity().getIntent().getData()==null && getActivity() instanceof PersonDetailActivity){
            inflater.inflate(R.menu.menu_person_detail, menu);
        } else if(getActivity() instanceof UserActivity && getResources().getBoolean(R.bool.isTabletLandscape)){
            inflater.inflate(R.menu.menu_person_detail, menu);
        }

        // Submenu item 2 of the first menu item is assumed to be the reset-password entry; it is
        // shown only when the user has a non-empty Active Directory value and the server can reset
        // it (7.2.221 or later). This requires the menu above to have been inflated.
        if(menu.size() > 0 && User.getActiveDirectory() != null && User.getActiveDirectory().length() > 0
                && Server.getInstance().is72ForADPassReset()) {
            menu.getItem(0).getSubMenu().getItem(2).setVisible(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getActivity() != null) {

            int id = item.getItemId();
            switch (id)
            {
                case android.R.id.home:
                    getActivity().onBackPressed();
                    break;
                case R.id.quick_new:
                    onAssignClick();
                    break;
                case R.id.quick_picture:
                    showAskDialog();
                    break;
                // Asks for confirmation first; the request runs only through resetPassword when
                // the user confirms.
                case R.id.reset_pass:
                    ((BaseActivity) getActivity()).showAlertConfirmResetPassMessage(this.User.getDisplayFullName(),resetPassword);
                    break;
                default:
            }
        }

        // Returns true for every item, including ones not handled here.
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // During an upload, pending requests are left running; mUsersService is null if
        // onActivityCreated never ran.
        if (!isChangingAvatar && mUsersService != null) {
            mUsersService.cancel();
        }
    }

    private void executeRequestCallForGetUserAvatar(){

        if((User!=null) && (User.getAvatarPath()!=null)) {
            // Drops the first character of the stored path before the request, so "/img/a.png"
            // becomes "img/a.png".
            String url = User.getAvatarPath().substring(1, User.getAvatarPath().length());
            if(mUsersService!=null) {
                mUsersService.getUserAvatar(handlerServiceResponseForGetUserAvatar, url);
            }
        }
    }

    private void executeRequestCallForGetUser(){

        if(User!=null && mUsersService != null) {
            mUsersService.getUser(handlerServiceResponseForGetUser, User.getId());
            // The icon appears only if an upload is in progress; see showLoadingIcon.
            showLoadingIcon();
        }
    }

    public void callPerson(String phone) {
        // Strips hyphens before building the tel: URI, so "555-0100" becomes "5550100";
        // ACTION_DIAL opens the dialer without placing the call.
        String replaced = phone.replaceAll("-", "");
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + replaced)));
    }

    public void sendMsg(String phone) {
        // Passes the number both in the smsto: URI and in the "address" extra, and always shows an
        // app chooser.
        Intent intent = new Intent(Intent.ACTION_SENDTO , Uri.parse("smsto:" + phone));
        intent.putExtra("address", phone);
        startActivity(Intent.createChooser(intent, "Select SMS application."));
    }

    private void sendEmail() {
        String email = User.getEmail();

        // Only an empty address is skipped; the subject and body are fixed strings.
        if (!email.equals("")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{User.getEmail()});
            intent.putExtra(Intent.EXTRA_SUBJECT, "subject goes here");
            intent.putExtra(Intent.EXTRA_TEXT, "body goes here");
            startActivity(Intent.createChooser(intent, "Select email application."));
        }
    }

    public void findPerson() {
        // Every cached person whose id equals the shown User's gets the current thumbnail drawn as
        // the headshot background, so duplicate entries just repeat the same work.
        for (User user : Cache.getInstance().getPeopleList()) {
            if (getActivity() != null) {
                if (User.getId().equals(user.getId())) {
                    // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
                    // setBackgroundDrawable.
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        headShot.setBackgroundDrawable(new BitmapDrawable(getActivity().getApplicationContext().getResources(), thumbnail.get()));
                    } else {
                        headShot.setBackground(new BitmapDrawable(getActivity().getApplicationContext().getResources(), thumbnail.get()));
                    }
                }
            }
        }
    }

    private void loadsPersonDetail(User f) {
        loadsPersonDetailGeneral(f);
        // Banners are added only outside split view. This runs on first creation and after each
        // getUser response, while recreation calls loadsPersonDetailGeneral alone.
        if (!shouldShowSplitViewMode() && getActivity() != null) {
            ((BaseActivity) getActivity()).addingBanners(R.id.listContainer, banners);
        }
    }

    private void loadsPersonDetailGeneral(User f) {
        Persistence persistence = new Persistence(getActivity());
        // This local string is the server-side avatar path and hides the avatar File field.
        String avatar = f.getAvatarPath();
        // The icon shows only while an upload is in progress.
        showLoadingIcon();
        txtName.setText(f.getDisplayFullName());

        String department;
        if (!f.getDepartment().isEmpty()) {
            department = f.getDepartment();
        } else department = "";
        txtDepartment.setText(department);

        // Headshot source, in this order: the built-in people drawable when the path contains
        // "person-avatar", then the local cropped thumbnail after a successful upload, otherwise
        // the remote image through Picasso with the same drawable as the error fallback.
        if (avatar != null && avatar.contains("person-avatar")) {
            headShot.setImageResource(R.drawable.people);
        } else if (avatarChanged && thumbnail != null && thumbnail.get()!=null) {
            headShot.setImageBitmap(thumbnail.get());
        } else {
            // For users whose profile type is not the cloud type, the server address is put in
            // front of the avatar path before loading.
            if (persistence.getUserLogged().getType() != ProfileUser.cloudType){
                avatar = persistence.getServer(getContext()) + avatar;
            }
            if (getActivity() != null && avatar!=null) {
                SpicePicasso.picasso(getActivity().getApplicationContext())
                        .load(StringUtilities.getValidUrl(avatar))
                        .error(R.drawable.people)
                        .into(headShot);
            }
        }

        if (lv != null){
            lv.setItemsCanFocus(true);
            // A new adapter is built on each call, so every reload replaces the list contents.
            adapter = new AdapterPersonDetail(getActivity(), f);
            adapter.notifyDataSetChanged();
            lv.setAdapter(adapter);
            lv.requestLayout();
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Only rows tagged "Email" react here, by opening the email chooser;
                    // setItemsCanFocus lets focusable views inside rows take focus.
                    if (view.getTag().toString().equals("Email")) {
                        sendEmail();
                    }
                }
            });
        }
    }

    private void uploadUserAvatar() {
        Bitmap source = thumbnail != null ? thumbnail.get() : null;
        // Without a live bitmap nothing is uploaded and an error dialog appears.
        if (source == null) {
            ((BaseActivity)getActivity()).showingDialog(getString(R.string.title_error));
            return;
        }
        // The icon is shown directly, and setting the flag right after keeps later hideLoadingIcon
        // calls from clearing it until the request ends.
        loadingIconHeadShot.setVisibility(View.VISIBLE);
        isChangingAvatar = true;

        int x = 0;
        int y = 0;
        int h = source.getHeight();
        int w = source.getWidth();

        // Centre-crops to a square of the shorter side. For w=400, h=300 the else branch gives
        // x=50, w=300, a 300x300 square; for w=300, h=500 it gives y=100, h=300. Equal sides take
        // the else branch with x=0.
        if(h > w){
            y = (h - w)/2;
            h = w;
        } else {
            x = (w - h)/2;
            w = h;
        }

        // Only the on-screen thumbnail is cropped; the request below sends the avatar file
        // unchanged, labelled "image/jpg".
        thumbnail = new WeakReference<>(Bitmap.createBitmap(source, x, y, w, h));

        mUsersService.addAvatarToUser(new BaseCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> map) {
                if (getActivity() != null) {
                    AnalyticsUtils.trackEvent(
                            (AnalyticsApplication) getActivity().getApplication(), "photos", "upload");
                }
                // Both flags are updated before the view check, so they hold even when the view is
                // already gone.
                avatarChanged = true;
                isChangingAvatar = false;
                if (getView() == null) {
                    return;
                }
                if(thumbnail!=null && thumbnail.get()!=null) {
                    headShot.setImageBitmap(thumbnail.get());
                }
                // isChangingAvatar was cleared above, so the icon hides here and the following
                // getUser call leaves it hidden.
                hideLoadingIcon();
                executeRequestCallForGetUser();
            }
            @Override
            public void onFailure(ServiceException e) {
                // Clearing the flag before hideLoadingIcon lets the icon hide and re-enables new
                // uploads, tickets and back handling.
                isChangingAvatar = false;
                if (getView() != null) {
                    hideLoadingIcon();
                }
                handleFailureResponseGeneral(e);
            }
        },
        User.getId(),
        new SpicyFile("image/jpg", avatar));
    }

    public void onBackPressed() {
        // Only after a completed upload does it put the updated User into the host's own intent,
        // return it with CODE_FOR_REFRESH and finish; otherwise it does nothing.
        if (!isChangingAvatar && avatarChanged && getActivity() != null) {
            Intent intent = getActivity().getIntent();
            intent.putExtra("arg_person", User);
            getActivity().setResult(com.belsanor.Constants.CODE_FOR_REFRESH, intent);
            getActivity().finish();
        }
    }

    public void onAssignClick() {
        // Opens the ticket editor for the shown User; ignored while an upload is in progress.
        if (!isChangingAvatar) {
            Intent intent = new Intent(getActivity(), TicketEditableActivity.class);
            intent.putExtra("arg_person", User);
            startActivity(intent);

        }
    }

//
//    CALLBACK INSTANTIATIONS
//

    BaseCallback<User> handlerServiceResponseForGetUser = new BaseCallback<User>() {
        @Override
        public void onSuccess(User object) {
            // Reply to executeRequestCallForGetUser, which is called at start when "FETCH" is set
            // and after each successful upload.
            handleSuccessResponseForGetUser(object);
        }

        @Override
        public void onFailure(ServiceException e) {
            handleFailureResponseGeneral(e);
        }
    };

    BaseCallback<ResponseBody> handlerServiceResponseForGetUserAvatar = new BaseCallback<ResponseBody>() {
        @Override
        public void onSuccess(ResponseBody object) {
            // Reply to executeRequestCallForGetUserAvatar; failures take the shared error path.
            handleSuccessResponseForGetUserAvatar(object);
        }

        @Override
        public void onFailure(ServiceException e) {
            handleFailureResponseGeneral(e);
        }
    };

//
//    HANDLE RESPONSES FOR THE CALLBACKS
//

    private void handleSuccessResponseForGetUser(User u){
        // Replaces the shown User with the server copy and redraws everything, banners included.
        this.User = u;
        hideLoadingIcon();
        loadsPersonDetail(User);
    }

    private void handleSuccessResponseForGetUserAvatar(ResponseBody response){
        if(this.User != null && response != null){
            try{
                // Decodes the response stream straight into a Drawable; if decoding throws, its
                // message is shown instead.
                Drawable image = Drawable.createFromStream(response.byteStream(), "");
                headShot.setImageDrawable(image);

            }catch(Exception e){
                if(getActivity() != null){
                    ((BaseActivity)getActivity()).showErrorMessage(e.getMessage());
                }
            }
        }
    }

    private void handleFailureResponseGeneral(ServiceException exception){
        // Shows the service message only while the fragment is attached to a host.
        if (getActivity() != null)
            ((BaseActivity)getActivity()).showErrorMessage(exception.getMessage());
    }

    private void executeRequestCallForResetADPassword() {
        // The reply goes to handlerServiceResponseForResetADPassword, which shows the new
        // password.
        mUsersService.resetADPassword(handlerServiceResponseForResetADPassword, this.User.getId());
        showLoadingIcon();
    }
    DialogInterface.OnClickListener resetPassword = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Confirm action of the reset dialog; it starts the request and then closes the
            // dialog.
            executeRequestCallForResetADPassword();
            dialog.cancel();
        }
    };

    DialogInterface.OnClickListener copyToClipBoard = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // Used by the new-password dialog; it copies the password that the reset success
            // callback stored on User.
            if(getActivity() == null) {
                return;
            }

            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", User.getNewAdPassword());
            if(clipboard != null){
                clipboard.setPrimaryClip(clip);
            }
            dialog.cancel();
        }
    };

    BaseCallback<User> handlerServiceResponseForResetADPassword = new BaseCallback<User>() {
        @Override
        public void onSuccess(User object) {
            hideLoadingIcon();
            // The new password is kept on the shown User so copyToClipBoard can read it after the
            // dialog opens.
            PersonDetailFragment.this.User.setNewAdPassword(object.getNewAdPassword());
            if (getActivity() != null ) {
                ((BaseActivity) getActivity()).showAlertNewPassMessage(
                    getString(R.string.title_info),
                    "This person's Active Directory password was reset to " + PersonDetailFragment.this.User.getNewAdPassword() + " - a new password will have to be set at next login",
                    copyToClipBoard);
            }
        }

        @Override
        public void onFailure(ServiceException e) {
            hideLoadingIcon();
            // A 505 code gets a message about the server's AD setup, while other codes keep the
            // service text.
            if (e.getCode() == 505)
                e.setMessage("AD password reset failed. Please ensure AD is configured properly on your Belsanor server.");
            handleFailureResponseGeneral(e);
        }
    };

    @TargetApi(22)
    private void requestCameraPermission() {
        // Camera uploads need camera access plus both storage permissions, all under code 1. When
        // the system asks for a rationale, the request waits for the OK action of an indefinite
        // Snackbar.
        if (this.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
            Snackbar.make(mLayout,"Camera access is required to upload an attachment.",Snackbar.LENGTH_INDEFINITE).setAction("OK",new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }).show();
        } else {
            requestPermissions(new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    @TargetApi(22)
    private void requestGalleryPermission() {
        if(getActivity() == null) {
            return;
        }

        // The rationale appears only when both storage permissions want one; either way the
        // request uses code 2.
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(mLayout,"Gallery access is required to upload an attachment.",Snackbar.LENGTH_INDEFINITE).setAction("OK",new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2);
                }
            }).show();
        } else {
            requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    private void showAskDialog() {
        // Offers Gallery, Camera and Clear, which only closes the dialog; the whole dialog is
        // skipped while an upload is in progress.
        if (!isChangingAvatar) {
            if (getActivity() != null) {
                AnalyticsUtils.trackEvent(
                        (AnalyticsApplication) getActivity().getApplication(), "photos", "new");
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Upload Files Option");
            builder.setMessage("How do you want to set your file?");

            builder.setPositiveButton("Gallery", (dialog, which) -> {
                // Runtime checks apply only above API 22; on older versions permissions come with
                // the install, so the picker opens straight away.
                if (Build.VERSION.SDK_INT > 22) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        showGallery();
                    } else {
                        requestGalleryPermission();
                    }
                } else {
                    showGallery();
                }
            });

            builder.setNegativeButton("Camera", (dialog, which) -> {
                // Camera needs camera access and both storage permissions before it opens; any
                // missing one goes through requestCameraPermission.
                if (Build.VERSION.SDK_INT > 22) {
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        showCamera();
                    } else {
                        requestCameraPermission();
                    }
                } else {
                    showCamera();
                }
            });

            builder.setNeutralButton("Clear", (dialog, which) -> dialog.cancel());
            builder.show();
        }
    }

    private void showCamera() {
        if(getActivity() == null) {
            return;
        }

        // The timestamp gives the new entry a title of the form IMG_yyyyMMdd_HHmmss.jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "IMG_" + timeStamp + ".jpg");

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Creates an empty image entry for the camera to write to; onActivityResult reads it back
        // through fileUri.
        fileUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        startActivityForResult(cameraIntent, 1);
    }

    private void showGallery() {
        // Request code 2 sends the picked image to the gallery branch of onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 2);
    }

    private void hideLoadingIcon(){
        // Hides the icon only when no upload is running, so other replies cannot hide it in the
        // middle of an upload.
        if(!isChangingAvatar) {
            loadingIconHeadShot.setVisibility(View.INVISIBLE);
        }
    }

    private void showLoadingIcon(){
        // Shows the icon only during an upload; other requests that call this leave it unchanged.
        if(isChangingAvatar) {
            loadingIconHeadShot.setVisibility(View.VISIBLE);

        }
    }
}
