/*
 * Connects an EditProfileActivity to its layout. The constructor looks up two EditText fields and
 * six clickable views, then routes each view's clicks to a matching activity method through a
 * debouncing listener. The six clicked views are kept in fields so that unbind can detach their
 * listeners and drop every reference. Unbind may run only once for each binding.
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

public class EditProfileActivity_ViewBinding implements Unbinder {
  private EditProfileActivity target;

  private View view2131296724;

  private View view2131296791;

  private View view2131296722;

  private View view2131296901;

  private View view2131296899;

  private View view2131296369;

  @UiThread
  public EditProfileActivity_ViewBinding(EditProfileActivity target) {
    // Uses the window's decor view as the root for lookups, so the activity's content view must
    // already be set, or the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditProfileActivity_ViewBinding(final EditProfileActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view is not an
    // EditText. The quoted description names the field in that error.
    target.password = Utils.findRequiredViewAsType(source, R.id.lbl_body_password, "field 'password'", EditText.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.lbl_body_username, "field 'username'", EditText.class);
    // None of the six clicked views is assigned to the activity. Only this binding holds them, in
    // its own fields, so that unbind can reach them.
    view = Utils.findRequiredView(source, R.id.profile_name_row, "method 'addFocusProfileName'");
    view2131296724 = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks before calling doClick, so one
    // tap does not run the activity method twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addFocusProfileName(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.server_row, "method 'addFocusServerName'");
    view2131296791 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addFocusServerName(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.port_row, "method 'addFocusPort'");
    view2131296722 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addFocusPort(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.title_username_row, "method 'addFocusUserName'");
    view2131296901 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addFocusUserName(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.title_password_row, "method 'addFocusPassword'");
    view2131296899 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addFocusPassword(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete, "method 'onDeleteClick'");
    view2131296369 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDeleteClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EditProfileActivity target = this.target;
    // The target is copied and then nulled, so a second unbind finds null and throws. Callers must
    // unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.password = null;
    target.username = null;

    // The anonymous listeners capture target, so they are removed from the views here. Otherwise
    // the views would keep the activity reachable after unbind.
    view2131296724.setOnClickListener(null);
    view2131296724 = null;
    view2131296791.setOnClickListener(null);
    view2131296791 = null;
    view2131296722.setOnClickListener(null);
    view2131296722 = null;
    view2131296901.setOnClickListener(null);
    view2131296901 = null;
    view2131296899.setOnClickListener(null);
    view2131296899 = null;
    view2131296369.setOnClickListener(null);
    view2131296369 = null;
  }
}
