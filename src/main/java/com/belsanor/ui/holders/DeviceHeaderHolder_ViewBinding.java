/*
 * Binds and later clears every view field of a DeviceHeaderHolder in the pattern ButterKnife uses
 * for a target's bindings. The constructor looks up each field's view under a source view and
 * assigns it to the target. unbind then drops the target and sets each of those fields back to
 * null, and it may run only once.
 */
package com.belsanor.ui.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belsanor.R;

public class DeviceHeaderHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound; unbind sets it to null, which is how a second call is detected.
   */
  private DeviceHeaderHolder target;

  @UiThread
  public DeviceHeaderHolder_ViewBinding(DeviceHeaderHolder target, View source) {
    this.target = target;

    // findRequiredView returns a plain View, while findRequiredViewAsType also casts to the given
    // class.
    target.detailFrame = Utils.findRequiredView(source, R.id.detailFrame, "field 'detailFrame'");
    target.deviceImg = Utils.findRequiredViewAsType(source, R.id.imgDevice, "field 'deviceImg'", ImageView.class);
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.lblDeviceName, "field 'deviceName'", TextView.class);
    target.deviceManufacturerAndModel = Utils.findRequiredViewAsType(source, R.id.lblDeviceManufacturerAndModel, "field 'deviceManufacturerAndModel'", TextView.class);
    target.deviceStatus = Utils.findRequiredViewAsType(source, R.id.lblDeviceStatus, "field 'deviceStatus'", TextView.class);
    target.deviceOwner = Utils.findRequiredViewAsType(source, R.id.deviceOwner, "field 'deviceOwner'", TextView.class);
    target.deviceSerial = Utils.findRequiredViewAsType(source, R.id.deviceSerial, "field 'deviceSerial'", TextView.class);
    target.deviceRAM = Utils.findRequiredViewAsType(source, R.id.deviceRAM, "field 'deviceRAM'", TextView.class);
    target.deviceProcessor = Utils.findRequiredViewAsType(source, R.id.deviceProcessor, "field 'deviceProcessor'", TextView.class);
    target.deviceOS = Utils.findRequiredViewAsType(source, R.id.deviceOS, "field 'deviceOS'", TextView.class);
    target.deviceIP = Utils.findRequiredViewAsType(source, R.id.deviceIP, "field 'deviceIP'", TextView.class);
    target.deviceOwnerTitle = Utils.findRequiredView(source, R.id.deviceOwnerTitle, "field 'deviceOwnerTitle'");
    target.deviceSerialTitle = Utils.findRequiredView(source, R.id.deviceSerialTitle, "field 'deviceSerialTitle'");
    target.deviceRAMTitle = Utils.findRequiredView(source, R.id.deviceRAMTitle, "field 'deviceRAMTitle'");
    target.deviceProcessorTitle = Utils.findRequiredView(source, R.id.deviceProcessorTitle, "field 'deviceProcessorTitle'");
    target.deviceOSTitle = Utils.findRequiredView(source, R.id.deviceOSTitle, "field 'deviceOSTitle'");
    target.deviceIPTitle = Utils.findRequiredView(source, R.id.deviceIPTitle, "field 'deviceIPTitle'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceHeaderHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before its fields are cleared, so this binding no longer
    // keeps the holder reachable.
    this.target = null;

    // Each field set in the constructor is reset to null, so the holder no longer refers to those
    // views.
    target.detailFrame = null;
    target.deviceImg = null;
    target.deviceName = null;
    target.deviceManufacturerAndModel = null;
    target.deviceStatus = null;
    target.deviceOwner = null;
    target.deviceSerial = null;
    target.deviceRAM = null;
    target.deviceProcessor = null;
    target.deviceOS = null;
    target.deviceIP = null;
    target.deviceOwnerTitle = null;
    target.deviceSerialTitle = null;
    target.deviceRAMTitle = null;
    target.deviceProcessorTitle = null;
    target.deviceOSTitle = null;
    target.deviceIPTitle = null;
  }
}
