/*
 * Binds the four views ListFragmentSimple uses from its inflated layout, writing them straight
 * into the fragment's package-private fields, and clears them again on unbind.
 */
package com.belsanor.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belsanor.R;

public class ListFragmentSimple_ViewBinding implements Unbinder {
  private ListFragmentSimple target;

  @UiThread
  public ListFragmentSimple_ViewBinding(ListFragmentSimple target, View source) {
    this.target = target;

    target.list = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'list'", ListView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.RV_ListView, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.loadingView = Utils.findRequiredView(source, R.id.showing_loading_text, "field 'loadingView'");
    target.banners = Utils.findRequiredViewAsType(source, R.id.bottomBanners, "field 'banners'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first makes a second unbind throw instead of nulling the fields again; the
    // fields are nulled so the fragment keeps no views after unbind.
    ListFragmentSimple target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.mSwipeRefreshLayout = null;
    target.loadingView = null;
    target.banners = null;
  }
}
