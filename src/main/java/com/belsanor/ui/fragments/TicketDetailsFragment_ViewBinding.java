/*
 * Binds a ticket details fragment to its inflated layout. The constructor looks up every view
 * field by resource id and then fills the colour, drawable and string fields from the layout's
 * resources, and unbind releases the view references. Each lookup uses a required-view call, which
 * throws with the quoted field description when the id is missing or the view has the wrong type.
 * As a result, a layout change that drops or retypes an id fails when the binding is made rather
 * than later. The binding is created after inflation and unbound once, on the UI thread.
 */
package com.belsanor.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belsanor.R;

public class TicketDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; setting it to null marks the binding as spent.
   */
  private TicketDetailsFragment target;

  /**
   * source must be the root of an inflated layout that contains every id below.
   */
  @UiThread
  public TicketDetailsFragment_ViewBinding(TicketDetailsFragment target, View source) {
    this.target = target;

    // Lookups given a class cast the view to that type; plain findRequiredView lookups leave the
    // field as a View with no cast.
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.Refresh_TicketDetails, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mLayout = Utils.findRequiredView(source, R.id.RV_Ticket_Detail, "field 'mLayout'");
    target.loading_view = Utils.findRequiredView(source, R.id.showing_loading_text, "field 'loading_view'");
    target.commentList = Utils.findRequiredViewAsType(source, R.id.comment_list, "field 'commentList'", ListView.class);
    target.stickyHeader = Utils.findRequiredView(source, R.id.ticketHeaderSticky, "field 'stickyHeader'");
    target.topHeader = Utils.findRequiredView(source, R.id.ticketHeaderTop, "field 'topHeader'");
    target.ticketDetailLayout = Utils.findRequiredViewAsType(source, R.id.ticket_detail_layout, "field 'ticketDetailLayout'", RelativeLayout.class);
    target.banners = Utils.findRequiredViewAsType(source, R.id.bottomBanners, "field 'banners'", ViewGroup.class);
    target.listviewOverlay = Utils.findRequiredView(source, R.id.list_overlay, "field 'listviewOverlay'");
    target.commentTypesLayout = Utils.findRequiredView(source, R.id.commentTypesLayout, "field 'commentTypesLayout'");
    target.newCommentLayout = Utils.findRequiredView(source, R.id.ticket_add_comment_layout, "field 'newCommentLayout'");
    target.buttonsBar = Utils.findRequiredView(source, R.id.ticketButtonsBar, "field 'buttonsBar'");
    target.saveComment = Utils.findRequiredViewAsType(source, R.id.btnSaveComment, "field 'saveComment'", Button.class);
    target.commentTextField = Utils.findRequiredViewAsType(source, R.id.txtCommentDetail, "field 'commentTextField'", EditText.class);
    target.commentButton = Utils.findRequiredViewAsType(source, R.id.btnCommentDetail, "field 'commentButton'", Button.class);
    target.publicResponseButton = Utils.findRequiredViewAsType(source, R.id.btnPublicResponse, "field 'publicResponseButton'", Button.class);
    target.internalNoteButton = Utils.findRequiredViewAsType(source, R.id.btnInternalNote, "field 'internalNoteButton'", Button.class);
    target.attachmentButton = Utils.findRequiredViewAsType(source, R.id.btnAttachmentClip, "field 'attachmentButton'", Button.class);
    target.attachmentText = Utils.findRequiredViewAsType(source, R.id.btnAttachmentTitle, "field 'attachmentText'", Button.class);
    // The view at this id must be a Switch; any other widget type makes binding throw.
    target.switchCloseTicket = Utils.findRequiredViewAsType(source, R.id.commentOptionClose, "field 'switchCloseTicket'", Switch.class);
    target.assignButton = Utils.findRequiredViewAsType(source, R.id.btnAssign, "field 'assignButton'", ImageButton.class);
    target.timeSpentButton = Utils.findRequiredViewAsType(source, R.id.btnTimeSpent, "field 'timeSpentButton'", ImageButton.class);
    target.priorityButton = Utils.findRequiredViewAsType(source, R.id.btnPriority, "field 'priorityButton'", ImageButton.class);
    target.dueDateButton = Utils.findRequiredViewAsType(source, R.id.btnDueDate, "field 'dueDateButton'", ImageButton.class);
    target.statusButton = Utils.findRequiredViewAsType(source, R.id.btnStatus, "field 'statusButton'", ImageButton.class);
    target.layoutNoData = Utils.findRequiredViewAsType(source, R.id.msgNoTicket, "field 'layoutNoData'", RelativeLayout.class);
    target.lblNoComments = Utils.findRequiredView(source, R.id.lblNoComments, "field 'lblNoComments'");
    target.ticketDetail = Utils.findRequiredViewAsType(source, R.id.lblTicketDetailSummary, "field 'ticketDetail'", TextView.class);
    target.comments = Utils.findRequiredView(source, R.id.comments, "field 'comments'");
    target.newCommentOptions = Utils.findRequiredViewAsType(source, R.id.commentOptionsLayout, "field 'newCommentOptions'", LinearLayout.class);
    target.attachmentLayout = Utils.findRequiredViewAsType(source, R.id.attachmentLayout, "field 'attachmentLayout'", RelativeLayout.class);

    // Resource values come from the source view's context, so they follow its theme and
    // configuration; they are copied once here and never refreshed.
    Context context = source.getContext();
    Resources res = context.getResources();
    // Colours resolve to int values and drawables to Drawable objects through ContextCompat, which
    // handles differences between API levels.
    target.actionbarBackgroundColor = ContextCompat.getColor(context, R.color.actionbar_bg);
    target.grayLineColor = ContextCompat.getColor(context, R.color.gray_line);
    // The view-more and view-less drawables and the three ticket-state drawables are all loaded
    // eagerly, even if a given ticket never shows them.
    target.viewLessBlueDrawable = ContextCompat.getDrawable(context, R.drawable.view_less_blue);
    target.viewMoreBlueDrawable = ContextCompat.getDrawable(context, R.drawable.view_more_blue);
    target.viewMoreGrayDrawable = ContextCompat.getDrawable(context, R.drawable.view_more_gray);
    target.closedTicketDrawable = ContextCompat.getDrawable(context, R.drawable.closed_ticket);
    target.waitingTicketDrawable = ContextCompat.getDrawable(context, R.drawable.waiting_ticket);
    target.expiredTicketDrawable = ContextCompat.getDrawable(context, R.drawable.expired_tickets);
    target.errorTitle = res.getString(R.string.title_error);
    target.priorityOptions = res.getString(R.string.priorityoptions);
    target.publicHint = res.getString(R.string.public_hint);
    target.noteHint = res.getString(R.string.note_hint);
    target.commentHint = res.getString(R.string.comment_hint);
    target.ticketCreatedByFormatText = res.getString(R.string.ticket_created_by);
    target.ticketAssignedLabel = res.getString(R.string.ticket_assigned_label);
    target.ticketPriorityLabel = res.getString(R.string.ticket_priority_label);
    target.ticketTimeSpentLabel = res.getString(R.string.ticket_time_spent_label);
    target.ticketOrganizationLabel = res.getString(R.string.ticket_organization_label);
    target.ticketSiteLabel = res.getString(R.string.ticket_site_label);
    target.copyCommentText = res.getString(R.string.copy_comment);
    target.ticketTimeOptionsTitle = res.getString(R.string.ticket_time_options_title);
    target.optionYes = res.getString(R.string.option_yes);
    target.optionNo = res.getString(R.string.option_no);
  }

  /**
   * Subclasses that override unbind must call this version so that these fields are cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    // The target is read and cleared first, so a second unbind call throws instead of nulling the
    // fields again.
    TicketDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only view fields are cleared; the colour, drawable and string fields keep their values, so
    // the fragment can still read them after its views are released.
    target.mSwipeRefreshLayout = null;
    target.mLayout = null;
    target.loading_view = null;
    target.commentList = null;
    target.stickyHeader = null;
    target.topHeader = null;
    target.ticketDetailLayout = null;
    target.banners = null;
    target.listviewOverlay = null;
    target.commentTypesLayout = null;
    target.newCommentLayout = null;
    target.buttonsBar = null;
    target.saveComment = null;
    target.commentTextField = null;
    target.commentButton = null;
    target.publicResponseButton = null;
    target.internalNoteButton = null;
    target.attachmentButton = null;
    target.attachmentText = null;
    target.switchCloseTicket = null;
    target.assignButton = null;
    target.timeSpentButton = null;
    target.priorityButton = null;
    target.dueDateButton = null;
    target.statusButton = null;
    target.layoutNoData = null;
    target.lblNoComments = null;
    target.ticketDetail = null;
    target.comments = null;
    target.newCommentOptions = null;
    target.attachmentLayout = null;
  }
}
