/*
 * Binds Ticket rows into a ListView and adds a horizontal swipe that slides a row's content left
 * to reveal two status buttons. getView fills a recycled ViewHolderTicket with the ticket's data,
 * puts the row back at its resting offset and attaches a fresh SwipeDetector for that position.
 * The SwipeDetector sorts each gesture into a vertical scroll, a tap (forwarded as
 * performItemClick) or a horizontal swipe. When a swipe ends fully open, the buttons are wired to
 * pass the ticket id, assignee id and button label to the SwipeDetectorCallback. The shared
 * swipedTicket field records the one open row, so that swiping, tapping or scrolling elsewhere
 * slides it back.
 */
package com.belsanor.ui.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.db.Persistence;
import com.belsanor.models.Ticket;
import com.belsanor.models.User;

import java.util.List;

public class AdapterTicketList extends BaseAdapterList<Ticket> {

	private Context context;
	private List<Ticket> ticketsList;
	private ListView listView;
	/**
	 * True only when the caller passed a lastPositionSelected value; it turns on highlighting of
	 * that row in getView.
	 */
	private final Boolean showDetails;
	private int selectedColor;
	private SwipeDetectorCallback swipeDetectorCallback;
	/**
	 * The row whose buttons are currently revealed, or null. All SwipeDetector instances share it,
	 * so opening one row can close the previously opened one.
	 */
	private AdapterTicketList.ViewHolderTicket swipedTicket;
	private LayoutInflater mInflater;
	/**
	 * When false (the default), pressing a row tints it gray, and releasing or resetting it
	 * restores the color saved in the holder.
	 */
	boolean isTabletLandscape;

	/**
	 * The varargs argument is optional and only its first value is used: with no value,
	 * showDetails is false and the selection is 0; passing 3 makes showDetails true and selects
	 * row 3.
	 */
	public AdapterTicketList(Context context, List<Ticket> results, ListView listView, int... lastPositionSelected) {
		super(context, R.layout.ticket, results);

		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.ticketsList = results;
		this.listView = listView;

		this.showDetails = lastPositionSelected.length == 0?false:true;
		selectedColor = context.getResources().getColor(R.color.colorCombineAppRowSelected);
		setLastPositionSelected(lastPositionSelected.length == 0?0:lastPositionSelected[0]);
		// With splitting disabled, the ListView does not send a second finger's touches to another
		// row while one row is being dragged.
		this.listView.setMotionEventSplittingEnabled(false);
	}
	
	/**
	 * getCount and getView both read ticketsList, so after this swap and notifyDataSetChanged the
	 * list redraws from newList.
	 */
	public void updateList(List<Ticket> newList) {
		this.ticketsList = newList;
		notifyDataSetChanged();
	}

	@Override
	public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
		AdapterTicketList.ViewHolderTicket holder;

		// Each row layout is inflated once and its views are cached in a holder stored as the tag;
		// recycled rows take the holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ticket, parent, false);

