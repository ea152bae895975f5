/*
 * Switches a ticket's status on the server to open or closed on a background thread and reports
 * success to the caller's Handler with what=1. The ticket id is placed into the endpoint path, and
 * the status parameter comes from isOpening. A reply lacking the success marker is stored in
 * error_message and passed to ExceptionHandler.
 */
package com.belsanor.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.belsanor.common.ExceptionHandler;
import com.belsanor.common.BelsanorException;
import com.belsanor.utilities.JSONUtilities;
import com.belsanor.utilities.Networking;

import org.json.JSONObject;

public class TicketCloseAPI {
	private Activity context;
	private String ticketID;
	Handler handler;
	/**
	 * %s is replaced by the ticket id, so id 42 gives tickets/toggle_status/42.json.
	 */
	public static final String URL_CLOSE_TICKET ="tickets/toggle_status/%s.json";
	public static final String SUCCESS_RESPONSE = "success";
	public JSONObject response;
	private String error_message;
	/**
	 * True sends status open; false sends status closed.
	 */
	boolean isOpening;
	
	public void setError_message(String error_message) {
		this.error_message = error_message;
	}

	public String getError_message() {
		return error_message;
	}
	
	public TicketCloseAPI(Activity ctx, String ticketId, Handler handler, boolean isOpening){
		this.handler = handler;
		this.context = ctx;
		this.ticketID = ticketId;
		this.isOpening = isOpening;
		this.error_message = "";	
	}
	
	public Thread closeTicketThread = new Thread(){
		public void run(){
			Networking netUtil = new Networking(context);         
	        try {
	        	 if (isOpening){
	        		 netUtil.addParam("status", "open");	        		 
	        	 }else{
	        		 netUtil.addParam("status", "closed");	        		 
	        	 }
	             String data = netUtil.postDataToURL(String.format(URL_CLOSE_TICKET, ticketID));	 			
	 		 	 Message msg = new Message();	 		 	 
	             // Substring check: any body containing success is treated as success and parsed
	             // into response before the handler is told.
	             if(data.contains(SUCCESS_RESPONSE)){ 	 
	            	 response = JSONUtilities.isJSONObject(data);        
		             msg.what = 1;
		             handler.sendMessage(msg);
		             interrupt();  
	             }else{
	            	error_message = data;
	             	throw new BelsanorException(error_message);
	            }
	        }catch (Exception ex) {
	        	ExceptionHandler.handleException(ex, context, handler);
			}
		}
	};
}
