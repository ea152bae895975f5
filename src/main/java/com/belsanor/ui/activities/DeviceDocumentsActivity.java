/*
 * Shows the attachments of one Device, opens an attachment from a local cache or by downloading
 * it, and uploads a new picture taken with the camera or picked from the gallery. The Device comes
 * from the launching intent or the saved bundle, and onCreate then fetches its attachments through
 * DeviceDetailsService; the success callback appends them to the static Documents list and
 * rebuilds the adapter. Adding runs addDocument, then a runtime permission check on API 23 and up,
 * then the gallery or camera intent, then onActivityResult, which stores the chosen File and calls
 * startSavingDocument. A finished upload clears Documents and fetches the list again, and the
 * isAttaching flag tells executeRequestAgain whether to retry the upload or the list load.
 * Downloads report progress through imageProgressUpdate into the shared mProgressDialog, which the
 * download callback dismisses.
 */
package com.belsanor.ui.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanor.R;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.models.Attachment;
import com.belsanor.models.Device;
import com.belsanor.models.FileInformation;
import com.belsanor.models.SpicyFile;
import com.belsanor.models.list.BaseList;
import com.belsanor.networking.ProgressImgManager;
import com.belsanor.networking.ProgressImgObserver;
import com.belsanor.services.DeviceDetailsService;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.services.callbacks.ImageCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.services.exceptions.BelsanorException;
import com.belsanor.ui.adapters.AdapterDeviceDocuments;
import com.belsanor.utilities.FileToDisk;
import com.belsanor.utilities.forFiles.FileUtility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.ResponseBody;

/**
 * Lists the documents attached to a device,
 * allows opening them
 * and attaching new ones from the gallery or the camera.
 */
public class DeviceDocumentsActivity extends ListActivity implements ProgressImgObserver {
    /**
     * Dialog ids handled by onCreateDialog: SUCCESS builds the attached-successfully dialog and
     * ERROR builds the failure dialog, whose OK button finishes the activity.
     */
    private static final int ERROR = -10;
    private static final int SUCCESS = 0;
    /**
     * Request codes for startActivityForResult; onActivityResult branches on them together with
     * the result code.
     */
    private static final int GALLERY_PICTURE = 11;
    private static final int CAMERA_REQUEST = 10;
    /**
     * Static, so a single list is shared by every instance of this activity; onCreate and reload
     * replace it with a new empty list, and each fetch result is appended to whichever list is
     * current.
     */
    private static BaseList<Attachment> Documents;
    protected static final int FILE_SELECT_CODE = 12;
    /**
     * DEVICE is the intent extra key read on a fresh start, and PARAM_DEVICE is the key written in
     * onSaveInstanceState and read back in onCreate after recreation.
     */
    private static final String DEVICE = "device";
    private static final String TITTLE_DOCUMENT_LIST_UPDATED = "Server Update: Device Documents list changed";
    private static final String MSG_DOCUMENT_LIST_UPDATED = "The application will now refresh with the updated data";
    private static final String PARAM_DEVICE = "device";

    private String MSG_DIALOG_SUCCESSFULLY;
    private String TITLE_DIALOG;
    private String MSG_DIALOG_FAILED;
    public static final String ID_PARAM = "device_id";
    public static final int VALUE_NULL = -1;
    private Device Device;
    /*
        global flags: for rotate or back from another activity
     */
    private Boolean isFetching;
    private Boolean isReloading;
    private Boolean isAttaching;
    /**
     * The file chosen for upload, set by onActivityResult from the gallery path or the camera
     * output; startSavingDocument reads it, including when executeRequestAgain retries the upload.
     */
    private File file;
    public DeviceDetailsService mDeviceDetailsService;
    /**
     * MediaStore row created by showCamera that the camera app writes into; onActivityResult
     * resolves it to a file path after a successful capture.
     */
    private Uri fileUri;
    /**
     * Download progress dialog shared by openDocument, the download callback that dismisses it and
     * imageProgressUpdate that moves its bar.
     */
    private ProgressDialog mProgressDialog;
    private View mainLayout;
    //----------------------------------------------------------------
    // Field Methods
    //----------------------------------------------------------------
    // region Overridden Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the toolbar flag is already in place while the parent's
        // onCreate runs.
        shouldInludeToolbar(true);
        super.onCreate(savedInstanceState);
        this.mainLayout = findViewById(R.id.ListView);

