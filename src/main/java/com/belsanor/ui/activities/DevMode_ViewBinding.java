/*
 * Binds DevMode's three URL fields and attaches its four button handlers under Butter Knife's
 * Unbinder contract. The constructor resolves every view as required, so a missing id fails at
 * bind time. It keeps each button so unbind can later detach its listener; unbind then clears the
 * fields and may run only once.
 */
package com.belsanor.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belsanor.R;

public class DevMode_ViewBinding implements Unbinder {
  private DevMode target;

  private View view2131296371;

  private View view2131296372;

  private View view2131296377;

  private View view2131296375;

  @UiThread
  public DevMode_ViewBinding(DevMode target) {
    // Searches from the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DevMode_ViewBinding(final DevMode target, View source) {
    this.target = target;

    View view;
    target.cloudUrlField = Utils.findRequiredViewAsType(source, R.id.cloudUrl, "field 'cloudUrlField'", EditText.class);
    target.communityUrlField = Utils.findRequiredViewAsType(source, R.id.communityUrl, "field 'communityUrlField'", EditText.class);
    target.pushUrlField = Utils.findRequiredViewAsType(source, R.id.pushUrl, "field 'pushUrlField'", EditText.class);
    // The same local variable is reused for each button, and its value is copied into its own
    // field before the next lookup overwrites it.
    view = Utils.findRequiredView(source, R.id.button_community, "method 'onSaveClicked_community'");
    view2131296377 = view;
    // Debouncing drops rapid repeat taps before forwarding the tapped view to the activity's
    // handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked_community(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cloud, "method 'onSaveClicked_cloud'");
    view2131296375 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked_cloud(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button2, "method 'onPurgePnsClicked'");
    view2131296371 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPurgePnsClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.button3, "method 'onPurgeGcmClicked'");
    view2131296372 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPurgeGcmClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DevMode target = this.target;
    // Calling unbind twice throws rather than detaching listeners a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cloudUrlField = null;
    target.communityUrlField = null;
    target.pushUrlField = null;

    // All four buttons were required at bind time, so no null checks are needed before removing
    // their listeners.
    view2131296377.setOnClickListener(null);
    view2131296377 = null;
    view2131296375.setOnClickListener(null);
    view2131296375 = null;
    view2131296371.setOnClickListener(null);
    view2131296371 = null;
    view2131296372.setOnClickListener(null);
    view2131296372 = null;
  }
}
