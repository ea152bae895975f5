package com.belsanor.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belsanor.R;
import com.belsanor.ui.layout.SpecialLayout;

/**
 * Binds the @BindView fields of TicketEditableActivity to the views of R.layout.ticket_editable.
 */
public class TicketEditableActivity_ViewBinding implements Unbinder {
  private TicketEditableActivity target;

  @UiThread
  public TicketEditableActivity_ViewBinding(TicketEditableActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TicketEditableActivity_ViewBinding(TicketEditableActivity target, View source) {
    this.target = target;

    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.RV_Ticket_Editable, "field 'mainLayout'", SpecialLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_cancel_accept, "field 'toolbar'", Toolbar.class);
    target.ticketEditableView = Utils.findRequiredView(source, R.id.idTicketEditableScroll, "field 'ticketEditableView'");
    target.loading_view = Utils.findRequiredView(source, R.id.showing_loading_text, "field 'loading_view'");
    target.quickSummary = Utils.findRequiredView(source, R.id.quickSummary, "field 'quickSummary'");
    target.txtQuickSummary = Utils.findRequiredViewAsType(source, R.id.txtQuickSummary, "field 'txtQuickSummary'", EditText.class);
    target.microphone = Utils.findRequiredView(source, R.id.microphone, "field 'microphone'");
    target.micBackground = Utils.findRequiredView(source, R.id.mic_background, "field 'micBackground'");
    target.layoutQuickSummaryTextAndMic = Utils.findRequiredView(source, R.id.layoutQuickSummaryTextAndMic, "field 'layoutQuickSummaryTextAndMic'");
    target.banners = Utils.findRequiredViewAsType(source, R.id.bottomBanners, "field 'banners'", ViewGroup.class);
    target.moreOptions = Utils.findRequiredView(source, R.id.moreOptions, "field 'moreOptions'");
    target.customFieldsView = Utils.findRequiredViewAsType(source, R.id.customsFieldsList, "field 'customFieldsView'", LinearLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.summary = Utils.findRequiredViewAsType(source, R.id.txtSummary, "field 'summary'", TextView.class);
    target.attachmentField = Utils.findRequiredViewAsType(source, R.id.editTextAttachment, "field 'attachmentField'", EditText.class);
    target.buttonAttachment = Utils.findRequiredViewAsType(source, R.id.txtAttachment, "field 'buttonAttachment'", TextView.class);
    target.labelServerName = Utils.findRequiredView(source, R.id.lblServerName, "field 'labelServerName'");
    target.labelOrgName = Utils.findRequiredView(source, R.id.lblOrgName, "field 'labelOrgName'");
    target.spinnerServerName = Utils.findRequiredViewAsType(source, R.id.spinnerServerName, "field 'spinnerServerName'", Spinner.class);
    target.spinnerOrgName = Utils.findRequiredViewAsType(source, R.id.spinnerOrgName, "field 'spinnerOrgName'", Spinner.class);
    target.spinnerPriority = Utils.findRequiredViewAsType(source, R.id.spinnerPriorityType, "field 'spinnerPriority'", Spinner.class);
    target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", ImageButton.class);
    target.btnSave = Utils.findRequiredViewAsType(source, R.id.btnSave, "field 'btnSave'", ImageButton.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.txtDescription, "field 'description'", EditText.class);
    target.txtDate = Utils.findRequiredViewAsType(source, R.id.txtDate, "field 'txtDate'", EditText.class);
    target.txtContact = Utils.findRequiredViewAsType(source, R.id.txtContact, "field 'txtContact'", AutoCompleteTextView.class);
    target.txtHelpDeskUsers = Utils.findRequiredViewAsType(source, R.id.txtHelpDeskUsers, "field 'txtHelpDeskUsers'", EditText.class);
    target.lblAssign = Utils.findRequiredView(source, R.id.lblAssign, "field 'lblAssign'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TicketEditableActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainLayout = null;
    target.toolbar = null;
    target.ticketEditableView = null;
    target.loading_view = null;
    target.quickSummary = null;
    target.txtQuickSummary = null;
    target.microphone = null;
    target.micBackground = null;
    target.layoutQuickSummaryTextAndMic = null;
    target.banners = null;
    target.moreOptions = null;
    target.customFieldsView = null;
    target.title = null;
    target.summary = null;
    target.attachmentField = null;
    target.buttonAttachment = null;
    target.labelServerName = null;
    target.labelOrgName = null;
    target.spinnerServerName = null;
    target.spinnerOrgName = null;
    target.spinnerPriority = null;
    target.btnCancel = null;
    target.btnSave = null;
    target.description = null;
    target.txtDate = null;
    target.txtContact = null;
    target.txtHelpDeskUsers = null;
    target.lblAssign = null;
  }
}
