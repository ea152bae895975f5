/*
 * Generated view binding for TimelineFragment. The constructor fills the fragment's six
 * package-private view fields from the inflated layout by id. unbind clears them and detaches the
 * target, and may run only once.
 */
package com.belsanor.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belsanor.R;

public class TimelineFragment_ViewBinding implements Unbinder {
  private TimelineFragment target;

  @UiThread
  public TimelineFragment_ViewBinding(TimelineFragment target, View source) {
    this.target = target;

    // Required lookups fail at bind time when an id is absent from the layout, instead of leaving
    // a null field for later.
    target.timelineList = Utils.findRequiredViewAsType(source, R.id.timelineList, "field 'timelineList'", ListView.class);
    target.layoutNoData = Utils.findRequiredView(source, R.id.msgNoData, "field 'layoutNoData'");
    target.titleNoData = Utils.findRequiredViewAsType(source, R.id.lblNoDataTitle, "field 'titleNoData'", TextView.class);
    target.banners = Utils.findRequiredViewAsType(source, R.id.bottomBanners, "field 'banners'", ViewGroup.class);
    target.loadingView = Utils.findRequiredView(source, R.id.showing_loading_text, "field 'loadingView'");
    target.loadingText = Utils.findRequiredViewAsType(source, R.id.loading_message, "field 'loadingText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimelineFragment target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to the destroyed views.
    target.timelineList = null;
    target.layoutNoData = null;
    target.titleNoData = null;
    target.banners = null;
    target.loadingView = null;
    target.loadingText = null;
  }
}
