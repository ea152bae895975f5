package com.belsanor.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belsanor.R;

/**
 * Binds DeviceDetailsFragment's views; the wake-on-LAN button is optional.
 */
public class DeviceDetailsFragment_ViewBinding implements Unbinder {
  private DeviceDetailsFragment target;

  @UiThread
  public DeviceDetailsFragment_ViewBinding(DeviceDetailsFragment target, View source) {
    this.target = target;

    target.lbNoDataTitle = Utils.findRequiredViewAsType(source, R.id.lblNoDataTitle, "field 'lbNoDataTitle'", TextView.class);
    target.loading = Utils.findRequiredView(source, R.id.showing_loading_text, "field 'loading'");
    target.banners = Utils.findRequiredViewAsType(source, R.id.bottomBanners, "field 'banners'", ViewGroup.class);
    target.lv = Utils.findRequiredViewAsType(source, R.id.listview, "field 'lv'", ListView.class);
    target.layoutNoData = Utils.findRequiredViewAsType(source, R.id.msgNoData, "field 'layoutNoData'", RelativeLayout.class);
    target.btnWakeOnLan = Utils.findOptionalViewAsType(source, R.id.btnWOL, "field 'btnWakeOnLan'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lbNoDataTitle = null;
    target.loading = null;
    target.banners = null;
    target.lv = null;
    target.layoutNoData = null;
    target.btnWakeOnLan = null;
  }
}
