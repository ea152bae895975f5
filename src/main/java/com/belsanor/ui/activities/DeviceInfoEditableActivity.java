/*
 * Lets the user edit the device passed in the "DEVICE" extra. The fixed text fields are filled
 * from it, and each custom attribute gets a bold label plus an input suited to its type. Date and
 * enum inputs are not typed into: clicking them opens a date picker or option list dialog that
 * writes the chosen value into the field. On save, the field contents are copied onto the device
 * and sent as JSON through DeviceDetailsService. Success returns the updated device as the
 * "result" extra with RESULT_OK, while failure re-enables saving and shows an error; the device is
 * kept across recreation through the saved instance state.
 */
package com.belsanor.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belsanor.R;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.models.CustomAttribute;
import com.belsanor.models.Device;
import com.belsanor.services.DeviceDetailsService;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.ui.layout.SpecialLayout;
import com.belsanor.ui.layout.SpiceEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoEditableActivity extends BaseActivity {

    /* --------------------------------------------------------------------- */
    //region Constants
    /* --------------------------------------------------------------------- */

    private static final String LOG_TAG = DeviceInfoEditableActivity.class.getSimpleName();

    //endregion
    /* --------------------------------------------------------------------- */
    //region Members
    /* --------------------------------------------------------------------- */

    @BindView(R.id.btnSave)
    ImageButton btnSave;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.DeviceEditableScroll)
    View deviceEditableView;

    @BindView(R.id.showing_loading_text)
    View loading_view;

    @BindView(R.id.bottomBanners)
    ViewGroup banners;

    @BindView(R.id.txtName)
    EditText txtName;

    @BindView(R.id.txtManufacturer)
    EditText txtManufacturer;

    @BindView(R.id.txtDescription)
    EditText txtDescription;

    @BindView(R.id.txtModel)
    EditText txtModel;

    @BindView(R.id.txtOwner)
    EditText txtOwner;

    @BindView(R.id.txtSN)
    EditText txtSN;

    @BindView(R.id.txtTag)
    EditText txtTag;

    @BindView(R.id.layoutDeviceEditable)
    LinearLayout fieldsLayout;

    @BindView(R.id.toolbar_cancel_accept)
    Toolbar toolbar;

    @BindView(R.id.btnCancel)
    ImageButton btnCancel;

    /**
     * Sends the update request; it is created in onCreate and cancelled in onDestroy.
     */
    private DeviceDetailsService mDeviceDetailsService;

    /**
     * Device being edited, taken from the intent on first creation or from saved state after
     * recreation; loadScreenItems and onDoneClicked both need it to be non-null.
     */
    private Device Device;

    /**
     * Set in onDoneClicked to the same object as Device, so the setters called there change Device
     * too; the success handler returns it to the caller.
     */
    private Device AuxDevice;

    /**
     * One input per custom attribute, in the same order as Device's attribute list, because
     * onDoneClicked and the success handler pair them by index. Null until loadScreenItems runs.
     */
    private ArrayList<EditText> attributeList = null;

    /**
     * When true, the next keyboard show or hide event leaves the banners as they are; each event
     * clears it.
     */
    private boolean orientationChanged;

    //endregion
    /* --------------------------------------------------------------------- */
    //region Override Methods
    /* --------------------------------------------------------------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_info_editable);

        ButterKnife.bind(this);

        mDeviceDetailsService = new DeviceDetailsService(this);

        // The root layout reports soft keyboard changes so the bottom banners can be hidden while
        // the user types.
        SpecialLayout specialLayout = (SpecialLayout) findViewById(R.id.RV_DEVICE_Editable);
        specialLayout.setOnSoftKeyboardListener(keyboardListener);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        AnalyticsUtils.trackPageView(application, "/inventory/device/edit");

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

        // Only a fresh start reads the intent. After recreation Device is still null here, and
        // onRestoreInstanceState reloads it from the bundle.
        if (savedInstanceState == null) {
            showLoadingIcon();

            Device = getIntent().getParcelableExtra("DEVICE");
            loadScreenItems();
        }

        addingBanners(R.id.DeviceEditableScroll, banners);
    }

    //endregion
    /* --------------------------------------------------------------------- */
    //region Lifecycle methods
    /* --------------------------------------------------------------------- */

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Device is saved so that a recreated instance can rebuild the dynamic attribute fields
        // from it.
        outState.putParcelable("DEVICE", Device);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Device is null here because onCreate skips loading when saved state exists. Loading
        // before calling super means the view state that super restores for fields with ids is
        // applied over the values set from Device.
        if (Device == null) {
            Device = savedInstanceState.getParcelable("DEVICE");
            loadScreenItems();
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancels any request still running on the service when the screen is destroyed.
        if (mDeviceDetailsService != null) {
            mDeviceDetailsService.cancel();
        }
    }

    //endregion
    /* --------------------------------------------------------------------- */
    //region Service callback implementation
    /* --------------------------------------------------------------------- */

    @Override
    public void executeRequestAgain() {
        super.executeRequestAgain();
        // A retry rebuilds the request body from the current field contents instead of resending
        // the earlier one.
        onDoneClicked();
    }

    /*
     * Execute the request to update device details such as: name, tag, owner, etc
     */
    private void executeRequestCallForUpdateDeviceDetails(RequestBody requestBody) {
        // Nothing is sent when either Device or the service is null.
        if (Device != null && mDeviceDetailsService != null) {
            mDeviceDetailsService.updateDeviceDetails(new BaseCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody responseBody) {
                    // Callbacks can arrive after the screen has gone, and this check keeps them
                    // from touching its views then.
                    if (isCurrentActivityRunning(DeviceInfoEditableActivity.class.getName())) {
                        handleSuccessResponseForUpdateDeviceDetails(responseBody);
                    }
                }

                @Override
                public void onFailure(ServiceException error) {
                    if (isCurrentActivityRunning(DeviceInfoEditableActivity.class.getName())) {
                        handleFailureResponseGeneral(error);
                    }
                }
            }, Device.getId(), requestBody);

            //Show loading cursor
            showLoadingIcon();
        }
    }

    //endregion
    /* --------------------------------------------------------------------- */
    //region Response methods
    /* --------------------------------------------------------------------- */

    /**
     * Handle Success Response
     */
    private void handleSuccessResponseForUpdateDeviceDetails(ResponseBody responseBody) {
        // The incoming intent is reused as the result intent, so its own extras, including
        // "DEVICE", go back along with "result".
        Intent returnIntent = getIntent();
        List<CustomAttribute> savedAttributes = AuxDevice.getmCustomAttributes();
        // Copies each input's final text into the attribute at the same index; this relies on
        // attributeList and the attribute list having equal length and order.
        for (int i = 0; i < attributeList.size(); i++) {
            savedAttributes.get(i).setValue(attributeList.get(i).getText().toString());
        }
        returnIntent.putExtra("result", AuxDevice);

        this.setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    //endregion
    /* --------------------------------------------------------------------- */
    //region Private helper methods
    /* --------------------------------------------------------------------- */

    /**
     * Handle Failure Response
     */
    private void handleFailureResponseGeneral(ServiceException error) {
        // Re-enabled here because onDoneClicked disables it while a request is in flight; on
        // success the screen finishes instead.
        btnSave.setEnabled(true);
        removeLoadingIcon();
        showDialogError(error);
    }

    /**
     * Fills the fixed fields, then for each custom attribute appends a label and an input to
     * fieldsLayout, recording the input in attributeList at the attribute's index. It ends by
     * hiding the loading view shown in onCreate.
     */
    private void loadScreenItems() {
        title.setText(Device.getName());
        txtName.setText(Device.getName());
        txtManufacturer.setText(Device.getManufacturer());
        txtDescription.setText(Device.getDescription());
        txtModel.setText(Device.getModel());
        txtOwner.setText(Device.getOwner());
        txtSN.setText(Device.getSn());
        txtTag.setText(Device.getAssetTag());
        attributeList = new ArrayList<>();

        List<CustomAttribute> customAttributes = Device.getmCustomAttributes();
        for (CustomAttribute attribute : customAttributes) {
            TextView textView = new TextView(this);

            int margin = getResources().getDimensionPixelSize(R.dimen.device_editable_top_margin);
            int margin2 = getResources().getDimensionPixelSize(R.dimen.device_editable_horizontal_margin);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin2, margin, margin2, 0);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.device_editable_text_size));
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setLayoutParams(params);
            textView.setTextColor(getResources().getColor(android.R.color.black));

            String name;

            // The label is used when present; otherwise the name is shown with underscores turned
            // into spaces, so "serial_code" becomes "serial code:".
            if(attribute.getLabel() != null) {
                name = attribute.getLabel();
            }
            else {
                String attributeName = attribute.getName();
                name = attributeName.replace("_", " ");
            }

            textView.setText(name + ":");
            fieldsLayout.addView(textView);
            // The input is added straight after its label, so each pair stays together in the
            // layout.
            SpiceEditText spiceEditText = getView(attribute);
            attributeList.add(spiceEditText);
            fieldsLayout.addView(spiceEditText);
        }

        removeLoadingIcon();
    }

    /**
     * Builds the request body from the fields and copies the same values onto the device. For a
     * device of type "laptop" the body is {"type":"laptop","laptop":{"id":..., "manufacturer":...,
     * ... plus one key per custom attribute}}.
     */
    void onDoneClicked() {
        AuxDevice = Device;
        // Disabled so a second save cannot start until the failure handler re-enables it.
        btnSave.setEnabled(false);
        JSONObject parent = new JSONObject();
        JSONObject jsonObjectTextFields = new JSONObject();
        String type = Device.getType();

        String id = Device.getId();
        String manufacturer = txtManufacturer.getText().toString();
        String description = txtDescription.getText().toString();
        String model = txtModel.getText().toString();
        String name = txtName.getText().toString();
        String owner = txtOwner.getText().toString();
        String sn = txtSN.getText().toString();
        String tag = txtTag.getText().toString();

        try {
            parent.put("type", type);

            // Fixed fields are written under the server's key names, such as primary_owner_name
            // for the owner and serial_number for the serial.
            jsonObjectTextFields.put("id", id);

            jsonObjectTextFields.put("manufacturer", manufacturer);
            AuxDevice.setManufacturer(manufacturer);

            jsonObjectTextFields.put("description", description);
            AuxDevice.setDescription(description);

            jsonObjectTextFields.put("model", model);
            AuxDevice.setModel(model);

            jsonObjectTextFields.put("name", name);
            AuxDevice.setName(name);

            jsonObjectTextFields.put("primary_owner_name", owner);
            AuxDevice.setOwner(owner);

            jsonObjectTextFields.put("serial_number", sn);
            AuxDevice.setSn(sn);

            jsonObjectTextFields.put("asset_tag", tag);
            AuxDevice.setAssetTag(tag);

            // i walks Device's attribute list in step with attributeList. Because it is
            // incremented as it is read, inside the loop i is one past the current index.
            int i = 0;
            ArrayList<CustomAttribute> customAttributeArrayList = new ArrayList<>();
            for (EditText editText : attributeList) {
                String txt = editText.getText().toString();
                CustomAttribute attribute = Device.getmCustomAttributes().get(i++);
                String key = attribute.getValue();
                String name1 = attribute.getName();
                String attributeType = attribute.getType();

                // A null stored value is compared as an empty string, so an empty date field that
                // was never set is not sent.
                if (key == null) {
                    key = "";
                }

                // A date attribute is sent only when its text differs from the stored value. For
                // example, stored null with an empty field adds no key, while clearing a field
                // that had a value sends an empty string.
                if (attributeType.equals("date")) {
                    if (!key.equals(txt)) {
                        jsonObjectTextFields.put(name1, txt);
                    }
                }
                else {
                    // i == 1 means this is the first attribute; only then does a "location"
                    // attribute also update the device's location.
                    if (i == 1 && name1.equals("location")) {
                        AuxDevice.setLocation(txt);
                    }

                    jsonObjectTextFields.put(name1, txt);
                }

                // The same attribute objects are collected here, and the success handler updates
                // their values later.
                customAttributeArrayList.add(attribute);
            }

            AuxDevice.setmCustomAttributes(customAttributeArrayList);
            parent.put(type, jsonObjectTextFields);
        } catch (JSONException ex) {
            Log.e(LOG_TAG, "Error creating the json object");
        }

        String jsonString = parent.toString();

        // getBytes with a charset name throws a checked exception, which is why this call is
        // wrapped in a catch.
        try {
            executeRequestCallForUpdateDeviceDetails(RequestBody.create(MediaType.parse("application/json"), jsonString.getBytes("UTF-8")));
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Error creating the json object");
        }
    }

    /**
     * Returns no data; the caller only sees RESULT_CANCELED.
     */
    void onCancelClicked() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    //endregion
    /* --------------------------------------------------------------------- */
    //region On View controls only
    /* --------------------------------------------------------------------- */

    /*
     * Show the loading icon and invisible all the views when are doing a network call
     */
    @Override
    public void showLoadingIcon() {
        // Hides the form rather than removing it, so it keeps its layout space.
        deviceEditableView.setVisibility(View.INVISIBLE);
        loading_view.setVisibility(View.VISIBLE);
    }
    //endregion
    /* --------------------------------------------------------------------- */
    //region Private helper methods
    /* --------------------------------------------------------------------- */

    /*
    * Remove the Loading and show the main Views
    */
    @Override
    public void removeLoadingIcon() {
        deviceEditableView.setVisibility(View.VISIBLE);
        loading_view.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the input for one attribute, prefilled with its stored value, and sets its behavior
     * by type. "int" and "float" take numbers (float also allows decimals), "date" and "enum" are
     * not focusable and open a dialog on click, "text" gets at least two lines and "string" a
     * single line; any other type keeps the defaults. The type must not be null, because switching
     * on a null string throws.
     */
    private SpiceEditText getView(CustomAttribute customAttribute) {
        SpiceEditText spiceEditText = new SpiceEditText(this);
        int margin2 = getResources().getDimensionPixelSize(R.dimen.device_editable_horizontal_margin);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin2, 0, margin2, 0);
        spiceEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.device_editable_text_size));
        spiceEditText.setText(customAttribute.getValue());
        String attributeType = customAttribute.getType();

        switch (attributeType) {
            case "int":
                spiceEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case "float":
                spiceEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case "date":
                spiceEditText.setFocusable(false);
                dateListener listener = new dateListener(customAttribute, spiceEditText);
                spiceEditText.setOnClickListener(listener);
                break;
            case "enum":
                spiceEditText.setFocusable(false);
                listListener listener1 = new listListener(customAttribute, spiceEditText);
                spiceEditText.setOnClickListener(listener1);
                break;
            case "text":
                spiceEditText.setMinLines(2);
                break;
            case "string":
                spiceEditText.setSingleLine(true);
                break;
            default:
                break;
        }

        spiceEditText.setLayoutParams(params);

        return spiceEditText;
    }

    /**
     * Turns an attribute name into a title: underscores become spaces, every "c " is removed, and
     * each word is capitalized and followed by a space. For example, "purchase_date" gives
     * "Purchase Date " and "c_cost" gives "Cost ". Every word must be non-empty, because charAt(0)
     * is read.
     */
    private String getTitleFromName(String title){
        String[] words = title.replace("_", " ").replace("c ", "").split(" ");

        StringBuilder stringBuilder = new StringBuilder();

        for (String word : words) {
            stringBuilder.append(String.valueOf(word.charAt(0)).toUpperCase()).append(word.substring(1)).append(" ");
        }
        return stringBuilder.toString();
    }

    /**
     * Opens a dialog listing the attribute's options, and picking one puts it in the input.
     * Nothing happens when the attribute has no option list.
     */
    private class listListener implements View.OnClickListener {

        CustomAttribute customAttribute;
        EditText inputText;

        public listListener(CustomAttribute customAttribute, EditText editText) {
            this.customAttribute = customAttribute;
            this.inputText = editText;
        }

        @Override
        public void onClick(View view) {
            final List<String> valuesList = customAttribute.getOptions();
            // Moves focus off whichever field had it before the dialog opens.
            fieldsLayout.requestFocus();
            if(valuesList != null) {
                String[] items = new String[valuesList.size()];
                for (int i = 0; i < valuesList.size(); i++) {
                    items[i] = valuesList.get(i);
                }

                AlertDialog.Builder enumBuilder = new AlertDialog.Builder(DeviceInfoEditableActivity.this);
                enumBuilder.setTitle(customAttribute.getLabel());
                enumBuilder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        inputText.setText(valuesList.get(which));
                    }
                });
                enumBuilder.create().show();
            }
        }
    }

    /**
     * Opens a date picker dialog for a date attribute: Set writes the picked date, Clear empties
     * the input, and Cancel leaves it unchanged.
     */
    private class dateListener implements View.OnClickListener {

        CustomAttribute customAttribute;
        EditText inputText;

        public dateListener(CustomAttribute customAttribute, EditText editText) {
            this.customAttribute = customAttribute;
            this.inputText = editText;
        }

        @Override
        public void onClick(View view) {
            fieldsLayout.requestFocus();
            // The picker starts from the attribute's stored value, not from the input's current
            // text; a null or unparsable value starts it at today.
            String key = customAttribute.getValue();
            String name;
            if(customAttribute.getLabel() != null) {
                name = customAttribute.getLabel();
            }
            else {
                name = getTitleFromName(customAttribute.getName());
            }
            Date date = null;
            // Uses the same yyyy-MM-dd pattern that mDateOkSelected writes.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            if (key != null) {
                try {
                    date = dateFormat.parse(key);
                    System.out.println(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            Calendar cal;
            int day;
            int month;
            int year;
            if (customAttribute != null && date != null) {
                cal = Calendar.getInstance();
                cal.setTime(date);
                year = cal.get(Calendar.YEAR);
                // Calendar months are zero-based, as DatePicker.updateDate expects, so no
                // adjustment is needed.
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DAY_OF_MONTH);
            } else {
                cal = Calendar.getInstance();
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DAY_OF_MONTH);
            }
            final DatePicker datePicker = new DatePicker(DeviceInfoEditableActivity.this);
            datePicker.setCalendarViewShown(false);
            datePicker.updateDate(year, month, day);

            AlertDialog.Builder dateBuilder = new AlertDialog.Builder(DeviceInfoEditableActivity.this);
            dateBuilder.setTitle(name);
            dateBuilder.setPositiveButton(R.string.dialog_set, new mDateOkSelected(datePicker, inputText))
                    .setNeutralButton(R.string.dialog_clear, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            inputText.setText("");
                        }
                    })
                    .setNegativeButton(R.string.dialog_cancel, null).setView(datePicker);

            dateBuilder.show();
        }
    }

    /**
     * Listener for the date dialog's set button
     */
    private class mDateOkSelected implements DialogInterface.OnClickListener {

        DatePicker datePicker;
        EditText inputText;

        public mDateOkSelected(DatePicker datePicker, EditText editText) {
            this.datePicker = datePicker;
            this.inputText = editText;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            Calendar calendar = Calendar.getInstance();
            // clear() resets every field first, so only the year, month and day come from the
            // picker and the time of day is zero.
            calendar.clear();
            calendar.set(Calendar.YEAR, datePicker.getYear());
            calendar.set(Calendar.MONTH, datePicker.getMonth());
            calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
            Date currentDate = calendar.getTime();

            // Writes yyyy-MM-dd, the form that dateListener parses and that onDoneClicked compares
            // with the stored value.
            String date = simpleDateFormat.format(currentDate);
            inputText.setText(date);
        }
    }

    /**
     * Hides the bottom banners while the soft keyboard is shown and brings them back when it
     * hides, unless orientationChanged is set, in which case one event is skipped.
     */
    private SpecialLayout.OnSoftKeyboardListener keyboardListener = new SpecialLayout.OnSoftKeyboardListener() {
        @Override
        public void onShown() {
            if (!orientationChanged) {
                banners.setVisibility(View.GONE);
            }
            // Reset after every event, so the skip covers only one keyboard change.
            orientationChanged = false;
        }

        @Override
        public void onHidden() {
            if (!orientationChanged) {
                banners.setVisibility(View.VISIBLE);
            }
            orientationChanged = false;
        }
    };
    //endregion
    /* --------------------------------------------------------------------- */
}
