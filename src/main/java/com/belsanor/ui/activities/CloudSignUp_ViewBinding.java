/*
 * Wires a CloudSignUp activity to its layout and resources under Butter Knife's Unbinder contract.
 * The constructor looks up each view by id and stores it in the activity's fields, hooks the login
 * button to loginPressed and an optional view to onDevModeClick, then copies colors, a drawable,
 * an integer and many strings from resources into the activity. unbind may run once after
 * construction; it clears the view fields and detaches both click listeners, while the
 * resource-derived fields keep their values.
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

public class CloudSignUp_ViewBinding implements Unbinder {
  /**
   * Activity receiving the bindings; unbind sets this to null, which is how a second unbind call
   * is detected.
   */
  private CloudSignUp target;

  /**
   * Optional view found with findViewById; it stays null when the layout lacks it, so every use is
   * guarded.
   */
  private View view2131296850;

  /**
   * Login button, kept so unbind can remove its click listener.
   */
  private View view2131296354;

  @UiThread
  public CloudSignUp_ViewBinding(CloudSignUp target) {
    // Uses the window's decor view as the search root, so ids anywhere in the activity's content
    // are found; the layout must already be set, or the required lookups below throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CloudSignUp_ViewBinding(final CloudSignUp target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or, in the typed form, the view is of
    // another class; the quoted text only names the field in that error.
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.loginTitle, "field 'lblTitle'", TextView.class);
    target.txtFormTopText = Utils.findRequiredViewAsType(source, R.id.loginFormTopText, "field 'txtFormTopText'", TextView.class);
    target.txtFirstName = Utils.findRequiredViewAsType(source, R.id.txtLoginFirstName, "field 'txtFirstName'", EditText.class);
    target.txtLastName = Utils.findRequiredViewAsType(source, R.id.txtLoginLastName, "field 'txtLastName'", EditText.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txtLoginEmail, "field 'txtEmail'", EditText.class);
    target.txtPassword = Utils.findRequiredViewAsType(source, R.id.txtLoginPassword, "field 'txtPassword'", EditText.class);
    target.txtServer = Utils.findRequiredViewAsType(source, R.id.txtLoginServer, "field 'txtServer'", EditText.class);
    target.txtCompany = Utils.findRequiredViewAsType(source, R.id.txtLoginCompany, "field 'txtCompany'", EditText.class);
    // Bound as a plain View, so no type check is made for this one.
    target.txtDomainAll = Utils.findRequiredView(source, R.id.txtLoginDomainAll, "field 'txtDomainAll'");
    target.txtDomain = Utils.findRequiredViewAsType(source, R.id.txtLoginDomain, "field 'txtDomain'", EditText.class);
    target.txtDomainError = Utils.findRequiredViewAsType(source, R.id.txtLoginDomainError, "field 'txtDomainError'", TextView.class);
    target.loginSegmentedControl = Utils.findRequiredViewAsType(source, R.id.loginToggle, "field 'loginSegmentedControl'", RadioGroup.class);
    // One lookup serves both the btnLogin field and the click handler, which is why the
    // description names both the field and the method.
    view = Utils.findRequiredView(source, R.id.btnLogin, "field 'btnLogin' and method 'loginPressed'");
    target.btnLogin = Utils.castView(view, R.id.btnLogin, "field 'btnLogin'", Button.class);
    view2131296354 = view;
    // Butter Knife's debouncing listener drops rapid repeat clicks, then forwards the clicked view
    // to loginPressed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginPressed(p0);
      }
    });
    target.footerText = Utils.findRequiredViewAsType(source, R.id.loginFooterText, "field 'footerText'", TextView.class);
    target.loginContainer = Utils.findRequiredView(source, R.id.loginContainer, "field 'loginContainer'");
    target.loginFooter = Utils.findRequiredView(source, R.id.loginFooter, "field 'loginFooter'");
    target.loadingText = Utils.findRequiredView(source, R.id.showing_loading_text, "field 'loadingText'");
    target.loadingMessage = Utils.findRequiredView(source, R.id.loading_message, "field 'loadingMessage'");
    // Unlike the other views this one is optional: findViewById returns null when the layout has
    // no such id, and then no listener is set.
    view2131296850 = source.findViewById(R.id.textView);
    if (view2131296850 != null) {
      view2131296850.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onDevModeClick(p0);
        }
      });
    }
    // Resource values are resolved through the source view's context, so they follow that
    // context's configuration, such as locale and theme.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.blueColorText = ContextCompat.getColor(context, R.color.blue_button_welcome);
    target.grayColorText = ContextCompat.getColor(context, R.color.gray);
    target.communityAccountIconDrawable = ContextCompat.getDrawable(context, R.drawable.community_account_icon);
    target.domainMaxLength = res.getInteger(R.integer.domain_max_length);
    target.createDomainTitle = res.getString(R.string.create_domain_title);
    target.createAdminCredentialsTitle = res.getString(R.string.create_admin_credentials);
    target.companyTitle = res.getString(R.string.company_title_text);
    target.domainAccessText = res.getString(R.string.domain_access_text);
    target.nextButtonText = res.getString(R.string.next_button_text);
    target.launchHelpDeskButtonText = res.getString(R.string.launch_helpdesk_button);
    target.communityDisclaimerText = res.getString(R.string.community_disclaimer_text);
    target.titleErrorText = res.getString(R.string.title_error);
    target.msgEmptyCompany = res.getString(R.string.msg_empty_company);
    target.msgEmptyDomain = res.getString(R.string.msg_empty_domain);
    target.msgEmptyFirstName = res.getString(R.string.msg_empty_first_name);
    target.msgEmptyLastName = res.getString(R.string.msg_empty_last_name);
    target.msgInvalidEmail = res.getString(R.string.msg_invalid_email);
    target.msgInvalidPassword = res.getString(R.string.msg_invalid_password);
    target.domainLengthError = res.getString(R.string.domain_short_error);
    target.domainCharactersError = res.getString(R.string.domain_characters_error);
    target.domainHyphenError = res.getString(R.string.domain_hyphen_error);
  }

  @Override
  @CallSuper
  public void unbind() {
    CloudSignUp target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblTitle = null;
    target.txtFormTopText = null;
    target.txtFirstName = null;
    target.txtLastName = null;
    target.txtEmail = null;
    target.txtPassword = null;
    target.txtServer = null;
    target.txtCompany = null;
    target.txtDomainAll = null;
    target.txtDomain = null;
    target.txtDomainError = null;
    target.loginSegmentedControl = null;
    target.btnLogin = null;
    target.footerText = null;
    target.loginContainer = null;
    target.loginFooter = null;
    target.loadingText = null;
    target.loadingMessage = null;

    // The login button was required at bind time, so it cannot be null here; the optional view
    // needs the same null check as in the constructor.
    view2131296354.setOnClickListener(null);
    view2131296354 = null;
    if (view2131296850 != null) {
      view2131296850.setOnClickListener(null);
      view2131296850 = null;
    }
  }
}
