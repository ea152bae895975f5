/*
 * Shows one inventory device and returns it to the calling screen after editing or back
 * navigation. The shared Device field is saved to the instance Bundle and read back on restore,
 * after which loadInfo redraws the screen. In this class loadInfo is empty; the tablet subclass
 * fills it. The edit action starts DeviceInfoEditableActivity for a result. An OK result puts the
 * edited Device on the launching intent under "result" and finishes. Back navigation returns the
 * current Device with result code 4.
 */
package com.belsanor.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.belsanor.R;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.models.Device;

public class DeviceGeneralInformationActivity extends BaseActivity {

    /**
     * Shared with the subclass: it is set from the launch intent, from saved state or from the
     * editor's result, and cleared in onDestroy.
     */
    public Device Device;
    public static final String DEVICE = "device";
    public static final String NULL_VALUE = "null";
    private static final String NULL_LABEL_CUSTOM = "(no label)";
    private static final String NULL_VALUE_CUSTOM = "(no value)";
    private static final String error_message = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsUtils.trackPageView(((AnalyticsApplication)getApplication()),"/inventory/device/general-info");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restore runs only when a saved Bundle exists. The null check keeps a Device that is
        // already set, so loadInfo runs only when the field was empty.
        if (Device == null) {
            Device = savedInstanceState.getParcelable(DEVICE);
            loadInfo();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written under the same DEVICE key that onRestoreInstanceState reads back.
        outState.putParcelable(DEVICE, Device);
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Device = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle action bar item clicks here.

        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        case R.id.quick_btnEdit:
            editInfo();
            break;
        default:
            break;
        }

        // Returns true for every item, unknown ids included, so each menu event counts as handled
        // here.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancel, leaves the activity open and Device unchanged.
        if (resultCode == RESULT_OK) {
            Device = data.getParcelableExtra("result");
            Intent intent = getIntent();
            intent.putExtra("result", Device);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = getIntent();
        intent.putExtra("result", Device);
        // Code 4 is different from RESULT_OK (-1), which lets the caller tell back navigation
        // apart from a saved edit. The Device is returned in both cases.
        this.setResult(4, intent);
        finish();
        super.onBackPressed();
    }

    public void editInfo() {
        Intent i = new Intent(this, DeviceInfoEditableActivity.class);
        // When Device is null the editor starts with no extra. The request code 200 is not checked
        // when the result comes back.
        if (Device != null)
            i.putExtra("DEVICE", Device);
        startActivityForResult(i, 200);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        super.onCreateDialog(id);
        switch (id) {
        case 2:
            return new AlertDialog.Builder(this).setIcon(R.drawable.icon)
                    .setTitle("Error").setMessage(error_message)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Removing the dialog, rather than only dismissing it, means a later
                            // request for id 2 builds it again from scratch.
                            removeDialog(2);
                        }
                    }).create();
        default:
            return null;
        }
    }

    private int getDP(int pixels) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest whole value: 3 at density 1.5 gives
        // 4.5 + 0.5 = 5.0, so 5.
        return (int) (pixels * scale + 0.5f);
    }

    /**
     * Builds a full-width divider with the same margin on left and right. Its height and color
     * come from resources.
     */
    private View getLine() {
        int horizontalMargin = getResources().getDimensionPixelSize(
                R.dimen.device_horizontal_margin);
        LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
                R.dimen.device_line_height));
        lpLine.setMargins(horizontalMargin, 0, horizontalMargin, 0);
        View line = new View(this);
        line.setLayoutParams(lpLine);
        line.setBackgroundColor(getResources().getColor(R.color.gray_line));
        return line;
    }

    private String getTitleFromName(String label) {
        // Underscores become spaces, and then every "c " is removed, wherever it appears. For
        // example, "c_serial_no" becomes "serial no", which yields "Serial No " with a trailing
        // space. An empty piece, as from two underscores in a row, makes charAt(0) throw
        // StringIndexOutOfBoundsException.
        String[] titles = label.replace("_", " ").replace("c ", "").split(" ");
        StringBuilder builder = new StringBuilder();
        for (String each : titles) {
            char firstChar = each.charAt(0);
            String firstCharString = String.valueOf(firstChar);
            firstCharString = firstCharString.toUpperCase();
            builder.append(firstCharString);
            builder.append(each.substring(1));
            builder.append(" ");
        }
        return builder.toString();
    }

    private void showAllFields() {

    }

    /**
     * Called after restore, so this base version leaves the screen unfilled unless a subclass
     * overrides it.
     */
    public void loadInfo() {

    }
}
