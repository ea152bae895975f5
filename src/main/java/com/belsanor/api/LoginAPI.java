/*
 * Checks the stored login against the server on a background thread by fetching api/user_role.json
 * and reading its version and role. Message 1 means a server at 5.1 or later, whose version and
 * role are saved in Cache; message 9 means an older server. Any exception, including a body that
 * is not JSON, goes to ExceptionHandler.
 */
package com.belsanor.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belsanor.common.Cache;
import com.belsanor.common.ExceptionHandler;
import com.belsanor.utilities.Networking;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Class to handle the validation of login information
 * against the server
 */
public class LoginAPI {

	private Activity context = null;
	private Handler handler = null;
	
	/**
	 * Constructor
	 * @param passedcontext	Parent context
	 * @param passedHandler	Parent handler
	 */
	public LoginAPI (Activity passedcontext, Handler passedHandler){
		//Store parameters inner members
		this.context = passedcontext;
		this.handler = passedHandler;
	}
	
	/**
	 * Thread to use to perform on separate thread 
	 * the validation of credentials 
	 */
	public Thread loginThread = new Thread ()
	{
		public void run ()
		{
			try
			{ 
				// Cached lists are cleared before the request, so they are gone even if the login
				// then fails.
				Cache.getInstance().setMineTickets(null);
				Cache.getInstance().setOpenTickets(null);
				Cache.getInstance().setRecentTickets(null);
				Cache.getInstance().setPeopleList(null);
				Cache.getInstance().setGroupList(null);
				Networking netUtils=new Networking(context);
				String url = "api/user_role.json";
				String data = netUtils.getDataFromURL(url);
				
				Message msg = new Message();
				JSONObject response = new JSONObject(data);
				String version = response.getString("version");
				
				// TextUtils.split takes a regular expression, hence the escaped dot; e.g. "5.1.2"
				// gives 5, 1, 2 and message 1, while "4.9" gives message 9.
				String[] versionSplitted = TextUtils.split(version, "\\.");	
				int major = Integer.parseInt (versionSplitted[0]);
				// When major is above 5 the second part is never read, so "6" alone passes; a bare
				// "5" has no second part and ends in the exception handler.
				if( major > 5 || 
						(major == 5 && Integer.parseInt(versionSplitted[1]) >= 1) )
				{ 					
					//Save the server version to the cache
					Cache.getInstance().setServerVersion(version);
					Cache.getInstance().setUserRole(response.getString("role"));
		    		//Compatible version of Belsanor 5.1 or higher
		    		msg.what = 1;
				}
				else
				{
	                //Incompatible version of Belsanor prior to 5.1
		    		msg.what = 9;
				}				
				handler.sendMessage(msg);
				interrupt();				
			}
			catch (IOException e)
			{
				//Handle the exception
				ExceptionHandler.handleException(e, context, handler);
			}
			catch (Exception e) 
			{
				//Handle the exception
				ExceptionHandler.handleException(e, context, handler);
			}
		}
	};
}