        //0- init network service
        mDeviceDetailsService = new DeviceDetailsService(this);

        //0- initialize global fields
        Documents = new BaseList<>();
        isFetching = false;
        isReloading = false;
        isAttaching = false;


        //0- track the page view
        AnalyticsUtils.trackPageView((AnalyticsApplication) getApplication(), "/inventory/device/documents");

        TITLE_DIALOG = "New Document in Device";
        MSG_DIALOG_SUCCESSFULLY = "Document in device attached successfully";
        MSG_DIALOG_FAILED = "Failed to attach the document.";

        loadingDialog = new ProgressDialog(getApplicationContext());
        //0- get the data
        if (savedInstanceState == null) {
            Device = getIntent().getParcelableExtra(DEVICE);
        } else {
            Device = savedInstanceState.getParcelable(PARAM_DEVICE);
        }
        // isReloading was just set to false, so this only starts the first fetch into the empty
        // Documents list; with a null Device nothing is requested.
        loadDocumentsF();
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Documents");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Registers this activity as a ProgressImgObserver so imageProgressUpdate receives
        // download progress.
        ProgressImgManager.register(this);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        //TODO: check if this methos is necessary
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        outState.putParcelable(PARAM_DEVICE, Device);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        //TODO: check what will be in this function!
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_for_list_with_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_bar_add) {
            addDocument();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts true and turns false at the first denied result, so a single denial blocks both
        // actions; an empty grantResults array leaves it true.
        boolean grantedPermissions = true;
        for (int res : grantResults) {
            // if user granted all permissions.
            grantedPermissions = res == PackageManager.PERMISSION_GRANTED;
            if (!grantedPermissions) {
                break;
            }
        }

        if (grantedPermissions) {
            // we have been given the requested permissions.
            switch (requestCode) {
                // Code 1 comes from requestCameraPermission and code 2 from
                // requestGalleryPermission, so a grant continues the action the user had picked.
                case 1:
                    showCamera();
                    break;
                case 2:
                    showGallery();
                    break;
            }
        }
    }

    @TargetApi(22)
    private void requestCameraPermission() {
        // When the system says a rationale should be shown, an indefinite Snackbar explains why
        // and only its OK button sends the request; otherwise the request goes out at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            Snackbar.make(mainLayout, "Camera access is required to upload an attachment.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(DeviceDocumentsActivity.this,
                                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1);
                        }
                    })
                    .show();
        } else {
            // noo, request them directly.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
    }

    @TargetApi(22)
    private void requestGalleryPermission() {
        // The rationale is shown only when it is advised for both storage permissions; if either
        // one is not, the request is sent directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Snackbar.make(mainLayout, "Gallery access is required to upload an attachment.", Snackbar.LENGTH_INDEFINITE)
                    .setAction("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(DeviceDocumentsActivity.this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    2);
                        }
                    })
                    .show();
        } else {
            // noo, request them directly.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels outstanding service calls so their callbacks do not act on a destroyed activity.
        if (mDeviceDetailsService != null) {
            mDeviceDetailsService.cancel();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a gallery pick the content URI is turned into a filesystem path by reading the
        // MediaStore DATA column; a missing cursor, column or row ends the flow with nothing
        // shown.
        if (requestCode == GALLERY_PICTURE && resultCode == RESULT_OK) {

            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};


                Cursor imageCursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                if (imageCursor != null) {
                    int fileNameIdx = imageCursor.getColumnIndex(filePathColumn[0]);
                    String fileName = null;
                    // moveToFirst must succeed and the column must exist (index not -1) before
                    // reading, otherwise fileName stays null.
                    if (imageCursor.moveToFirst() && fileNameIdx >= 0) {
                        fileName = imageCursor.getString(fileNameIdx);
                    }
                    imageCursor.close();


                    // The upload starts only when a real path was found, so a picked item without
                    // a DATA value is silently ignored.
                    if (fileName != null) {
                        this.file = new File(fileName);
                        startSavingDocument();
                    }
                }
            }
        } else if (requestCode == GALLERY_PICTURE && resultCode == RESULT_CANCELED) {
            AnalyticsUtils.trackEvent((AnalyticsApplication) getApplication(), "photos", "cancel");
        } else if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {

            // fileUri was set by showCamera before launching the camera; FileUtility resolves that
            // MediaStore row to the path the camera wrote.
            try {
                if (fileUri != null) {
                    FileInformation fileInformation = FileUtility.getFileInformationFromCamera(getContentResolver(), this.fileUri);
                    this.file = new File(fileInformation.getPath());
                    startSavingDocument();
                }
            } catch (Exception e) {
                // Any failure while resolving the captured image or starting the upload ends here
                // with an error dialog, and no upload runs.
                showingDialog(getString(R.string.title_error));
            }
        } else if (requestCode == CAMERA_REQUEST && resultCode == RESULT_CANCELED) {
            AnalyticsUtils.trackEvent((AnalyticsApplication) getApplication(), "photos", "cancel");
        }
    }

    @Override
    public void executeRequestAgain() {
        super.executeRequestAgain();
        // The upload path raises isAttaching after queuing its request, so a retry after a failed
        // upload lands here; startSavingDocument sets the flag again, and the next line lowers it
        // so a later retry reloads the list instead.
        if (isAttaching) {
            startSavingDocument();
            isAttaching = false;
        } else {
            reload();
        }
    }
    //endregion

    //region ListView methods
    @Override
    protected boolean canFetchMoreItems() {
        // Paging state lives in the BaseList itself, so the parent list view asks it whether
        // another page is available.
        return Documents.canFetchMoreItems();
    }

    @Override
    protected void reload() {
        // call get data for reload and sent the boolean
        // the list view will be updated
        isReloading = true;
        // A new empty list before the request means the success handler's addAll rebuilds the list
        // from scratch rather than appending duplicates.
        Documents = new BaseList<>();
        executeRequestCallForDeviceDocuments();
    }

    @Override
    protected void fetchMore() {
        // call get data for fetch more and sent boolean
        // the list view will be updated
        isFetching = true;
        // Advances the list's page first; the response is then appended to the existing items by
        // handleSuccessResponseForGetDeviceDocuments.
        Documents.moveToNextPage();
        executeRequestCallForDeviceDocuments();
    }

    @Override
    protected void showsItemDetail(int idx) {
        // Guards against a tap on a row index beyond the loaded items, for example while the list
        // is being replaced during a reload.
        if (Documents != null && (idx < Documents.size())) {
            openDocument((Attachment) Documents.get(idx));
        }
    }

    @Override
    protected void showsMessageForNoData() {
        super.showsMessageForNoData();
        // Fills the shared empty-state view with document-specific text and stops the
        // pull-to-refresh spinner and loading view so the message is visible.
        findViewById(R.id.msgNoData).setVisibility(View.VISIBLE);
        TextView msgSubTitle = (TextView) findViewById(R.id.lblNoDataTitle);
        TextView msgSubMessage = (TextView) findViewById(R.id.lblNoDataDescription);

        msgSubTitle.setText("No Documents Found");
        msgSubMessage.setText("Click the + button to add a document");

        mSwipeRefreshLayout.setRefreshing(false);
        removeLoadingIcon();
    }

    //endregion

