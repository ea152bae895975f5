/*
 * Fetches one ticket's detail JSON on a background thread and fills a Ticket from it. It then
 * turns the ticket's comments array into Comment objects sorted on updated_at. The caller builds
 * the object with an activity, a handler and a ticket id, starts ticketsThread, and reads
 * getTicket or getError_message after the handler gets what 2 (comments present) or what 3 (no
 * comments array). A missing or unreadable single field leaves that field unset. A failed request
 * or a failed top-level parse goes to ExceptionHandler instead, and the thread returns before
 * sending what 2 or 3.
 */
package com.belsanor.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.belsanor.common.ExceptionHandler;
import com.belsanor.models.Comment;
import com.belsanor.models.Ticket;
import com.belsanor.utilities.JSONUtilities;
import com.belsanor.utilities.Networking;
import com.belsanor.utilities.Persistance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TicketsDetailsAPI {
	
	private ArrayList<Comment> commentList = null;
	private Ticket ticket = null;
	private Activity contextActivity = null;
	private Handler handler = null;
	private String ticketId = null;
	private String error_message = null;
	public Thread ticketsThread = new Thread(){
		public void run(){
			String dataReceived;
			JSONArray comments = null;
			JSONObject jsonO = null;
			Networking netUtil = new Networking(TicketsDetailsAPI.this.contextActivity);
			try{
				dataReceived = netUtil.getDataFromURL( String.format("api/tickets/%s.json",TicketsDetailsAPI.this.ticketId));
				jsonO = JSONUtilities.isJSONObject(dataReceived);
				// This replaces the empty Ticket made in the constructor, so getTicket only shows
				// fetched data once the thread has reached this line.
				TicketsDetailsAPI.this.ticket = new Ticket();
				TicketsDetailsAPI.this.ticket.setTicketId(ticketId);
				try{
					// If jsonO is null, the NullPointerException here is not a JSONException, so
					// only the outer catch handles it. A JSON null site_id is JSONObject.NULL,
					// whose equals(null) is true, so it maps to "Local" just as site id 0 does.
					// Any other id is looked up in local persistence.
					if(jsonO.get("site_id").equals(null)){
						TicketsDetailsAPI.this.ticket.setRemoteSiteName("Local");
					}else{
						int siteId = Integer.parseInt(jsonO.getString("site_id"));
						if(siteId == 0)TicketsDetailsAPI.this.ticket.setRemoteSiteName("Local");
						else{
							Persistance util = new Persistance(TicketsDetailsAPI.this.contextActivity);
							TicketsDetailsAPI.this.ticket.setRemoteSiteName(util.getSiteName(siteId));
						}
					}
				}catch(JSONException e){}
				try{
					JSONObject obj = jsonO.getJSONObject("assignee");
					// Both name parts must differ from the literal "null", which is what getString
					// returns for a JSON null. For example, first "Ana" with a null last name
					// yields the email. The same rule is used for creator and comment authors.
					String ticketAsignee = (!obj.getString("first_name").equals("null") && !obj.getString("last_name").equals("null"))?obj.getString("first_name")+" "+obj.getString("last_name"):obj.getString("email");
					TicketsDetailsAPI.this.ticket.setTicketAsignee(ticketAsignee);
				}catch(JSONException e){}
				try{
					JSONObject obj = jsonO.getJSONObject("creator");
					String ticketOwner = (!obj.getString("first_name").equals("null") && !obj.getString("last_name").equals("null"))?obj.getString("first_name")+" "+obj.getString("last_name"):obj.getString("email");
					TicketsDetailsAPI.this.ticket.setTicketOwner(ticketOwner);
				}catch(JSONException e){}
				try{
					String description = jsonO.getString("description");
					TicketsDetailsAPI.this.ticket.setTicketDescription(description);
				}catch(JSONException e){}
				try{
					String summary = jsonO.getString("summary");
					TicketsDetailsAPI.this.ticket.setTicketSummary(summary);
				}catch(JSONException e){}
				try{
					// A non-numeric priority throws NumberFormatException, which is caught here
					// and leaves the ticket priority unset.
					int priority = Integer.parseInt(jsonO.getString("priority"));
					TicketsDetailsAPI.this.ticket.setTicketPriority(priority);
				}catch(JSONException e){}
				catch(NumberFormatException e){}
			}catch (Exception e) {
				ExceptionHandler.handleException(e, TicketsDetailsAPI.this.contextActivity, TicketsDetailsAPI.this.handler);
				return;
			}
			try{
				// A missing comments key leaves comments null, which sends the what 3 branch below
				// even though the ticket fields were parsed.
				try{ comments = jsonO.getJSONArray("comments"); }catch(JSONException e){ }
				Message message = new Message();
				if(comments != null){
					/*
					 * Sort the array
					 */
					comments = JSONUtilities.selectionSort(comments, "updated_at", false);
					TicketsDetailsAPI.this.setRows(comments);
					TicketsDetailsAPI.this.ticket.setComments(TicketsDetailsAPI.this.commentList);
					message.what = 2;
				}				
				else{
					// The whole raw response text becomes the error message that the handler side
					// can read through getError_message.
					TicketsDetailsAPI.this.error_message = dataReceived;
					message.what = 3;
				}
				TicketsDetailsAPI.this.handler.sendMessage(message);
				this.interrupt();
			}catch(Exception e){
				ExceptionHandler.handleException(e, TicketsDetailsAPI.this.contextActivity, TicketsDetailsAPI.this.handler);
			}
		}
	};
	
	public TicketsDetailsAPI(Activity contextActivity,Handler h, String id){
		this.contextActivity = contextActivity;
		this.ticketId = id;
		this.handler = h;
		/*
		 * Create and allocate memory for this structures
		 */
		commentList = new ArrayList<Comment>();
		ticket = new Ticket();
		error_message = "";
	}

	public Ticket getTicket() {
		return ticket;
	}

	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
	}
	
	public ArrayList<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<Comment> commentList) {
		this.commentList = commentList;
	}

	public String getError_message() {
		return error_message;
	}

	public void setError_message(String error_message) {
		this.error_message = error_message;
	}
	
	/**
	 * Reuses commentList, clearing it first or recreating it if it was set to null. Each array
	 * element is then appended in order; an element that is not an object is reported and skipped.
	 */
	private void setRows(JSONArray list){
		if(commentList != null)
			commentList.clear();
		else{
			commentList = new ArrayList<Comment>();
		}
		for(int i = 0; i < list.length(); i++){
			Comment commentTemp = new Comment();
			/*
			 * Try to get the JSONObject
			 */
			JSONObject c = null;
			try{
				c = list.getJSONObject(i);
			}catch(JSONException e){
				ExceptionHandler.handleException(e, this.contextActivity, this.handler);
				continue;
			}
			/*
			 * Try to get each one of the comment fields
			 */
			try{
				int id = Integer.parseInt(c.getString("id"));
				commentTemp.setCommentId(id);
			}catch(NumberFormatException e){
				ExceptionHandler.handleException(e, this.contextActivity, this.handler);
				// A missing or non-numeric id is reported and stored as -1 so the comment is still
				// kept.
				commentTemp.setCommentId(-1);
			}catch(JSONException e1){
				ExceptionHandler.handleException(e1, this.contextActivity, this.handler);
				commentTemp.setCommentId(-1);
			}
			Boolean is_public = false;
			Boolean is_purchase = false;
			try{
				// Boolean.parseBoolean gives true only for "true", ignoring case, and never
				// throws. So any other text, including "null", gives false, and only a missing key
				// reaches a catch.
				is_public = Boolean.parseBoolean(c.getString("is_public"));
			}catch(NumberFormatException e){
				ExceptionHandler.handleException(e, this.contextActivity, this.handler);
				is_public = false;
			}catch(JSONException e1){
				ExceptionHandler.handleException(e1, this.contextActivity, this.handler);
				is_public = false;
			}
			try{
				is_purchase = Boolean.parseBoolean(c.getString("is_purchase"));
			}catch(NumberFormatException e){
				ExceptionHandler.handleException(e, this.contextActivity, this.handler);
				is_purchase = false;
			}catch(JSONException e1){
				ExceptionHandler.handleException(e1, this.contextActivity, this.handler);
				is_purchase = false;
			}
			/*
			 * Comment type: 0 public, 1 private, 2 purchase
			 */
			if(is_public && !is_purchase)
				commentTemp.setCommentType(0);
			else if(!is_public && !is_purchase)
				commentTemp.setCommentType(1);
			else if(!is_public && is_purchase)
				commentTemp.setCommentType(2);
			/*
			 * Try the complicated date
			 */
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z");
			// An unparsable or missing updated_at stores a null date rather than dropping the
			// comment.
			try{
				Date date = sdf.parse(c.getString("updated_at"));
				commentTemp.setCommentDate(date);
			}catch(ParseException e){
				commentTemp.setCommentDate(null);
			}catch(JSONException e1){
				commentTemp.setCommentDate(null);
			}
			/*
			 * Attachment Content Type
			 */
			String attachment_content_type = "";
			try{
				attachment_content_type = c.getString("attachment_content_type");
			}catch(JSONException e){}
			/*
			 * Attachment name
			 */
			String attachment_name = "";
			try{
				attachment_name = c.getString("attachment_name");
			}catch(JSONException e){}
			/*
			 * Check if has attachment
			 */
			if(!attachment_name.equals("null") && !attachment_content_type.equals("null"))
				commentTemp.setHasAttachments(1);
			else
				commentTemp.setHasAttachments(0);
			/*
			 * Set the attachment name
			 */
			commentTemp.setAttachmentName(attachment_name);
			/*
			 * Creator Name
			 */
			try{
				JSONObject creatorOb = c.getJSONObject("creator");
				String creatorName = (!creatorOb.getString("first_name").equals("null") && !creatorOb.getString("last_name").equals("null"))?creatorOb.getString("first_name")+" "+creatorOb.getString("last_name"):creatorOb.getString("email");
				commentTemp.setCommentAuthor(creatorName);
			}catch(JSONException e){
				commentTemp.setCommentAuthor("");
			}
			/*
			 * Comment Body
			 */
			try{
				commentTemp.setCommentContent(c.getString("body"));
			}catch(JSONException e){
				commentTemp.setCommentContent("");
			}
			/*
			 * Add the comment to the list
			 */
			commentList.add(commentTemp);
		}
	}
	

}
