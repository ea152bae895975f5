/*
 * Turns a swipe action on a ticket row into a status change request through TicketsService, then
 * shows a snackbar that offers to undo it. handleTicketStatusChange records the action, the row
 * position and the previously selected ticket, and callers read these back through the getters.
 * showUndoBar uses the recorded action to choose the reverse one. An undo goes through the same
 * method with position INVALID_INT, which marks it as an undo, so no further undo is offered.
 */
package com.belsanor.ui.customViews;

import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.belsanor.R;
import com.belsanor.models.Ticket;
import com.belsanor.models.User;
import com.belsanor.services.TicketsService;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.ui.adapters.AdapterTicketList;

import java.util.List;

public class SwipeHelper implements AdapterTicketList.SwipeDetectorCallback {

    /**
     * Position value that marks a change as an undo rather than a swipe on a real row.
     */
    private static final int INVALID_INT = -1;

    private TicketsService mTicketsService;
    private BaseCallback<Ticket> mStatusChangeHandler;

    private String mPreviouslySelectedTicketID;
    private int mChangedTicketPositionInList;
    private boolean mSelectedTicketChanged;
    private String mLastButtonActionTaken;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    public int getChangedTicketPosition() {
        return mChangedTicketPositionInList;
    }

    public boolean isSelectedTicketChanged() {
        return mSelectedTicketChanged;
    }

    public String getPreviouslySelectedTicketID() {
        return mPreviouslySelectedTicketID;
    }

    public boolean wasUndoAction() {
        return mChangedTicketPositionInList == INVALID_INT;
    }

    public SwipeHelper(TicketsService ticketsService, BaseCallback<Ticket> statusChangeHandler,
                       SwipeRefreshLayout swipeRefreshLayout) {
        mTicketsService = ticketsService;
        mStatusChangeHandler = statusChangeHandler;
        mSwipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void handleTicketStatusChange(String ticketId, String inChargeId,
                                         String buttonActionTaken, int positionInListView, List<Ticket> ticketList, int lastPositionSelected) {
        mLastButtonActionTaken = buttonActionTaken;
        mChangedTicketPositionInList = positionInListView;
        // True when the swiped row is the selected row, so callers can tell that the selected
        // ticket itself changed.
        mSelectedTicketChanged = (lastPositionSelected == mChangedTicketPositionInList);
        // Stores the selected ticket's id; an index of -1, or one at or beyond the list size,
        // leaves it null.
        if (lastPositionSelected != -1 && ticketList.size() > lastPositionSelected) {
            mPreviouslySelectedTicketID = ticketList.get(lastPositionSelected).getId();
        } else {
            mPreviouslySelectedTicketID = null;
        }
        if(null != mTicketsService) {
            // The refresh spinner is turned on before the request, and nothing here turns it off.
            if (null != mSwipeRefreshLayout) {
                mSwipeRefreshLayout.setRefreshing(true);
            }
            // Maps button labels to server statuses: Close to closed, Wait to waiting, and both
            // Resume and Reopen to open. Any other label sends no request.
            switch (buttonActionTaken) {
                case "Close":
                    mTicketsService.changeTicketStatus(mStatusChangeHandler, "closed", ticketId, inChargeId);
                    break;
                case "Wait":
                    mTicketsService.changeTicketStatus(mStatusChangeHandler, "waiting", ticketId, inChargeId);
                    break;
                case "Resume":
                case "Reopen":
                    mTicketsService.changeTicketStatus(mStatusChangeHandler, "open", ticketId, inChargeId);
                    break;
                default:
                    break;
            }
        }
    }

    public void showUndoBar(final View view, List<Ticket> ticketList, Ticket ticket) {
        showUndoBar(view, ticketList, ticket, -1);
    }

    public void showUndoBar(final View view, final List<Ticket> ticketList, final Ticket changedTicket, final int lastPositionSelected) {
        Snackbar snack = Snackbar.make(view, "Ticket #" + changedTicket.getId() + " is now " +
                changedTicket.getStatus() + ".", Snackbar.LENGTH_LONG);
        // Only a swipe gets an UNDO button; the snackbar shown after an undo just reports the new
        // status.
        if (!wasUndoAction()) {
            final String undoAction = getUndoAction();
            User changedTicketAssignee = changedTicket.getAssignee();
            final String ticketUserId = (null != changedTicketAssignee) ? changedTicketAssignee.getId() : null;
            snack.setAction("UNDO", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Replays the change with the reverse action and INVALID_INT, so after Close
                    // the undo sends Reopen and the ticket goes back to open.
                    SwipeHelper.this.handleTicketStatusChange(changedTicket.getId(), ticketUserId, undoAction,
                            INVALID_INT, ticketList, lastPositionSelected);
                }
            }).setActionTextColor( view.getResources().getColor(R.color.white));
        }
        snack.getView().setBackgroundColor(view.getResources().getColor(R.color.color_light_blue));
        snack.show();
    }

    /**
     * Reverse of the last action: Close and Wait both give Reopen, Resume gives Wait, and Reopen
     * gives Close; an unknown label gives null.
     */
    private String getUndoAction() {
        switch (mLastButtonActionTaken) {
            case "Close":
            case "Wait":
                return "Reopen";
            case "Resume":
                return "Wait";
            case "Reopen":
                return "Close";
            default:
                return null;
        }
    }

}
