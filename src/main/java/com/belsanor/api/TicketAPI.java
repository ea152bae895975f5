/*
 * Creates or updates a ticket on the server and reports the outcome through the owning
 * TicketEditableActivity. fetch collects the form values into one Networking instance and starts
 * ticketsThread, which posts them to the create or update endpoint depending on whether a ticket
 * was passed to the constructor. The thread stores the parsed reply in response and signals
 * handler. The handler's code runs on the thread that built this object; it shows success or error
 * dialogs and sets the activity result. clearTicketsCache empties the four ticket lists and their
 * totals in the shared Cache.
 */
package com.belsanor.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.belsanor.TicketEditableActivity;
import com.belsanor.common.Cache;
import com.belsanor.common.ExceptionHandler;
import com.belsanor.common.BelsanorException;
import com.belsanor.models.Device;
import com.belsanor.models.Ticket;
import com.belsanor.utilities.JSONUtilities;
import com.belsanor.utilities.Networking;
import com.belsanor.utilities.Persistance;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketAPI {

	/**
	 * Parsed server reply, written by ticketsThread before it signals handler, and read by handler
	 * for the new id or the error text.
	 */
	private JSONObject response = null;
	private Activity contextActivity = null;
	private Ticket ticket = null;
	private Device device = null;
	/**
	 * Holds the raw server body when the reply lacks the success marker; it is used as the error
	 * text when response has no error field.
	 */
	private String error_message = null;
	public static final String SUCCESS_RESPONSE = "success";

	public static final String URL_NEW_TICKET = "tickets/create.json";
	public static final String URL_EDIT_TICKET = "tickets/update.json";
	private Networking netUtil = null;

	/**
	 * A null tkt means a new ticket will be created; a non-null one means its id is sent and the
	 * update endpoint is used. handler casts ctx to TicketEditableActivity, so ctx must be of that
	 * type.
	 */
	public TicketAPI(Activity ctx, Ticket tkt, Device dev) {
		this.contextActivity = ctx;
		this.ticket = tkt;
		this.device = dev;
		this.error_message = "";
		netUtil = new Networking(contextActivity);

	}

	/**
	 * The argument carries the form values, while the ticket field only decides between create and
	 * update. This method starts ticketsThread, so it can run once per instance; a second call
	 * throws IllegalThreadStateException.
	 */
	public void fetch(Ticket ticket) {
		if (netUtil == null) {
			netUtil = new Networking(contextActivity);
		}

		if (this.device != null) {
			netUtil.addParam("ticket[ticketable_type]", "Device");
			netUtil.addParam("ticket[ticketable_id]", this.device.getId());
		}

		// New tickets send the submitter's contact, and updates send the existing ticket id
		// instead.
		if (this.ticket == null) {
			netUtil.addParam("ticket[submitted_by_email]",
					ticket.getTicketContact());
		} else {
			netUtil.addParam("id", this.ticket.getTicketId());
		}
		netUtil.addParam("ticket[summary]", ticket.getTicketSummary());
		netUtil.addParam("ticket[priority]",
				String.valueOf(ticket.getTicketPriority()));
		netUtil.addParam("ticket[description]", ticket.getTicketDescription());
		// Non-local sites are mapped to a stored site id. A result of -1 means no match, and the
		// site_id parameter is then left out.
		if (!ticket.getSiteName().equalsIgnoreCase("Local")) {
			Persistance p = new Persistance(contextActivity);
			int siteId = p.getSiteID(ticket.getSiteName());
			if (siteId != -1) {
				netUtil.addParam("ticket[site_id]", String.valueOf(siteId));
			}
		}

		Date date = ticket.getTicketDueDate();
		String param = "";
		if (date != null) {
			// The due date is sent as a two-digit month, day and year separated by slashes, in the
			// device's default time zone.
			SimpleDateFormat format = new SimpleDateFormat("MM/dd/yy");
			param = format.format(date);
			netUtil.addParam("ticket[due_date]", param);
		}
		ticketsThread.start();
	}

	/**
	 * Built with the no-argument constructor, so it is tied to the Looper of the thread that
	 * constructs TicketAPI, and that thread must have one.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String msgTitle = "";
			String msgBody = "";
			String ticket_id = "";
			switch (msg.what) {
			case 1:
				try {
					// On create, the success field holds the new ticket id; if it is missing,
					// ticket_id stays empty and the message shows a blank id.
					ticket_id = response.getString(SUCCESS_RESPONSE);
				} catch (JSONException exception) {
					
				}						
				if (ticket == null) {
					msgBody = "Ticket " + ticket_id + " created successfully";					
				} else {
					msgBody = "Ticket " + ticket.getTicketId() + " updated successfully";					
				}
				((TicketEditableActivity) contextActivity).removeLoadingIcon();
				((TicketEditableActivity) contextActivity).showAlertMessageAndFinishOnExit("Success", msgBody);
				
				contextActivity.setResult(1);
				break;
			// The error text prefers the server's error field and falls back to the raw body saved
			// in error_message when there is no parsed response or no such field.
			case -1:
				contextActivity.setResult(0);
				String errorMessage = "";				
				try {
					if(response != null)
						errorMessage = response.getString("error");
					else
						errorMessage = error_message;
				} catch (JSONException e) {
					errorMessage = error_message;
				}

				if (ticket == null) {
					msgBody = "Failed to create Ticket: " + errorMessage;					
				} else {
					msgBody = "Failed to update Ticket " + ticket.getTicketId() + ".\n"+ errorMessage;					
				}
				((TicketEditableActivity) contextActivity).showAlertMessage("Error", msgBody);
				((TicketEditableActivity) contextActivity).removeLoadingIcon();
				((TicketEditableActivity) contextActivity).enableDone();
				break;
			default:
			}
		}
	};

	Thread ticketsThread = new Thread() {
		public void run() {
			try {
				String data = "";
				if (ticket != null) {
					data = netUtil.postDataToURL(URL_EDIT_TICKET);					
				} else {
					data = netUtil.postDataToURL(URL_NEW_TICKET);					
				}

				Message msg = new Message();
				// Any body containing the substring success counts as success. Anything else is
				// saved as error text and thrown, so ExceptionHandler reports it through the same
				// handler.
				if (data.contains(SUCCESS_RESPONSE)) {					
					response = JSONUtilities.isJSONObject(data);
					msg.what = 1;
					handler.sendMessage(msg);
					interrupt();
				} else {
					error_message = data;
					throw new BelsanorException(error_message);
				}
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex, contextActivity, handler);
			}
		}
	};

	public void setError_message(String error_message) {
		this.error_message = error_message;
	}

	public String getError_message() {
		return error_message;
	}

	/**
	 * Sets the four ticket lists in the shared Cache to new empty lists and their totals to zero.
	 */
	public void clearTicketsCache() {
		Cache.getInstance().setOpenTickets(new ArrayList<Ticket>());
		Cache.getInstance().setMineTickets(new ArrayList<Ticket>());
		Cache.getInstance().setRecentTickets(new ArrayList<Ticket>());
		Cache.getInstance().setDeviceTickets(new ArrayList<Ticket>());
		Cache.getInstance().setsTotalOpen(0);
		Cache.getInstance().setsTotalMine(0);
		Cache.getInstance().setsTotalRecent(0);
		Cache.getInstance().setsTotalDevice(0);
	}
}
