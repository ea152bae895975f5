/*
 * Downloads the list of remote collector sites and saves each one through Persistance, also
 * recording whether any remote sites exist. remoteListThread fetches and parses the JSON array,
 * hands it to createRemoteSiteList, then sends what=2 to the caller's Handler. If the body is not
 * a JSON array, no message is sent on that path. Exceptions go to ExceptionHandler.
 */
package com.belsanor.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.belsanor.common.ExceptionHandler;
import com.belsanor.models.RemoteSite;
import com.belsanor.utilities.JSONUtilities;
import com.belsanor.utilities.Networking;
import com.belsanor.utilities.Persistance;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteSiteAPI {
	private Activity contextActivity;
	private Handler handler;
	public static final String RemoteSite_URI = "api/remote_collectors.json";

	
	/**Parameterized constructor**/
	public RemoteSiteAPI(Activity ctx, Handler handler){
		this.contextActivity = ctx;
		this.handler = handler;
	}
	
	/**Remote Site Thread**/
	public Thread remoteListThread = new Thread(){
		public void run(){
			try{
				Networking netUtil = new Networking(contextActivity);
				String response = netUtil.getDataFromURL(RemoteSite_URI);	
				JSONArray remoteSite = JSONUtilities.isJSONArray(response);
				if(remoteSite!=null){
					createRemoteSiteList(remoteSite);	
					Message msg=new Message();
					msg.what=2;
					handler.sendMessage(msg);
				}
				interrupt();
			}catch(Exception ex){
				ExceptionHandler.handleException(ex, contextActivity, handler);
			}
		}
	};

	/** Parser **/
	public void createRemoteSiteList(JSONArray response){
		// Each element is saved as soon as it is parsed, and the enabled flag is set true once per
		// element. Any non-empty array therefore leaves remote sites enabled, and only an empty
		// array sets the flag false.
		for(int index = 0; index < response.length(); index++){
			JSONObject tmp=null;
			try {
				tmp = response.getJSONObject(index);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The id stays -1 when the key is missing. A present but non-numeric id makes parseInt
			// throw NumberFormatException, which this catch does not cover and which reaches the
			// thread's catch.
			int id = -1;
			try{
				id = Integer.parseInt(tmp.getString("id"));
			}catch(JSONException ex){}
			
			//Site Name
			String siteName = "";
			try {
				siteName = tmp.getString("site_name");
			} catch (JSONException e) {
			}
			//URL
			String url = "";
			try {
				url = tmp.getString("url");
			} catch (JSONException e) {
			}
			//Version
			String version = "";
			try {
				version = tmp.getString("version");
			} catch (JSONException e) {
			}
			RemoteSite remoteSite = new RemoteSite(id, siteName, url, version);
			Persistance p=new Persistance(contextActivity);
			p.storeRemoteSitesEnabled(true);
			p.setRemoteSiteToDB(remoteSite);
		}
		if(response.length()==0){
			new Persistance(contextActivity).storeRemoteSitesEnabled(false);
		}
	}
}
