/*
 * ButterKnife.bind on a ListActivityNoRefresh resolves to this class. It assigns the list, the
 * banner container and the loading view from the layout. No click handlers are involved, so unbind
 * only nulls those three fields and rejects a second call.
 */
package com.belsanor.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belsanor.R;

public class ListActivityNoRefresh_ViewBinding implements Unbinder {
  private ListActivityNoRefresh target;

  @UiThread
  public ListActivityNoRefresh_ViewBinding(ListActivityNoRefresh target) {
    // The decor view is the lookup root, so this must follow setContentView. The activity's
    // onCreate keeps that order.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ListActivityNoRefresh_ViewBinding(ListActivityNoRefresh target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing, and the typed ones also throw if the view has the
    // wrong class. A layout without these views fails at bind time.
    target.list = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'list'", ListView.class);
    target.banners = Utils.findRequiredViewAsType(source, R.id.bottomBanners, "field 'banners'", ViewGroup.class);
    target.loadingView = Utils.findRequiredView(source, R.id.showing_loading_text, "field 'loadingView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ListActivityNoRefresh target = this.target;
    // Guards against unbinding twice: once target is nulled, a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.list = null;
    target.banners = null;
    target.loadingView = null;
  }
}
