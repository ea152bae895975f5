/*
 * Tablet form of the device general-info screen. onCreate sets the layout and toolbar and, on a
 * fresh start only, takes the Device from the launch intent and calls loadInfo. loadInfo fills the
 * header views: icon, name, manufacturer/model and online status. It then builds two parallel
 * lists of labels and values from the Device fields and custom attributes, and shows them through
 * AdapterDeviceGeneralInfoList in a GridView. When an edit ends with OK, the base class handling
 * runs first, and then the Device is put on the result again before finishing.
 */
package com.belsanor.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.CustomAttribute;
import com.belsanor.models.Device;
import com.belsanor.ui.adapters.AdapterDeviceGeneralInfoList;

import java.util.ArrayList;
import java.util.Iterator;

public class DeviceGeneralInformationTabletActivity extends DeviceGeneralInformationActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_general_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        // With saved state, the base onRestoreInstanceState supplies Device and calls loadInfo
        // instead. That callback comes after onCreate, so the layout views already exist.
        if (savedInstanceState == null) {
            Device = getIntent().getParcelableExtra(DEVICE);
            loadInfo();
        }
    }

    @Override
    public void loadInfo() {
        // Each header view is null-checked on its own, so a layout without one of them still fills
        // the rest.
        ImageView imgDevice = (ImageView) findViewById(R.id.imgDevice);
        TextView lblDeviceName = (TextView) findViewById(R.id.lblDeviceName);
        TextView lblDeviceManufacturerAndModel = (TextView) findViewById(R.id.lblDeviceManufacturerAndModel);
        TextView lblDeviceStatus = (TextView) findViewById(R.id.lblDeviceStatus);

        // Parallel lists: entry i of labels pairs with entry i of values, so every add goes to
        // both together.
        ArrayList<String> labels = new ArrayList<>();
        ArrayList<String> values = new ArrayList<>();

        if (Device != null) {

            // title
            if (getSupportActionBar() != null) {
                // The title is the fixed general-info string, not the device name. It is set only
                // when a Device is present.
                getSupportActionBar().setTitle(getString(R.string.item_menu_device_general_info));
            }

            // icon
            if (imgDevice != null) {
                // The icon name is looked up as a drawable in the com.belsanor package. If the
                // name is null, empty or has no match, the background is cleared to 0 so no stale
                // icon stays.
                String deviceIconName = Device.getIcon();
                int deviceIconNumber = 0;
                if (deviceIconName != null && !deviceIconName.equals("")) {
                    // Only the name "switch" is changed, to "switch_1"; other names are looked up
                    // as given. getIdentifier returns 0 when no drawable matches.
                    if (deviceIconName.equals("switch")) {
                        deviceIconName += "_1";
                    }
                    deviceIconNumber = getResources().getIdentifier(deviceIconName, "drawable", "com.belsanor");
                    if (deviceIconNumber != 0) {
                        imgDevice.setBackgroundResource(deviceIconNumber);
                    } else
                        imgDevice.setBackgroundResource(0);
                }else
                    imgDevice.setBackgroundResource(0);
            }

            if (lblDeviceName != null)
                lblDeviceName.setText(Device.getName());

            if (lblDeviceManufacturerAndModel != null){
                String manufacturer = "";
                String model = "";

                if (Device.getManufacturer() != null)
                    manufacturer = Device.getManufacturer();

                if (Device.getModel() != null)
                    model = Device.getModel();

                // The label is changed only when both parts are non-empty. For example,
                // manufacturer "X" with a null model leaves the label's text as it was.
                if (!manufacturer.equals("") && !model.equals(""))
                    lblDeviceManufacturerAndModel.setText(manufacturer + " / " + model);
            }

            // getIsUp is a nullable Boolean, and it is null-checked before it is unboxed. True
            // gives green "Online", false gives red "Offline", and null hides the status label.
            if (Device.getIsUp() != null && lblDeviceStatus != null) {
                if (Device.getIsUp()) {
                    lblDeviceStatus.setTextColor(getResources().getColor(R.color.green));
                    lblDeviceStatus.setText("Online");
                } else {
                    lblDeviceStatus.setTextColor(getResources().getColor(R.color.red));
                    lblDeviceStatus.setText("Offline");
                }
            } else if(lblDeviceStatus != null){
                lblDeviceStatus.setVisibility(View.GONE);
            }

            // description
            String description = NULL_VALUE;
            // Starting from NULL_VALUE sends a null getter result to the same skip branch as the
            // empty string and the text "null" in any case. Only real text adds a row. The same
            // pattern is used for processor, OS, serial number, asset tag, IP and owner.
            if (Device.getDescription() != null)
                description = Device.getDescription();

            if (description.length() > 0 && !description.equalsIgnoreCase(NULL_VALUE)) {
                labels.add(getString(R.string.description));
                values.add(description);
            }

            // processor
            String processor = NULL_VALUE;
            if (Device.getProcessor() != null)
                processor = Device.getProcessor();

            if (processor.length() > 0 && !processor.equalsIgnoreCase(NULL_VALUE)) {
                labels.add(getString(R.string.processor));
                values.add(processor);
            }

            // memory
            if (Device.getMemory() > 0) {

                labels.add(getString(R.string.memory));
                values.add(Device.getMemoryHumansize());
            }

            // OS
            String os = NULL_VALUE;
            if (Device.getOs() != null)
                os = Device.getOs();

            if (os.length() > 0 && !os.equalsIgnoreCase(NULL_VALUE)) {
                labels.add(getString(R.string.os));
                values.add(os);
            }

            // Serial Number
            String sn = NULL_VALUE;
            if (Device.getSn() != null)
                sn = Device.getSn();

            if (sn.length() > 0 && !sn.equalsIgnoreCase(NULL_VALUE)) {
                labels.add(getString(R.string.serial_number));
                values.add(sn);
            }

            // Asset Tag
            String assetTag = NULL_VALUE;
            if (Device.getAssetTag() != null)
                assetTag = Device.getAssetTag();

            if (assetTag.length() > 0 && !assetTag.equalsIgnoreCase(NULL_VALUE)) {
                labels.add(getString(R.string.asset_tag));
                values.add(assetTag);
            }

            // IP Address
            String ip = NULL_VALUE;
            if (Device.getIp() != null)
                ip = Device.getIp();

            if (ip.length() > 0 && !ip.equalsIgnoreCase(NULL_VALUE)) {
                labels.add(getString(R.string.ip));
                values.add(ip);
            }

            // Primary Owner
            String owner = NULL_VALUE;
            if (Device.getOwner() != null)
                owner = Device.getOwner();

            if (owner.length() > 0 && !owner.equalsIgnoreCase(NULL_VALUE)) {
                labels.add(getString(R.string.primary_owner_name));
                values.add(owner);
            }

            // custom fields
            for (Iterator<CustomAttribute> iter = Device.getmCustomAttributes().iterator(); iter.hasNext(); ) {
                CustomAttribute customAttribute = iter.next();
                String customLabel = customAttribute.getLabel();
                String customValue = customAttribute.getValue();
                if (customValue != null && !customValue.equals("")) {
                    labels.add(customLabel);
                    values.add(customValue);
                }
            }

            // The rows go in this order: description, processor, memory, OS, serial number, asset
            // tag, IP, owner, then custom fields. A new adapter is created on every loadInfo call
            // and replaces the grid's previous one.
            AdapterDeviceGeneralInfoList mAdapter = new AdapterDeviceGeneralInfoList(this, labels, values);
            mAdapter.notifyDataSetChanged();
            GridView gvInfoDevice = (GridView) findViewById(R.id.infoDevice);
            gvInfoDevice.setAdapter(mAdapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With RESULT_OK the base method has already replaced Device with the editor's "result"
        // extra. So the intent here carries the edited device back to the caller.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Intent intent = getIntent();
            intent.putExtra("result", Device);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void editInfo() {
        Intent i = new Intent(this, DeviceInfoEditableActivity.class);
        if (Device != null)
            i.putExtra("DEVICE", Device);
        startActivityForResult(i, 200);
    }

}
