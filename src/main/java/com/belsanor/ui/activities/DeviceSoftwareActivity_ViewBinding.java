/*
 * Binds DeviceSoftwareActivity's view fields to views found under a root view, and clears them
 * again on unbind. The one-argument constructor uses the window's decor view as that root. Every
 * lookup is required, so a layout without one of these ids fails while binding instead of leaving
 * a null field. unbind may run only once.
 */
package com.belsanor.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belsanor.R;

public class DeviceSoftwareActivity_ViewBinding implements Unbinder {
  private DeviceSoftwareActivity target;

  @UiThread
  public DeviceSoftwareActivity_ViewBinding(DeviceSoftwareActivity target) {
    // The decor view covers the whole window, so any id set by setContentView can be found under
    // it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceSoftwareActivity_ViewBinding(DeviceSoftwareActivity target, View source) {
    this.target = target;

    // The typed lookups also check the view's class, so an id attached to the wrong widget type
    // fails here.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.RV_ListView, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.lv = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'lv'", ListView.class);
    target.layoutNoData = Utils.findRequiredView(source, R.id.msgNoData, "field 'layoutNoData'");
    target.lblNoDataTitle = Utils.findRequiredViewAsType(source, R.id.lblNoDataTitle, "field 'lblNoDataTitle'", TextView.class);
    target.loadingView = Utils.findRequiredView(source, R.id.showing_loading_text, "field 'loadingView'");
    target.banners = Utils.findRequiredViewAsType(source, R.id.bottomBanners, "field 'banners'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceSoftwareActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before its fields, so any later unbind hits the check above.
    this.target = null;

    target.mSwipeRefreshLayout = null;
    target.toolbar = null;
    target.lv = null;
    target.layoutNoData = null;
    target.lblNoDataTitle = null;
    target.loadingView = null;
    target.banners = null;
  }
}
