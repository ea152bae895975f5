/*
 * Connects a HelpDeskLogin screen to its layout and resources. The constructor finds the title,
 * text inputs, segmented control, buttons and container views. It attaches debounced click
 * handlers to three of them: the title, the login button and the delete button. It then copies
 * colors, drawables and strings onto the activity once, at bind time. Unbind nulls the view fields
 * and detaches the three listeners, but leaves the resource-derived fields as assigned. Like other
 * bindings, it can be unbound only once.
 */
package com.belsanor.ui.activities;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belsanor.R;

public class HelpDeskLogin_ViewBinding implements Unbinder {
  private HelpDeskLogin target;

  private View view2131296674;

  private View view2131296354;

  private View view2131296350;

  @UiThread
  public HelpDeskLogin_ViewBinding(HelpDeskLogin target) {
    // The root is the decor view, so the content view must be set before this runs, or the
    // required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpDeskLogin_ViewBinding(final HelpDeskLogin target, View source) {
    this.target = target;

    View view;
    // The title is both a field and a click target. It is found once as a plain View, then cast
    // for the field, and that same View receives the listener.
    view = Utils.findRequiredView(source, R.id.loginTitle, "field 'lblTitle' and method 'onDevModeClick'");
    // castView throws if the found view is not a TextView. The description string is used only in
    // that error message.
    target.lblTitle = Utils.castView(view, R.id.loginTitle, "field 'lblTitle'", TextView.class);
    view2131296674 = view;
    // Debouncing suppresses rapid repeated taps before onDevModeClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDevModeClick(clicked);
      }
    });
    target.txtProfileName = Utils.findRequiredViewAsType(source, R.id.txtLoginProfileName, "field 'txtProfileName'", EditText.class);
    target.txtFirstName = Utils.findRequiredViewAsType(source, R.id.txtLoginFirstName, "field 'txtFirstName'", EditText.class);
    target.txtLastName = Utils.findRequiredViewAsType(source, R.id.txtLoginLastName, "field 'txtLastName'", EditText.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txtLoginEmail, "field 'txtEmail'", EditText.class);
    target.txtPassword = Utils.findRequiredViewAsType(source, R.id.txtLoginPassword, "field 'txtPassword'", EditText.class);
    target.txtServer = Utils.findRequiredViewAsType(source, R.id.txtLoginServer, "field 'txtServer'", EditText.class);
    target.txtCompany = Utils.findRequiredViewAsType(source, R.id.txtLoginCompany, "field 'txtCompany'", EditText.class);
    // txtDomain and the container and loading views are bound as plain Views, so they need no
    // particular widget type.
    target.txtDomain = Utils.findRequiredView(source, R.id.txtLoginDomainAll, "field 'txtDomain'");
    target.loginSegmentedControl = Utils.findRequiredViewAsType(source, R.id.loginToggle, "field 'loginSegmentedControl'", RadioGroup.class);
    // Same pattern as the title: one lookup feeds both the btnLogin field and the loginPressed
    // handler.
    view = Utils.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'loginPressed'");
    target.btnLogin = Utils.castView(view, R.id.btnLogin, "field 'btnLogin'", Button.class);
    view2131296354 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.loginPressed(clicked);
      }
    });
    // Delete follows the same field-plus-handler pattern, routing clicks to deletePressed.
    view = Utils.findRequiredView(source, R.id.btnDelete, "field 'btnDelete' and method 'deletePressed'");
    target.btnDelete = Utils.castView(view, R.id.btnDelete, "field 'btnDelete'", Button.class);
    view2131296350 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.deletePressed(clicked);
      }
    });
    target.footerText = Utils.findRequiredViewAsType(source, R.id.loginFooterText, "field 'footerText'", TextView.class);
    target.cloudButton = Utils.findRequiredViewAsType(source, R.id.cloudButton, "field 'cloudButton'", Button.class);
    target.localButton = Utils.findRequiredViewAsType(source, R.id.localButton, "field 'localButton'", Button.class);
    target.loginContainer = Utils.findRequiredView(source, R.id.loginContainer, "field 'loginContainer'");
    target.loginFooter = Utils.findRequiredView(source, R.id.loginFooter, "field 'loginFooter'");
    target.loadingText = Utils.findRequiredView(source, R.id.showing_loading_text, "field 'loadingText'");
    target.loadingMessage = Utils.findRequiredView(source, R.id.loading_message, "field 'loadingMessage'");
    // Colors, drawables and strings are resolved from the source view's context, so they follow
    // that context's configuration at the moment of binding.
    Context context = source.getContext();
    Resources res = context.getResources();
    // ContextCompat.getColor returns a resolved ARGB int, not a resource id, so the activity can
    // apply it directly.
    target.blueColorText = ContextCompat.getColor(context, R.color.blue_button_welcome);
    target.grayColorText = ContextCompat.getColor(context, R.color.gray);
    // These drawables are loaded once and shared through the activity fields. Unbind does not
    // clear them.
    target.iconDrawable = ContextCompat.getDrawable(context, R.drawable.icon);
    target.communityAccountIconDrawable = ContextCompat.getDrawable(context, R.drawable.community_account_icon);
    // The strings are copied as values. Later configuration changes do not update them unless the
    // screen is bound again.
    target.needAccountText = res.getString(R.string.need_account_text);
    target.titleErrorText = res.getString(R.string.title_error);
    target.invalidServerText = res.getString(R.string.msg_invalid_server);
    target.invalidPortText = res.getString(R.string.msg_invalid_port);
    target.invalidUsernameText = res.getString(R.string.msg_invalid_username);
    target.invalidPasswordText = res.getString(R.string.msg_invalid_password);
    target.invalidEmailText = res.getString(R.string.msg_invalid_email);
    target.profileWasSavedText = res.getString(R.string.msg_profile_was_saved);
    target.editTitle = res.getString(R.string.edit_title);
    target.editButtonText = res.getString(R.string.edit_button_text);
    target.profileWasDeletedText = res.getString(R.string.msg_profile_was_deleted);
    target.optionOkText = res.getString(R.string.option_ok);
    target.optionNoText = res.getString(R.string.option_no);
    target.optionYesText = res.getString(R.string.option_yes);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpDeskLogin target = this.target;
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view references are cleared. The color, drawable and string fields set in the
    // constructor remain on the activity.
    target.lblTitle = null;
    target.txtProfileName = null;
    target.txtFirstName = null;
    target.txtLastName = null;
    target.txtEmail = null;
    target.txtPassword = null;
    target.txtServer = null;
    target.txtCompany = null;
    target.txtDomain = null;
    target.loginSegmentedControl = null;
    target.btnLogin = null;
    target.btnDelete = null;
    target.footerText = null;
    target.cloudButton = null;
    target.localButton = null;
    target.loginContainer = null;
    target.loginFooter = null;
    target.loadingText = null;
    target.loadingMessage = null;

    // Each listener captures target, so it is removed to stop the views from keeping the activity
    // reachable.
    view2131296674.setOnClickListener(null);
    view2131296674 = null;
    view2131296354.setOnClickListener(null);
    view2131296354 = null;
    view2131296350.setOnClickListener(null);
    view2131296350 = null;
  }
}