//--------------------------------------------------------------
// load data methods
//--------------------------------------------------------------

    //region Calls to services methods
    private void executeRequestCallForDeviceDocuments() {
        // Both the Device and the service must exist; otherwise no request is made and the list
        // stays as it is.
        if (Device != null && mDeviceDetailsService != null) {
            mDeviceDetailsService.getDeviceDocuments(new BaseCallback<BaseList<Attachment>>() {

                @Override
                public void onSuccess(BaseList<Attachment> result) {
                    // Responses are dropped unless isCurrentActivityRunning reports this activity,
                    // so a late reply does not touch views of an activity that is no longer shown.
                    if (isCurrentActivityRunning(DeviceDocumentsActivity.class.getName())) {
                        handleSuccessResponseForGetDeviceDocuments(result);
                    }
                }

                @Override
                public void onFailure(com.belsanor.services.exceptions.ServiceException throwable) {
                    if (isCurrentActivityRunning(DeviceDocumentsActivity.class.getName())) {
                        handleFailureResponseForGetDeviceDocuments(throwable);
                    }
                }
            }, Device.getId());
        }
    }
    //endregion

//--------------------------------------------------------------
// Methods for handle response from server
//--------------------------------------------------------------

    //region Handle Success Response For CallBack Methods
    private void handleSuccessResponseForGetDeviceDocuments(BaseList<Attachment> result) {
        // Appends the page, then builds a new adapter over the whole list; the no-data message is
        // hidden only when at least one document is present, and the loading view is removed in
        // both cases.
        if (Documents != null) {
            Documents.addAll(result);
            AdapterDeviceDocuments adapter = new AdapterDeviceDocuments(this, Documents);
            loadData(adapter);
            if (Documents.size() > 0) {
                removeMessageForNoData();
            }
            removeLoadingIcon();
        }
    }

    //endregion