			holder = new AdapterTicketList.ViewHolderTicket();
			holder.date = (TextView) convertView.findViewById(R.id.ticketDate);
			holder.creator = (TextView) convertView.findViewById(R.id.ticketOwner);
			holder.summary = (TextView) convertView.findViewById(R.id.ticketSummary);
			holder.description = (TextView) convertView.findViewById(R.id.ticketDescription);
			holder.stateIcon = (ImageView) convertView.findViewById(R.id.ticketStateIcon);
			holder.buttonLayout = (LinearLayout) convertView.findViewById(R.id.ticketContextualButtons);
			holder.ticketWaitingResumeButton = (FrameLayout) convertView.findViewById(R.id.ticketContextualButtonTwo);
			holder.ticketWaitingResumeButtonText = (TextView) convertView.findViewById(R.id.ticketContextualButtonTwoText);
			holder.ticketCloseReopenButton = (FrameLayout) convertView.findViewById(R.id.ticketContextualButtonOne);
			holder.ticketCloseReopenButtonText = (TextView) convertView.findViewById(R.id.ticketContextualButtonOneText);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.ticketAllDetails);

			// The background of ticketAllDetails must be a plain ColorDrawable for this cast. Its
			// color is saved so later resets can undo the gray pressed tint and the selected tint.
			ColorDrawable viewColor = (ColorDrawable) holder.layout.getBackground();
			holder.initialLayoutBackgroundColor = viewColor.getColor();
			holder.highPriorityIndicator = convertView.findViewById(R.id.ticketHighPriorityIndicator);

			convertView.setTag(holder);
		}
		else
			holder = (AdapterTicketList.ViewHolderTicket) convertView.getTag();

		// Positions past the end of the list get no data binding, but they still receive a touch
		// listener below.
		if (position < ticketsList.size())
		{
			Ticket ticket = ticketsList.get(position);

			if (holder.ticketCloseReopenButton != null)
				updateTicketCloseReopenButton(holder, ticket);

			if (holder.ticketWaitingResumeButton != null)
				updateTicketWaitingResumeButton(holder, ticket);

			if (holder.highPriorityIndicator != null)
			{
				// Only priority 1 shows the high-priority marker; every other value hides it, so a
				// recycled row does not keep a stale marker.
				if (ticket.getPriority() == 1)
					holder.highPriorityIndicator.setVisibility(View.VISIBLE);
				else
					holder.highPriorityIndicator.setVisibility(View.GONE);
			}

			if(holder.stateIcon != null)
			{
				holder.stateIcon.setVisibility(View.VISIBLE);
				// The first matching state wins, in the order closed, waiting, expired. For
				// example, a ticket that is both closed and waiting shows the closed icon. Any
				// other ticket gets INVISIBLE rather than GONE, so the icon still takes up its
				// space.
				if(ticket.isClosed())
				{
					holder.stateIcon.setBackgroundResource(R.drawable.closed_ticket);
				}
				else
				if(ticket.isWaiting())
				{
					holder.stateIcon.setBackgroundResource(R.drawable.waiting_ticket);

				}
				else
				if(ticket.isExpired())
				{
					holder.stateIcon.setBackgroundResource(R.drawable.expired_tickets);
				}else{
					holder.stateIcon.setVisibility(View.INVISIBLE);
				}
			}
			
			if (holder.date != null)
			{
				if (ticket.getUpdatedAt() != null)
				{
					// The format pattern comes from a string resource and is applied with
					// android's DateFormat. A null updatedAt clears the text so that a recycled
					// row does not show an old date.
					String dateFormat = context.getString(R.string.ticket_list_date_format_tablet);
					
					holder.date.setText(DateFormat.format(dateFormat, ticket.getUpdatedAt()));
				}
				else
					holder.date.setText("");
			}

			if (holder.creator != null && ticket.getCreator() != null)
				holder.creator.setText(ticket.getCreator().getDisplayFullName());
			else if (holder.creator != null)
				holder.creator.setText("");

			if (holder.summary != null && ticket.getSummary() != null)
			{
				// Both \n and \r are turned into <br/> before Html.fromHtml, because HTML parsing
				// would otherwise fold line breaks into spaces. Joining the result into a String
				// keeps only its plain text. For example, id "42" with summary "Printer" gives
				// "#42 - Printer".
				Spanned spanSummary = Html.fromHtml(ticket.getSummary().replace("\n", "<br/>").replace("\r", "<br/>"));
				holder.summary.setText("#" + ticket.getId() + " - " + spanSummary);
			}

			if (holder.description != null)
			{
				Spanned spanDescription = Html.fromHtml(ticket.getDescription(false).replace("\n", "<br/>").replace("\r", "<br/>"));
				holder.description.setText(spanDescription);
			}
			
			if (holder.layout != null)
			{
				//set background back to normal
				holder.layout.setBackgroundColor(holder.initialLayoutBackgroundColor);
				holder.layout.setX(0);
				swipedTicket = null;
			}
			
			// Only when showDetails is true does the row at getLastPositionSelected get
			// selectedColor; a value of -1 means no row is highlighted.
			if (showDetails)
			{
				//set the background color of the selected element
				if (getLastPositionSelected() != -1 && getLastPositionSelected() == position)
					holder.layout.setBackgroundColor(selectedColor);
				else
					holder.layout.setBackgroundColor(holder.initialLayoutBackgroundColor);
			}
		}

		// A new SwipeDetector is attached on every bind, so its position always matches the ticket
		// now shown and its gesture state starts empty.
		convertView.setOnTouchListener(new SwipeDetector(holder, position));

		return convertView;
	}
	
	/**
	 * The text view is disarmed and made visible first, because a recycled row may have hidden it.
	 * It stays hidden for closed tickets or when Persistence.isServerPrevious74 is true; otherwise
	 * it reads "Resume" for a waiting ticket and "Wait" for any other.
	 */
	private void updateTicketWaitingResumeButton(ViewHolderTicket holder, Ticket ticket) {
		boolean previous74 = Persistence.isServerPrevious74(context);
		
		holder.ticketWaitingResumeButtonText.setClickable(false);
		holder.ticketWaitingResumeButtonText.setOnTouchListener(null);
		holder.ticketWaitingResumeButtonText.setVisibility(View.VISIBLE);
		
		if (ticket.isClosed() || previous74)
			holder.ticketWaitingResumeButtonText.setVisibility(View.GONE);
		else if (ticket.isWaiting())
			holder.ticketWaitingResumeButtonText.setText("Resume");
		else
			holder.ticketWaitingResumeButtonText.setText("Wait");
	}

	/**
	 * The button stays disarmed until lockOrSnapView wires it on a fully open row. Its label,
	 * "Reopen" for a closed ticket and "Close" otherwise, is later sent to the callback as the
	 * status.
	 */
	private void updateTicketCloseReopenButton(ViewHolderTicket holder, Ticket ticket)
	{
		holder.ticketCloseReopenButton.setClickable(false);
		holder.ticketCloseReopenButton.setOnTouchListener(null);

		if (ticket.isClosed())
			holder.ticketCloseReopenButtonText.setText("Reopen");
		else
			holder.ticketCloseReopenButtonText.setText("Close");
	}

	@Override
	public int getCount() {
		return ticketsList.size();
	}

	//Touch event handler of the ticketLayout
	private class SwipeDetector implements View.OnTouchListener
	{
		/**
		 * True while the row is partly revealed. swipe uses it to snap to either end only once per
		 * crossing, so setX and the haptic tap do not repeat on every move event.
		 */
		private boolean touchInRange;
		private int touchSlop;
		/**
		 * How far, as a positive number, the row was already shifted left when the finger went
		 * down. It lets a drag continue from an open row; for example, a row at x -120 gives 120.
		 */
		private int initialRightMargin;
		/**
		 * Captured on ACTION_DOWN; the row counts as fully open when its x equals minus this
		 * width.
		 */
		private int buttonLayoutWidth;
		private float downX;
		private float downY;
		private AdapterTicketList.ViewHolderTicket holder;
		private int position;
		private boolean motionIsSwipe;
		/**
		 * Set during moves when vertical speed is above the minimum fling speed and also above
		 * horizontal speed. It stops the release from being treated as a tap.
		 */
		private boolean isYFling;
		private VelocityTracker velocityTracker;
		private int minFlingVelocity;
		private int maxFlingVelocity;
		/**
		 * Duration in milliseconds of the slide back to x 0.
		 */
		private static final int ANIMATION_DURATION = 250;
		/**
		 * With 1000 units, VelocityTracker reports speeds in pixels per second, the same units as
		 * the scaled fling thresholds from ViewConfiguration.
		 */
		private static final int VELOCITY_UNITS = 1000;

		public SwipeDetector(AdapterTicketList.ViewHolderTicket holder, int position)
		{
			this.holder = holder;
			this.position = position;
		}

		public boolean onTouch(View v, MotionEvent event)
		{
			// Without a list or a callback, the row declines every touch, so the ListView handles
			// it as usual.
			if (listView == null  || swipeDetectorCallback == null)
				return false;

			switch (event.getActionMasked())
			{
				// The parent is kept from stealing the gesture until its direction is known.
				// Gesture state and thresholds are reset here, and returning true ensures this
				// listener receives the rest of the gesture.
				case MotionEvent.ACTION_DOWN:
				{	
					if (!isTabletLandscape) holder.layout.setBackgroundColor(context.getResources().getColor(R.color.cell_gray_background));

					listView.requestDisallowInterceptTouchEvent(true);
					isYFling = false;
					minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
					maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();

					if (velocityTracker == null) 
						velocityTracker = VelocityTracker.obtain();
					else
						velocityTracker.clear();
					velocityTracker.addMovement(event);
					downX = event.getX();
					downY = event.getY();
					touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
					buttonLayoutWidth = holder.buttonLayout.getWidth();
					// getX is negative when the row is shifted left, so negating it gives a
					// positive offset.
					initialRightMargin = -(int) holder.layout.getX();
					motionIsSwipe = false;
					touchInRange = false;
					return true;
				}
				// A finished swipe is settled by lockOrSnapView. A release that was neither a
				// swipe nor a vertical fling counts as a tap: if some row is open, the tap only
				// closes it; otherwise it is forwarded as an item click.
				case MotionEvent.ACTION_UP:
				{
					if (motionIsSwipe)
					{
						lockOrSnapView();
					}
					else if (!isYFling)
					{
						if (!isTabletLandscape) holder.layout.setBackgroundColor(holder.initialLayoutBackgroundColor);

						if (swipedTicket != null)
							resetSwipeTicket(true);
						else
						{	
							listView.performItemClick(v, position, listView.getAdapter().getItemId(position));
						}
					}			

					return true;
				}
				// Secondary fingers are ignored, which matches the disabled motion splitting on
				// the list.
				case MotionEvent.ACTION_POINTER_DOWN:
				{
					return false;
				}
				case MotionEvent.ACTION_POINTER_UP:
				{
					return false;
				}
				// Any other action settles the row the same way a swipe release does, but leaves
				// the event unconsumed.
				default:
				{
					lockOrSnapView();

					return false;
				}
				// A cancel, for example after the ListView takes over for scrolling, closes the
				// open row and settles this one. It then recycles the tracker, and the next
				// ACTION_DOWN obtains a new one.
				case MotionEvent.ACTION_CANCEL:
				{
					resetSwipeTicket(true);
					lockOrSnapView();

					if (velocityTracker != null)
					{
						velocityTracker.recycle();
						velocityTracker = null;
					}

					return false;
				}
				case MotionEvent.ACTION_MOVE:
				{

					// dX is positive when the finger moves left; for example, down at x 300 and
					// now at x 250 gives dX 50.
					float dX = downX - event.getX();
					velocityTracker.addMovement(event);

					// The direction is decided once per gesture. A vertical drag beyond slop, or a
					// vertical fling, closes any open row and lets the ListView intercept so it
					// scrolls. A horizontal drag beyond slop closes only a different open row and
					// locks in the swipe. For example, with slop 16, dX 20 and dY 5 make a swipe.
					if (!motionIsSwipe)
					{
						float dY = downY - event.getY();

						velocityTracker.computeCurrentVelocity(VELOCITY_UNITS, maxFlingVelocity);
						isYFling = Math.abs(velocityTracker.getYVelocity()) > minFlingVelocity && Math.abs(velocityTracker.getYVelocity()) > Math.abs(velocityTracker.getXVelocity());

						//when scroll is on Y axis deal with the scroll
						//we've detected a fling on Y axis
						if ((Math.abs(dY) > touchSlop && Math.abs(dY) > Math.abs(dX)) || isYFling)
						{	
							resetSwipeTicket(true);
							listView.requestDisallowInterceptTouchEvent(false);	
						}
						//the scroll is on the X axis
						else if (Math.abs(dX) > touchSlop)
						{
							resetSwipeTicket(false);
							listView.requestDisallowInterceptTouchEvent(true);
							motionIsSwipe = true;
						}
					}

					//if we have a swipe on X axis start the swipe behavior
					if (motionIsSwipe)
						swipe((int) dX);

					return true;
				}
			}
		}
		
		/**
		 * With true, any open row is closed. With false, an open row is closed only if it belongs
		 * to a different holder, so dragging an already open row does not snap it shut first.
		 */
		private void resetSwipeTicket(boolean ignoreCurrentHolder)
		{
			if (swipedTicket != null && (ignoreCurrentHolder || swipedTicket != this.holder))
			{
				resetLayout(swipedTicket);
				swipedTicket = null;
			}
		}

		/**
		 * Restores the saved color unless isTabletLandscape, disarms both buttons and animates the
		 * row back to x 0 over ANIMATION_DURATION.
		 */
		private void resetLayout(AdapterTicketList.ViewHolderTicket thisTicket)
		{
			if (!isTabletLandscape) thisTicket.layout.setBackgroundColor(thisTicket.initialLayoutBackgroundColor);
			thisTicket.ticketCloseReopenButton.setClickable(false);
			thisTicket.ticketCloseReopenButton.setOnTouchListener(null);
			thisTicket.ticketWaitingResumeButton.setClickable(false);
			thisTicket.ticketWaitingResumeButton.setOnTouchListener(null);
			thisTicket.layout.animate().x(0).setDuration(ANIMATION_DURATION);
		}

		/**
		 * The row locks open if it already sits exactly at -buttonLayoutWidth, or if this was a
		 * swipe that ends in a leftward fling. Locking closes any other open row, records this one
		 * and wires both buttons with the ticket id, the assignee id (null when there is no
		 * assignee) and each button's current label. Otherwise the row slides back and
		 * swipedTicket is cleared.
		 */
		private void lockOrSnapView()
		{			
			boolean revealButtons = false;

			if (holder.layout.getX() == -buttonLayoutWidth)
				revealButtons = true;
			else if (motionIsSwipe)
				revealButtons = isXFling();

			//lock the view;
			if (revealButtons)
			{
				if (swipedTicket != null)
					resetSwipeTicket(false);
				swipedTicket = holder;

				String ticketId = (ticketsList.get(position).getId());
				User assigneeActual = ticketsList.get(position).getAssignee();
				String assigneeId = null;
				if(assigneeActual != null)
					assigneeId = assigneeActual.getId();
				holder.ticketCloseReopenButton.setOnClickListener(getButtonListener(ticketId, assigneeId, holder.ticketCloseReopenButtonText.getText()));

				holder.ticketCloseReopenButton.setOnTouchListener(getTouchResetListener(holder, holder.ticketCloseReopenButton));

				holder.ticketWaitingResumeButton.setOnClickListener(getButtonListener(ticketId, assigneeId, holder.ticketWaitingResumeButtonText.getText()));
				holder.ticketWaitingResumeButton.setOnTouchListener(getTouchResetListener(holder, holder.ticketWaitingResumeButton));
			}
			else
			{
				resetLayout(holder);
				swipedTicket = null;
			}
		}

		/**
		 * Makes a button tell a tap from a drag: movement beyond touchSlop on either axis counts
		 * as a drag. A release without a drag calls performClick, which runs the click listener
		 * set in lockOrSnapView.
		 */
		private View.OnTouchListener getTouchResetListener(final AdapterTicketList.ViewHolderTicket thisTicket, final FrameLayout buttonLayout)
		{
			return new View.OnTouchListener()
			{
				float downX;
				float downY;
				boolean motionIsSwipe = false;

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getActionMasked())
					{
						case MotionEvent.ACTION_DOWN:
						{
							downX = event.getX();
							downY = event.getY();

							return true;
						}
						case MotionEvent.ACTION_MOVE:
						{
							if (!motionIsSwipe)
							{
								float dX = downX - event.getX();
								float dY = downY - event.getY();

								motionIsSwipe = Math.abs(dX) > touchSlop || Math.abs(dY) > touchSlop;
							}

							return true;
						}
						case MotionEvent.ACTION_UP:
						{
							if (!motionIsSwipe)
							{
								buttonLayout.performClick();
								//do not stop the touch event. Keep it going until it is consumed by the parent.
							}
						}
					}

					// Only ACTION_UP and actions not handled above reach this line, since down and
					// move return early. Returning false leaves the event unconsumed so the parent
					// still sees it.
					resetLayout(thisTicket);
					return false;
				}
			};
		}

		/**
		 * The label captured when the row locked open is passed to the callback as the status,
		 * together with the row's position, the current list and the last selected position. The
		 * row is then slid closed.
		 */
		private View.OnClickListener getButtonListener(final String id, final String ownerId, final CharSequence closeReopenButtonText)
		{
			return new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					String status = (String) closeReopenButtonText;
					swipeDetectorCallback.handleTicketStatusChange(id, ownerId ,status, position, ticketsList, getLastPositionSelected());
					resetLayout(holder);
				}
			};
		}

		/**
		 * Leftward motion gives a negative X velocity, so it is negated before the check. For
		 * example, -2000 px/s becomes 2000; if that is above the minimum fling speed, the row
		 * animates to fully open and the method returns true.
		 */
		private boolean isXFling()
		{
			velocityTracker.computeCurrentVelocity(VELOCITY_UNITS, maxFlingVelocity);

			if (-(int)velocityTracker.getXVelocity() > minFlingVelocity)
			{
				//complete the fling
				holder.layout.animate().x(-buttonLayoutWidth).setDuration(minFlingVelocity);
				return true;
			}

			return false;
		}

		/**
		 * The target offset is the starting offset plus the drag. Assume the buttons are 200 px
		 * wide. A total of 80 sets x to -80 and marks the row in range. A total of 250 snaps it
		 * once to -200 with a haptic tap, and further moves past 200 change nothing. A total of 0
		 * or less snaps it once to x 0.
		 */
		private void swipe(int rightMargin)
		{
			rightMargin = initialRightMargin + rightMargin;

			//the view should be showing the buttons
			if (rightMargin > buttonLayoutWidth)
			{
				//only set the margin to the max if it has not been set to max earlier in the swipe
				if (touchInRange)
				{	
					holder.layout.setX(-buttonLayoutWidth);

					listView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

					touchInRange = false;
				}
			}
			//the buttons are partially revealed
			else if (rightMargin > 0)
			{
				holder.layout.setX(-rightMargin);
				touchInRange = true;
			}
			//the buttons should be hidden and this should be the first time
			else if (touchInRange)
			{
				holder.layout.setX(0);
				touchInRange = false;
			}
		}
	}

	/**
	 * Until a callback is set, SwipeDetector.onTouch returns false and no swiping or tap handling
	 * happens.
	 */
	public void setSwipeDetectorCallback(SwipeDetectorCallback swipeDetectorCallback)
	{
		this.swipeDetectorCallback = swipeDetectorCallback;
	}

	/**
	 * The status is the button label shown when the row locked open ("Close", "Reopen", "Wait" or
	 * "Resume"), and previousSelectedPosition comes from getLastPositionSelected.
	 */
	public interface SwipeDetectorCallback
	{	
		void handleTicketStatusChange(String ticketId, String ownerId, String status, int position, List<Ticket> ticketsList2, int previousSelectedPosition);
	}

	/**
	 * Holds the cached views of one row and travels as the row's tag. Its identity is what
	 * resetSwipeTicket compares against swipedTicket.
	 */
	static class ViewHolderTicket 
	{
		public LinearLayout layout;
		public TextView date;
		public TextView creator;
		public TextView summary;
		public TextView description;
		public ImageView stateIcon;
		public TextView ticketCloseReopenButtonText;
		public FrameLayout ticketCloseReopenButton;
		public TextView ticketWaitingResumeButtonText;
		public FrameLayout ticketWaitingResumeButton;
		public LinearLayout buttonLayout;
		public int initialLayoutBackgroundColor;
		public View highPriorityIndicator;
	}
}
