/*
 * Binds the Welcome activity's login and sign-up buttons. The constructor finds both views under a
 * root view, stores the login button in target.btnLogin and routes clicks through
 * DebouncingOnClickListener to loginPressed and signUpClicked. It keeps both views so that unbind
 * can later detach their listeners and clear the target's field. unbind may run only once per
 * binding.
 */
package com.belsanor.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belsanor.R;

public class Welcome_ViewBinding implements Unbinder {
  private Welcome target;

  private View view2131296354;

  private View view2131296363;

  @UiThread
  public Welcome_ViewBinding(Welcome target) {
    // Searches the window's decor view, so the activity's layout must already be set;
    // findRequiredView throws when an id is absent.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Welcome_ViewBinding(final Welcome target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'loginPressed'");
    target.btnLogin = Utils.castView(view, R.id.btnLogin, "field 'btnLogin'", Button.class);
    // The raw view is kept so unbind can remove its listener even after target.btnLogin is nulled.
    view2131296354 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.loginPressed(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSignUp, "method 'signUpClicked'");
    view2131296363 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.signUpClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Welcome target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind call fail at the null check above instead of
    // touching views again.
    this.target = null;

    target.btnLogin = null;

    view2131296354.setOnClickListener(null);
    view2131296354 = null;
    view2131296363.setOnClickListener(null);
    view2131296363 = null;
  }
}
