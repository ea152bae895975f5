/*
 * Binds the activity's annotated view fields: the constructor looks up each view by id under the
 * source view and assigns it, and unbind sets every field back to null. Every lookup is required,
 * so a missing id or a view of the wrong type fails at construction. The one-argument constructor
 * uses the window's decor view as the source, so it must run after the content view is set.
 */
package com.belsanor.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belsanor.R;

public class DeviceInfoEditableActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind; null afterwards marks the bindings as cleared.
   */
  private DeviceInfoEditableActivity target;

  @UiThread
  public DeviceInfoEditableActivity_ViewBinding(DeviceInfoEditableActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceInfoEditableActivity_ViewBinding(DeviceInfoEditableActivity target, View source) {
    this.target = target;

    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btnSave, "field 'btnSave'", ImageButton.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // These two are bound without a type check, because their fields are declared as plain View.
    target.deviceEditableView = Utils.findRequiredView(source, R.id.DeviceEditableScroll, "field 'deviceEditableView'");
    target.loading_view = Utils.findRequiredView(source, R.id.showing_loading_text, "field 'loading_view'");
    target.banners = Utils.findRequiredViewAsType(source, R.id.bottomBanners, "field 'banners'", ViewGroup.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", EditText.class);
    target.txtManufacturer = Utils.findRequiredViewAsType(source, R.id.txtManufacturer, "field 'txtManufacturer'", EditText.class);
    target.txtDescription = Utils.findRequiredViewAsType(source, R.id.txtDescription, "field 'txtDescription'", EditText.class);
    target.txtModel = Utils.findRequiredViewAsType(source, R.id.txtModel, "field 'txtModel'", EditText.class);
    target.txtOwner = Utils.findRequiredViewAsType(source, R.id.txtOwner, "field 'txtOwner'", EditText.class);
    target.txtSN = Utils.findRequiredViewAsType(source, R.id.txtSN, "field 'txtSN'", EditText.class);
    target.txtTag = Utils.findRequiredViewAsType(source, R.id.txtTag, "field 'txtTag'", EditText.class);
    target.fieldsLayout = Utils.findRequiredViewAsType(source, R.id.layoutDeviceEditable, "field 'fieldsLayout'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_cancel_accept, "field 'toolbar'", Toolbar.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceInfoEditableActivity target = this.target;
    // A second unbind throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSave = null;
    target.title = null;
    target.deviceEditableView = null;
    target.loading_view = null;
    target.banners = null;
    target.txtName = null;
    target.txtManufacturer = null;
    target.txtDescription = null;
    target.txtModel = null;
    target.txtOwner = null;
    target.txtSN = null;
    target.txtTag = null;
    target.fieldsLayout = null;
    target.toolbar = null;
    target.btnCancel = null;
  }
}
