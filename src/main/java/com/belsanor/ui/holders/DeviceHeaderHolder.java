/*
 * Holds the views of a device header, each found by ButterKnife under the view passed to the
 * constructor and stored in a public field. Every value field, such as owner, serial or IP, is
 * paired with a separate title view, so the two are bound and reachable independently.
 */
package com.belsanor.ui.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belsanor.R;

public class DeviceHeaderHolder {
    /**
     * ButterKnife assigns these fields directly, so they must stay non-private and non-final.
     */
    @BindView(R.id.detailFrame) public View detailFrame;
    @BindView(R.id.imgDevice) public ImageView deviceImg;
    @BindView(R.id.lblDeviceName) public TextView deviceName;
    @BindView(R.id.lblDeviceManufacturerAndModel) public TextView deviceManufacturerAndModel;
    @BindView(R.id.lblDeviceStatus) public TextView deviceStatus;
    @BindView(R.id.deviceOwner) public TextView deviceOwner;
    @BindView(R.id.deviceSerial) public TextView deviceSerial;
    @BindView(R.id.deviceRAM) public TextView deviceRAM;
    @BindView(R.id.deviceProcessor) public TextView deviceProcessor;
    @BindView(R.id.deviceOS) public TextView deviceOS;
    @BindView(R.id.deviceIP) public TextView deviceIP;
    @BindView(R.id.deviceOwnerTitle) public View deviceOwnerTitle;
    @BindView(R.id.deviceSerialTitle) public View deviceSerialTitle;
    @BindView(R.id.deviceRAMTitle) public View deviceRAMTitle;
    @BindView(R.id.deviceProcessorTitle) public View deviceProcessorTitle;
    @BindView(R.id.deviceOSTitle) public View deviceOSTitle;
    @BindView(R.id.deviceIPTitle) public View deviceIPTitle;

    /**
     * All fields are filled as soon as the holder is built; the Unbinder returned by bind is not
     * kept here.
     */
    public DeviceHeaderHolder(View view) {
        ButterKnife.bind(this, view);
    }
}