//--------------------------------------------------------------
// Methods for handle failures from server response
//--------------------------------------------------------------

    //region Handle Failure Response For CallBack Methods
    private void handleFailureResponseForGetDeviceDocuments(com.belsanor.services.exceptions.ServiceException throwable) {
        // Only an error dialog is shown; the current list and loading state are left unchanged,
        // and the parent's retry path reaches executeRequestAgain.
        showDialogError(throwable);
    }
    //endregion

    //region  LoadData Methods and Dialogs Methods
//--------------------------------------------------------------
// LoadData Methods and Dialogs Methods
//--------------------------------------------------------------
    private void loadDocumentsF() {

        // Only a pending reload resets the list here; on a normal first load Documents is already
        // the empty list made in onCreate.
        if (isReloading) {
            Documents = new BaseList<>();
            isReloading = false;
        }
        executeRequestCallForDeviceDocuments();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The id selects one of two dialogs; any other id returns null.
        super.onCreateDialog(id);
        Dialog dialog = null;
        switch (id) {
            // The OK button removes the dialog rather than dismissing it, so the next showDialog
            // builds it again from the current strings.
            case SUCCESS:
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.icon)
                        .setTitle(TITLE_DIALOG)
                        .setMessage(MSG_DIALOG_SUCCESSFULLY)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialog(SUCCESS);
                                findViewById(R.id.btnSave).setEnabled(true);
                            }
                        })
                        .create();
                break;
            // Confirming the failure dialog also closes this screen via finish.
            case ERROR:
                dialog = new AlertDialog.Builder(this)
                        .setIcon(R.drawable.icon)
                        .setTitle(TITLE_DIALOG)
                        .setMessage(MSG_DIALOG_FAILED)
                        .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                removeDialog(ERROR);
                                finish();
                            }
                        })
                        .create();
                break;
        }
        return dialog;
    }
    //endregion

    //region Methods for upload file
    void addDocument() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DeviceDocumentsActivity.this);

        // Setting Dialog Title
        builder.setTitle("Upload Files Option");

        // Setting Dialog Message
        builder.setMessage("How do you want to set your file?");

        // On pressing Gallery button
        builder.setPositiveButton("Gallery", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Runtime permissions exist from API 23, so above 22 the storage permissions are
                // checked first; on older versions the install-time grant is enough.
                if (Build.VERSION.SDK_INT > 22) {
                    //verify storage permissions.
                    if (ActivityCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        showGallery();
                    } else {
                        // we don't have the storage permissions, API is above 22 so we have to request them.
                        requestGalleryPermission();
                    }
                } else {
                    showGallery();
                }
            }
        });

        // On pressing Camera button
        builder.setNegativeButton("Camera", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The camera path needs camera and both storage permissions; if any is missing
                // requestCameraPermission asks for all three under request code 1.
                if (Build.VERSION.SDK_INT > 22) {
                    //verify camera permissions.
                    if (ActivityCompat.checkSelfPermission(getApplication(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(getApplication(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            ActivityCompat.checkSelfPermission(getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        showCamera();
                    } else {
                        // we don't have the camera permission  API is above 22 so we a have to request them.
                        requestCameraPermission();
                    }
                } else {
                    showCamera();
                }
            }
        });

        // Showing Alert Dialog
        builder.show();
    }

    private void showGallery() {
        // show GALLERY FOR PICK PHOTO ON DEVICE() ---------
        Intent GALERY = new Intent(Intent.ACTION_PICK, null);
        // Limits the picker to images; the result arrives in onActivityResult under
        // GALLERY_PICTURE.
        GALERY.setType("image/*");
        GALERY.putExtra("return-data", true);
        startActivityForResult(GALERY, GALLERY_PICTURE);
    }

    private void showCamera() {
        // SHOW CAMERA FOR PICK PHOTO ON DEVICE()--------------------
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String newPicFile = "IMG_" + format.format(new Date()) + ".jpg";
        // Gives the new MediaStore row a title like IMG_yyyyMMdd_HHmmss.jpg built from the current
        // time.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, newPicFile);
        try {
            Intent CAMERA = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Inserting first yields a content URI that is passed as EXTRA_OUTPUT, so the camera
            // writes the full picture there and onActivityResult reads it back through fileUri.
            fileUri = getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
            CAMERA.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(CAMERA, CAMERA_REQUEST);
        } catch (UnsupportedOperationException x) {
            // An insert that fails with Unknown URI, seen when external storage is unavailable,
            // shows a toast; other UnsupportedOperationException messages end silently with no
            // camera launched.
            if (x.getMessage().contains("Unknown URI")) {
                Toast.makeText(getApplicationContext(), "An SD card is required", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startSavingDocument() {
        // Needs both a chosen file and a Device; otherwise the call does nothing and the flag
        // stays as it was.
        if (file != null && Device != null) {

            showLoadingIcon();
            removeMessageForNoData();
            // get the access to callback methods
            // get the url and parse to obtains the file name
            // send the parameter for make post of file to upload document in device
            String[] urlParts = file.toURI().getPath().split("/");
            String fileNameToSave = "";
            if (urlParts.length > 0) {
                fileNameToSave = urlParts[urlParts.length - 1];
            }

            mDeviceDetailsService.uploadDocumentDevice(new BaseCallback<ResponseBody>() {

                        @Override
                        public void onSuccess(ResponseBody result) {
                            // After a successful upload the list is emptied and fetched again so
                            // the new attachment appears; the fetch's success handler removes the
                            // loading view.
                            isAttaching = false;
                            Documents.clear();
                            executeRequestCallForDeviceDocuments();
                        }

                        @Override
                        public void onFailure(com.belsanor.services.exceptions.ServiceException throwable) {
                            // On failure the loading view goes away and an error dialog is shown;
                            // isAttaching stays raised so the retry repeats the upload.
                            removeLoadingIcon();
                            showDialogError(throwable);
                        }
                    },
                    Device.getId(),
                    new SpicyFile("image/*", fileNameToSave, this.file)
            );
            // The flag is raised after the upload is queued, so a later executeRequestAgain
            // retries the upload rather than the list fetch. A successful upload or that retry
            // clears it.
            isAttaching = true;
        }
    }
    //endregion

    ProgressDialog createProgressDialog() {
        // A new dialog is made for each download and stored in the field so the progress callback
        // and the download callback work on the same instance.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Downloading file...");
        // Horizontal style shows the percentage bar that imageProgressUpdate sets; being
        // cancelable lets the user close it while the download continues.
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(true);
        return mProgressDialog;
    }

//--------------------------------------------------------------
// Inner Classes
//--------------------------------------------------------------

    private class CallBackForAttachment extends ImageCallback<ResponseBody> {

        /**
         * The activity used for toasts and to start the viewer, and the cache file name the
         * downloaded body is written under and read back from.
         */
        private Activity context;
        private String fileName;


        public CallBackForAttachment(Activity parentContext, String fileNameToSave) {
            super();
            this.context = parentContext;
            this.fileName = fileNameToSave;
        }

        @Override
        public void onSuccess(ResponseBody result, String viewTag) {
            try {
                // The body is written to disk, read back by name and handed to a viewer intent; a
                // write that returns false shows the storage toast, and a missing file after
                // writing shows its own toast.
                if (FileToDisk.write(result, this.fileName)) {

                    File file = FileToDisk.read(this.fileName);
                    if (file != null) {
                        Intent intent = FileToDisk.intentToShowFile(file, this.context);
                        this.context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "File doesn't exist", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "An SD card is required", Toast.LENGTH_SHORT).show();
                }
            } catch (BelsanorException e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(context, "Error opening the file. No app available to open this type of file", Toast.LENGTH_SHORT).show();
            }
            // Dismissed after every outcome of the success path, including caught exceptions, so
            // the dialog never stays open once the body has arrived.
            mProgressDialog.dismiss();
        }

        @Override
        public void onFailure(ServiceException throwable) {
            mProgressDialog.dismiss();
            Toast.makeText(context, "There was an error downloading the file", Toast.LENGTH_SHORT).show();
        }
    }

    private void openDocument(Attachment attachment) {
        if (attachment != null) {
            String fileNameToSave = attachment.fileNameToSave();
            // A cached copy is opened by fileAlreadyExists, which then returns true and no
            // download starts; a null or empty name counts as not cached and is downloaded.
            if (!fileAlreadyExists(fileNameToSave)) {
                mProgressDialog = createProgressDialog();
                mProgressDialog.show();
                CallBackForAttachment callback = new CallBackForAttachment(this, fileNameToSave);
                mDeviceDetailsService.getAttachment(callback, String.valueOf(attachment.getAttachmentId()));
            }
        }
    }

    // opens the cached copy of the file if it was already downloaded
    private boolean fileAlreadyExists(String fileName) {
        // Returns true whenever the cached file exists, even if no app could open it, so
        // openDocument does not download it again in that case.
        if (fileName != null && !fileName.isEmpty()) {
            File sdCardFolder = Environment.getExternalStorageDirectory();
            // Cached downloads live in download/belsanor-cache on external storage. openDocument
            // relies on the name from fileNameToSave matching the name the download callback
            // writes.
            File cacheFolder = new File(sdCardFolder.getAbsolutePath() + "/download/belsanor-cache");
            final File file = new File(cacheFolder.getAbsolutePath() + "/" + fileName);
            if (file.exists()) {
                // The authority is the package name plus .provider, which must match the
                // FileProvider declared for the app or getUriForFile throws.
                Uri fileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
                String mime = FileUtility.getMIMEType(file);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Files whose type FileUtility cannot determine are opened as image/png.
                if (mime == null) {
                    mime = "image/png";
                }
                intent.setType(mime);
                intent.setDataAndType(fileUri, mime);
                // FLAG_GRANT_READ_URI_PERMISSION lets the viewer read the content URI; a missing
                // viewer app is reported with a toast instead of crashing.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, "Error opening the file. No app available to open this type of file", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void imageProgressUpdate(long bytesRead, long contentLength, boolean done) {
        // Skips updates with no dialog or a zero or negative length, which also avoids division by
        // zero; the product is taken in long before the cast, so 512 of 2048 bytes gives 100 * 512
        // / 2048 = 25 percent.
        if (mProgressDialog != null && contentLength > 0) {
            mProgressDialog.setProgress(((int) (100 * bytesRead / contentLength)));
        }
    }

    @Override
    public void showLoadingIcon() {
        // The list is made invisible rather than gone, so it keeps its place in the layout while
        // the loading text is shown over it.
        findViewById(android.R.id.list).setVisibility(View.INVISIBLE);
        findViewById(R.id.showing_loading_text).setVisibility(View.VISIBLE);
    }

    @Override
    public void removeLoadingIcon() {
        findViewById(android.R.id.list).setVisibility(View.VISIBLE);
        findViewById(R.id.showing_loading_text).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void removeMessageForNoData() {
        // Only hides the empty-state view; showsMessageForNoData makes it visible again with its
        // texts.
        findViewById(R.id.msgNoData).setVisibility(View.INVISIBLE);
    }
}
