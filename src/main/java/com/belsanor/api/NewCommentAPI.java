/*
 * Posts a new ticket comment on a background thread. Callers add form parameters with addParam,
 * then start newCommentThread, which posts them to tickets/add_comment.json through one Networking
 * instance and reports the result to the handler.
 */
package com.belsanor.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.belsanor.common.ExceptionHandler;
import com.belsanor.utilities.Networking;

/**
 * This class is in charge of posting to the server a new comment
 * on a ticket. The posting on the server is made on a separate
 * thread using Networking
 */
public class NewCommentAPI {
	
	private Networking netUtil;
	private Activity context;
	private Handler handler;
	
	private static final String URL = "tickets/add_comment.json";	
	
	private static final String SUCCESS_RESPONSE = "success";
		
	/**
	 * Constructor
	 * @param passedcontext	Parent context to use for Networking
	 */
	public NewCommentAPI (Activity passedcontext, Handler passedHandler){
		this.context = passedcontext;
		this.handler = passedHandler;
		// This one Networking instance both collects the parameters and sends the POST, so every
		// addParam call must come before the thread is started.
		this.netUtil = new Networking(context);
	}
	
	/**
	 * Adds a param to use on the POST request
	 * @param key_param		Key for the parameter
	 * @param value_param	Value for the parameter
	 */
	public void addParam (String key_param, String value_param){
		netUtil.addParam(key_param, value_param);
	}	
	
	/**
	 * Thread to put the processing work on a separate one.
	 */
	public Thread newCommentThread = new Thread ()
	{
		public void run ()
		{
			try
			{
				String data = netUtil.postDataToURL(URL);
				
				Message msg=new Message();
				
				// Any response body containing "success" anywhere counts as success; anything else
				// gives -1, and an exception goes to ExceptionHandler instead of a message.
				if (data.contains(SUCCESS_RESPONSE))
				{
					msg.what=1;
				} else {
					msg.what=-1;
				}
				
				 //send the msg back.
                 handler.sendMessage(msg);				
                 //stop the thread.
                 this.interrupt();
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex, context, handler);
			}
		}
	};
}
