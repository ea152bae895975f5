/*
 * Binds the seven views ListFragment uses. These are the same list, swipe layout, loading view and
 * banner container as the simple list, plus the no-data title, description and container. It nulls
 * them all again on unbind.
 */
package com.belsanor.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belsanor.R;

public class ListFragment_ViewBinding implements Unbinder {
  private ListFragment target;

  @UiThread
  public ListFragment_ViewBinding(ListFragment target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'list'", ListView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.RV_ListView, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.loadingView = Utils.findRequiredView(source, R.id.showing_loading_text, "field 'loadingView'");
    target.titleNoData = Utils.findRequiredViewAsType(source, R.id.lblNoDataTitle, "field 'titleNoData'", TextView.class);
    target.descriptionNoData = Utils.findRequiredViewAsType(source, R.id.lblNoDataDescription, "field 'descriptionNoData'", TextView.class);
    target.layoutNoData = Utils.findRequiredView(source, R.id.msgNoData, "field 'layoutNoData'");
    target.banners = Utils.findRequiredViewAsType(source, R.id.bottomBanners, "field 'banners'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is cleared before the fields, so a repeated unbind hits the null check and throws
    // IllegalStateException rather than touching a fragment that was already released.
    ListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.mSwipeRefreshLayout = null;
    target.loadingView = null;
    target.titleNoData = null;
    target.descriptionNoData = null;
    target.layoutNoData = null;
    target.banners = null;
  }
}
