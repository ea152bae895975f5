/*
 * Binds DeviceTimeLineActivity's six view fields to views found under a root view, and nulls them
 * again on unbind. The single-argument constructor searches the window's decor view. Each lookup
 * is required, so a missing id or a wrong widget type fails while binding. unbind can run once; a
 * second call throws.
 */
package com.belsanor.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belsanor.R;

public class DeviceTimeLineActivity_ViewBinding implements Unbinder {
  private DeviceTimeLineActivity target;

  @UiThread
  public DeviceTimeLineActivity_ViewBinding(DeviceTimeLineActivity target) {
    // Using the decor view lets every view set by setContentView be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceTimeLineActivity_ViewBinding(DeviceTimeLineActivity target, View source) {
    this.target = target;

    target.banners = Utils.findRequiredViewAsType(source, R.id.bottomBanners, "field 'banners'", ViewGroup.class);
    target.list = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'list'", ListView.class);
    target.layoutNoData = Utils.findRequiredView(source, R.id.msgNoData, "field 'layoutNoData'");
    target.titleNoData = Utils.findRequiredViewAsType(source, R.id.lblNoDataTitle, "field 'titleNoData'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.loadingView = Utils.findRequiredView(source, R.id.showing_loading_text, "field 'loadingView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceTimeLineActivity target = this.target;
    // Target is null after the first unbind, so this makes repeated unbinds an error instead of a
    // silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is dropped before the fields are cleared, so the check above catches any later call.
    this.target = null;

    target.banners = null;
    target.list = null;
    target.layoutNoData = null;
    target.titleNoData = null;
    target.toolbar = null;
    target.loadingView = null;
  }
}
