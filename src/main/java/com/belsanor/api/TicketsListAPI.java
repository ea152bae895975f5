/*
 * Loads tickets a page at a time for one of four filters (mode 0 recent, 1 mine, 2 open, 3 device)
 * into the shared Cache singleton. The no-argument getTickets picks the mode's cached list, cached
 * server total and URL. The three-argument getTickets then uses ListHelper to decide whether
 * another page may be fetched, requests it, converts it with setRows and merges it in. Each
 * outcome is recorded as an OperationStatus that getTickets() switches on. Only SUCCESS writes the
 * merged list and the new total back to Cache. The handler receives what 1 on success and -1 on
 * sync-required or can't-fetch; ticketsThread runs the whole sequence off the UI thread.
 */
package com.belsanor.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.belsanor.Tickets;
import com.belsanor.common.Cache;
import com.belsanor.common.ExceptionHandler;
import com.belsanor.common.BelsanorException;
import com.belsanor.models.Ticket;
import com.belsanor.utilities.JSONUtilities;
import com.belsanor.utilities.ListHelper;
import com.belsanor.utilities.Networking;
import com.belsanor.utilities.TicketChecker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketsListAPI {
	
	private Activity contextActivity = null;
	private Handler handler = null;
	private int mode = -1;
	/**
	 * ticketsInServer holds the server's total entry count for the mode; sizePerPage is the page
	 * size sent to the server, set to 25 by the constructor.
	 */
	private int ticketsInServer = -1, sizePerPage=-1;
	private String PARAMS_PAGINATION = null;
	public static enum OperationStatus {SUCCESS,ERROR,SYNC_REQUIRED,CANT_FETCH}
	/**
	 * Set on every path of the three-argument getTickets, so it reflects only the most recent
	 * fetch.
	 */
	private OperationStatus status;
	
	public Thread ticketsThread = new Thread(){
		public void run(){
			try{
				TicketsListAPI.this.getTickets();
				this.interrupt();
			}catch(Exception e){
				ExceptionHandler.handleException(e, TicketsListAPI.this.contextActivity, TicketsListAPI.this.handler);
			}
		}
	};
	
	/*
	 * Tickets List Filter
	 * Mode => [0]Recent,[1]Mine,[2]Open,[3]Device
	 */
	public TicketsListAPI(Activity contextActivity,Handler h,int mode){
		this.contextActivity = contextActivity;
		this.mode = mode;
		this.handler = h;
		this.ticketsInServer = 0;
		this.setSizePerPage(25);
		this.PARAMS_PAGINATION = "";
	}

	/**
	 * Returns the cached list for the current mode, or null for a mode outside 0 to 3.
	 */
	public ArrayList<Ticket> getTicketsFromCache(){
		ArrayList<Ticket> localTickets = null;
		switch(this.mode){
		case 0:
			localTickets = Cache.getInstance().getRecentTickets();
			break;
		case 1:
			localTickets = Cache.getInstance().getMineTickets();
			break;
		case 2:
			localTickets = Cache.getInstance().getOpenTickets();
			break;
		case 3:
			localTickets = Cache.getInstance().getDeviceTickets();
			break;
		}
		return localTickets;		
	}
	
	/**
	 * True only when the mode's cached list exists and holds no tickets.
	 */
	public Boolean isTicketListEmpty(){
		ArrayList<Ticket> localTickets = null;
		Boolean isEmpty = false;
		switch(this.mode){
		case 0:
			localTickets = Cache.getInstance().getRecentTickets();
			break;
		case 1:
			localTickets = Cache.getInstance().getMineTickets();
			break;
		case 2:
			localTickets = Cache.getInstance().getOpenTickets();
			break;
		case 3:
			localTickets = Cache.getInstance().getDeviceTickets();
			break;
		}
		if(localTickets.size() == 0)
			isEmpty = true;
		return isEmpty;
	}
	
	public void getTickets(){
		Message message = new Message();
		ArrayList<Ticket> newTickets = null;
		/*
		 * Get the tickets (Depending Operation Mode)
		 */
		switch(this.mode){
		case 0: //Recent
			ticketsInServer = Cache.getInstance().getsTotalRecent();
			newTickets = this.getTickets(Cache.getInstance().getRecentTickets(), ticketsInServer, "api/tickets.json?");
			break;
		case 1: //Mine
			ticketsInServer = Cache.getInstance().getsTotalMine();
			newTickets = this.getTickets(Cache.getInstance().getMineTickets(), ticketsInServer, "api/tickets.json?filter=open_and_assigned_to_current_user");
			break;
		case 2: //Open
			ticketsInServer = Cache.getInstance().getsTotalOpen();
			newTickets = this.getTickets(Cache.getInstance().getOpenTickets(), ticketsInServer, "api/tickets.json?filter=open");
			break;
		case 3: //Device
			ticketsInServer = Cache.getInstance().getsTotalDevice();
			// Device mode requires contextActivity to be a Tickets activity, because the device id
			// is read from it to build the URL.
			newTickets = this.getTickets(Cache.getInstance().getDeviceTickets(),ticketsInServer, String.format("api/devices/%s.json?method=tickets",((Tickets)(this.contextActivity)).device.getId()));
			break;
		}
		/*
		 * Check the operation status
		 */
		switch(this.getOperationStatus()){
		case SYNC_REQUIRED: 
			message.what = -1;
			break;
		case SUCCESS:
			message.what = 1;
			// ticketsInServer here already holds the total the server reported for this page,
			// which the three-argument getTickets assigned on success.
			updateCacheData(mode, newTickets, ticketsInServer);
			break;
		case CANT_FETCH:
			message.what = -1;
			break;
		}
		/*
		 * Send the message to the handler
		 */
		this.handler.sendMessage(message);
	}
	
	private void updateCacheData(int mode, ArrayList<Ticket> newTickets, int ticketsInServer){
		/*
		 * Update the Cache
		 */
		switch(mode){
		case 0:
			Cache.getInstance().setRecentTickets(newTickets);
			Cache.getInstance().setsTotalRecent(ticketsInServer);
			break;
		case 1:
			Cache.getInstance().setMineTickets(newTickets);
			Cache.getInstance().setsTotalMine(ticketsInServer);
			break;
		case 2:
			Cache.getInstance().setOpenTickets(newTickets);
			Cache.getInstance().setsTotalOpen(ticketsInServer);
			break;
		case 3:
			Cache.getInstance().setDeviceTickets(newTickets);
			Cache.getInstance().setsTotalDevice(ticketsInServer);
			break;
		}
	}
	
	/**
	 * Returns the merged and sorted list on SUCCESS and the unchanged cached list on CANT_FETCH.
	 * It returns null on SYNC_REQUIRED or ERROR.
	 */
	public ArrayList<Ticket> getTickets(ArrayList<Ticket> localTickets, int sTotal, String ticketsURL){
		String dataReceived;
		JSONArray data = null;
		ArrayList<Ticket> tickets = null;
		/*
		 * Create a new instance of ListHelper
		 */
		ListHelper<Ticket> listHelper = new ListHelper<Ticket>(localTickets, this.sizePerPage);
		Networking netUtil = new Networking(this.contextActivity);
		/*
		 * Check if we need to fetch data
		 */
		if(listHelper.canFetch(sTotal)){
			int currentPage = listHelper.getNextPage();
			try{
				/*
				 * Get the JSON Data from the server
				 */
				PARAMS_PAGINATION = "&per_page="+String.valueOf(this.sizePerPage)+"&page=";
				dataReceived = netUtil.getDataFromURL( ticketsURL+PARAMS_PAGINATION+currentPage);
				// The total is read from the Networking object after the request, so it is the
				// count reported with this page.
				int currentTotal = netUtil.getTOTAL_ENTRIES();
				data = JSONUtilities.isJSONArray(dataReceived);
				if(data == null) throw new BelsanorException("Server's response couldn't being parsed.\nPlease contact support if this error keeps ocurring");
				/*
				 * Add next page
				 */
				ArrayList<Ticket> nextPage = setRows(data);
				listHelper.addNextPage(nextPage, new TicketChecker());
				/*
				 * Check if we need to save the data
				 */
				if(!listHelper.isSyncRequired(sTotal,currentTotal)){
					/*
					 * Save data
					 */
					this.setOperationStatus(OperationStatus.SUCCESS);
					ticketsInServer = currentTotal;
					tickets = listHelper.getList();
					/*
					 * Sort the array
					 */
					Collections.sort(tickets, new TicketUpdateComparable());
				}else{
					/*
					 * Error - The Operation sTotal no longer valid (sync)
					 */
					this.setOperationStatus(OperationStatus.SYNC_REQUIRED);
				}
			}
			catch(Exception e){
				/*
				 * Error (Server)
				 */
				this.setOperationStatus(OperationStatus.ERROR);
				ExceptionHandler.handleException(e, this.contextActivity, this.handler);
			}
		}else{
			/*
			 * Can't fetch
			 */
			this.setOperationStatus(OperationStatus.CANT_FETCH);
			tickets = localTickets;
		}
		return tickets;
	}
	
	public void clearTicketsCacheByMode(){
		/*
		 * Update Cache Data
		 */
		switch(this.mode){
		case 0:
			Cache.getInstance().setRecentTickets(null);
			Cache.getInstance().setsTotalRecent(0);
			break;
		case 1:
			Cache.getInstance().setMineTickets(null);
			Cache.getInstance().setsTotalMine(0);
			break;
		case 2:
			Cache.getInstance().setOpenTickets(null);
			Cache.getInstance().setsTotalOpen(0);
			break;
		case 3:
			Cache.getInstance().setDeviceTickets(new ArrayList<Ticket>());
			Cache.getInstance().setsTotalDevice(0);
			break;
		}
	}
	
	public void clearTicketsCache(){
		/*
		 * Update Cache Data
		 */
		Cache.getInstance().setRecentTickets(null);
		Cache.getInstance().setsTotalRecent(0);
		Cache.getInstance().setMineTickets(null);
		Cache.getInstance().setsTotalMine(0);
		Cache.getInstance().setOpenTickets(null);
		Cache.getInstance().setsTotalOpen(0);
		Cache.getInstance().setDeviceTickets(new ArrayList<Ticket>());
		Cache.getInstance().setsTotalDevice(0);
	}
	
	private void setOperationStatus(OperationStatus status){
		this.status = status;
	}
	
	public OperationStatus getOperationStatus(){
		return this.status;
	}
	
	/**
	 * Builds a new list for each call. Elements that are not objects are skipped, and a missing
	 * field falls back to "" or a null date so that every readable element still yields a ticket.
	 */
	public ArrayList<Ticket> setRows(JSONArray list){
		ArrayList<Ticket> tickets_list = new ArrayList<Ticket>();
		tickets_list.clear();
		for(int i = 0; i < list.length(); i++){
			JSONObject ob = null;
			Ticket ticket = new Ticket();
			/*
			 * Get the JSONObject (Detect if not valid)
			 */
			try{
				ob = list.getJSONObject(i);
			}catch(JSONException e){
				continue;
			}
			/*
			 * Updated At
			 */
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z");
			/*
			 * Get the ticket date
			 */
			try{
				Date date = sdf.parse(ob.getString("updated_at"));		
				ticket.setTicketDate(date);
			}catch(ParseException e){
				ticket.setTicketDate(null);
			}catch(JSONException e1){
				ticket.setTicketDate(null);
			}
			/*
			 * Creator's Name (also known as Owner)
			 */
			try{
				JSONObject c = ob.getJSONObject("creator");
				String ticketOwner = (!c.getString("first_name").equals("null") && !c.getString("last_name").equals("null"))?c.getString("first_name")+" "+c.getString("last_name"):c.getString("email");
				ticket.setTicketOwner(ticketOwner);
			}catch(JSONException e){
				ticket.setTicketOwner("");
			}
			/*
			 * Ticket Status
			 */
			try{
				String ticketStatus = ob.getString("status");
				// Any status other than "closed", ignoring case, marks the ticket open.
				ticket.setTicketClosed(ticketStatus.equalsIgnoreCase("closed"));
			}catch(JSONException e){
				ticket.setTicketOwner("");
			}
			/*
			 * Assignee's Name
			 */
			try{
				JSONObject a = ob.getJSONObject("assignee");
				String assignee = (!a.getString("first_name").equals("null") && !a.getString("last_name").equals("null"))?a.getString("first_name")+" "+a.getString("last_name"):a.getString("email");
				ticket.setTicketAsignee(assignee);
			}catch(JSONException e){
				ticket.setTicketAsignee("");
			}
			/*
			 * Ticket Summary
			 */
			try{
				String summary = ob.getString("summary");
				ticket.setTicketSummary(summary);
			}catch(JSONException e){
				ticket.setTicketSummary("");
			}
			/*
			 * Ticket Priority
			 */
			try{
				int priority = ob.getInt("priority");
				ticket.setTicketPriority(priority);
			}catch(JSONException e){
				ticket.setTicketDescription("");
			}
			/*
			 * Ticket Description
			 */
			try{
				String description = ob.getString("description");
				// A JSON null description arrives as the text "null" and is stored as "".
				if(description.equalsIgnoreCase("null"))description = "";
				ticket.setTicketDescription(description);
			}catch(JSONException e){
				ticket.setTicketDescription("");
			}
			/*
			 * Ticket expired
			 */
			Date today = new Date();
			// Midnight at the start of tomorrow, local time. The deprecated Date constructor is
			// lenient, so the day after the last of a month rolls into the next month.
			Date tomorrow = new Date(today.getYear(),today.getMonth(),today.getDate()+1);
			try{
				// The same formatter is switched to a date-only pattern, so this must come after
				// the updated_at parse above.
				sdf.applyPattern("yyyy/MM/dd"); //due_date is a String in this format: YYYY/MM/DD
				String due_date = ob.getString("due_date");
				//Now we have to parse the String date format: YYYY/MM/DD
				Date dueDate = sdf.parse(due_date);
				ticket.setTicketDueDate(dueDate);
				// A due date of today or earlier falls before tomorrow's midnight and marks the
				// ticket expired. A later date leaves the expired flag at the Ticket default.
				if(tomorrow.after(dueDate))
					ticket.setTicketExpired(true);
			}catch(ParseException e){
				ticket.setTicketExpired(false);
			}catch(JSONException e1){
				ticket.setTicketExpired(false);
			}			
			/*
			 * Ticket ID
			 */
			try{
				// The id is kept as a string, so a numeric id is stored in its text form.
				String ticket_id = ob.getString("id");
				ticket.setTicketId(ticket_id);
			}catch(JSONException e){
				ticket.setTicketId("");
			}
			/*
			 * Add the ticket into the ticket list
			 */
			tickets_list.add(ticket);
		}
		return tickets_list;
	}

	public void setSizePerPage(int sizePerPage) {
		this.sizePerPage = sizePerPage;
	}

	public int getSizePerPage() {
		return sizePerPage;
	}
	

}
