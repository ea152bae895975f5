/*
 * Fetches the members of one group from the server as a JSON array on a background thread and
 * turns each element into a GroupInventory. The constructor fixes the request path from the group
 * id. groupInventoryListThread downloads it with Networking, fills groupInventoryList through
 * createGroupList and sends message 1 to the caller's handler. A response that is not a JSON array
 * also sends 1 but sets the error flag first, so the receiver must check getError before reading
 * the list; exceptions go to ExceptionHandler with the same handler.
 */
package com.belsanor.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.belsanor.common.ExceptionHandler;
import com.belsanor.models.GroupInventory;
import com.belsanor.utilities.JSONUtilities;
import com.belsanor.utilities.Networking;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInventoryAPI {
	
	/**
	 * Starts as the path prefix and is overwritten by the constructor with the full request path.
	 */
	String GROUP_LIST_URI = "api/groups/";
	String GROUP_LIST_URI_END = ".json?method=members";
	Activity contextActivity;
	
	private Handler handler;
	
	/**
	 * Written by the background thread in createGroupList and read by the handler's receiver
	 * through the getter, so read it only after message 1 arrives.
	 */
	private ArrayList<GroupInventory> groupInventoryList = null;
	/**
	 * False from construction until the thread finds a response that is not a JSON array; after
	 * that only setError changes it.
	 */
	private Boolean error;
	private String error_message;

	public static final String KEY_ASSET_TAG = "asset_tag";
	public static final String KEY_AUTO_TAG = "auto_tag";
	public static final String KEY_DEPRECIATION_START_DATE = "depreciation_start_date";
	public static final String KEY_DEVICE_TYPE = "device_type";
	public static final String KEY_ERROR_ALERT_COUNT = "error_alert_count";
	public static final String KEY_EXCLUDE_TAG = "exclude_tag";
	public static final String KEY_ICON = "icon";
	public static final String KEY_ID = "id";
	public static final String KEY_IP_ADDRESS = "ip_address";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_MANUALLY_ADDED = "manually_added";
	public static final String KEY_MANUFACTURER = "manufacturer";
	public static final String KEY_MODEL = "model";
	public static final String KEY_NAME = "name";
	public static final String KEY_OFFLINE_AT = "offline_at";
	public static final String KEY_ONLINE_AT = "online_at";
	public static final String KEY_OPERATING_SYSTEM = "operating_system";	
	public static final String KEY_PRIMARY_OWNER_NAME = "primary_owner_name";
	public static final String KEY_SERIAL_NUMEBR = "serial_number";
	public static final String KEY_TICKET_COUNT = "open_ticket_count";
	public static final String KEY_USER_TAG = "user_tag";
	public static final String KEY_WARNING_ALERT_COUNT = "warning_alert_count";
	
	/**
	 * Constructor
	 * @param context
	 */
	public GroupInventoryAPI(Activity context, Handler passedHandler, String id) {
		contextActivity = context;
		handler = passedHandler;
		groupInventoryList = new ArrayList<GroupInventory>();
		error = false;
		error_message = "";
		// Example: id "12" gives api/groups/12.json?method=members; the id is appended exactly as
		// given.
		GROUP_LIST_URI = GROUP_LIST_URI + id + GROUP_LIST_URI_END;
	}
	
	/**
	 * Get the populated collection
	 * @return	Arraylist of groups
	 */
	public ArrayList<GroupInventory> getGroupInventoryList() {
		return groupInventoryList;
	}

	/**
	 * Set the populated collection
	 * @param groupInventoryList    Group List
	 */
	public void setGroupInventoryList(ArrayList<GroupInventory> groupInventoryList) {
		this.groupInventoryList = groupInventoryList;
	}
	
	public void setError_message(String error_message) {
		this.error_message = error_message;
	}

	public String getError_message() {
		return error_message;
	}
	
	/**
	 * Populate the collection from a JSON array of group members
	 * @param jsonArray	Array of group members
	 */
	public void createGroupList(JSONArray jsonArray)
	{
		// Reuses the existing list so references already handed out by getGroupInventoryList see
		// the new contents, and recreates it if setGroupInventoryList stored null.
		if (groupInventoryList!=null)
			groupInventoryList.clear();
		else
			groupInventoryList = new ArrayList<GroupInventory>();
		
		for (int i = 0; i < jsonArray.length(); i++) {
			
			JSONObject object = null;
			try {
				// On failure the stack trace is printed and the loop goes on with object left
				// null.
				object = jsonArray.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Each field defaults to an empty string; getString throws JSONException for a missing
			// key, and the empty catch keeps the default, so one missing key never drops the
			// member. Numbers are returned as text, e.g. 3 becomes "3".
			String pm_asset_tag = "";
			try{
				pm_asset_tag = object.getString(KEY_ASSET_TAG);
			} catch (JSONException e) {
				
			}
			
			String pm_auto_tag = "";
			try{
				pm_auto_tag = object.getString(KEY_AUTO_TAG);
			} catch (JSONException e) {
				
			}
			
			String pm_depreciation_start_date = "";
			try{
				pm_depreciation_start_date = object.getString(KEY_DEPRECIATION_START_DATE);
			} catch (JSONException e) {
				
			}
			
			String pm_device_type = "";
			try{
				pm_device_type = object.getString(KEY_DEVICE_TYPE);
			} catch (JSONException e) {
				
			}
			
			String pm_error_alert_count = "";
			try{
				pm_error_alert_count = object.getString(KEY_ERROR_ALERT_COUNT);
			} catch (JSONException e) {
				
			}
			
			String pm_exclude_tag = "";
			try{
				pm_exclude_tag = object.getString(KEY_EXCLUDE_TAG);
			} catch (JSONException e) {
				
			}
			
			String pm_id = "";
			try{
				pm_id = object.getString(KEY_ID);
			} catch (JSONException e) {
				
			}

			String pm_ip_address = "";
			try{
				pm_ip_address = object.getString(KEY_IP_ADDRESS);
			} catch (JSONException e) {
				
			}
			
			String pm_location = "";
			try{
				pm_location = object.getString(KEY_LOCATION);
			} catch (JSONException e) {
				
			}
			
			String pm_manually_added = "";
			try{
				pm_manually_added = object.getString(KEY_MANUALLY_ADDED);
			} catch (JSONException e) {
				
			}
			
			String pm_manufacturer = "";
			try{
				pm_manufacturer = object.getString(KEY_MANUFACTURER);
			} catch (JSONException e) {
				
			}
			
			String pm_model = "";
			try{
				pm_model = object.getString(KEY_MODEL);
			} catch (JSONException e) {
				
			}
			
			String pm_name = "";
			try{
				pm_name = object.getString(KEY_NAME);
			} catch (JSONException e) {
				
			}
			
			String pm_offline_at = "";
			try{
				pm_offline_at = object.getString(KEY_OFFLINE_AT);
			} catch (JSONException e) {
				
			}
			
			String pm_online_at = "";
			try{
				pm_online_at = object.getString(KEY_ONLINE_AT);
			} catch (JSONException e) {
				
			}
			
			String pm_operating_system = "";
			try{
				pm_operating_system = object.getString(KEY_OPERATING_SYSTEM);
			} catch (JSONException e) {
				
			}
			
			String pm_primary_owner_name = "";
			try{
				pm_primary_owner_name = object.getString(KEY_PRIMARY_OWNER_NAME);
			} catch (JSONException e) {
				
			}
			
			String pm_serial_number = "";
			try{
				pm_serial_number = object.getString(KEY_SERIAL_NUMEBR);
			} catch (JSONException e) {
				
			}
			
			String pm_user_tag = "";
			try{
				pm_user_tag = object.getString(KEY_USER_TAG);
			} catch (JSONException e) {
				
			}
			
			String pm_warning_alert_count = "";
			try{
				pm_warning_alert_count = object.getString(KEY_WARNING_ALERT_COUNT);
			} catch (JSONException e) {
				
			}
			
			String pm_icon = "";
			try{
				pm_icon = object.getString(KEY_ICON);
			} catch (JSONException e) {
				
			}
			
			// Arguments are positional, so their order must match the GroupInventory constructor;
			// adding a field means changing both.
			GroupInventory gr = new GroupInventory (pm_asset_tag, pm_auto_tag, pm_depreciation_start_date, pm_device_type, pm_error_alert_count,
					pm_exclude_tag, pm_id, pm_ip_address, pm_location, pm_manually_added,
					pm_manufacturer, pm_model, pm_name, pm_offline_at, pm_online_at,
					pm_operating_system, pm_primary_owner_name, pm_serial_number, pm_user_tag, pm_warning_alert_count, pm_icon);
			
			groupInventoryList.add(gr);			
		}
	}
	
	/**
	 * Set the error flag in the response
	 * @param error    Error Flag
	 */
	public void setError (Boolean error)
	{
		this.error = error;
	}
	
	/**
	 * Get the error the flag in the response
	 * @return  Error flag
	 */
	public Boolean getError ()
	{
		return error;
	}
	
	/**
	 * A Thread can be started only once, so a new GroupInventoryAPI is needed for each refresh;
	 * run executes on that thread, and the handler delivers messages on its own looper.
	 */
	public Thread groupInventoryListThread = new Thread ()
	{
		@Override
		public void run ()
		{
			try
			{		
				Networking netUtil=new Networking(contextActivity);	
				
				//We obtain the group members and build the inventory list
				String data=netUtil.getDataFromURL(GROUP_LIST_URI);
				// A null result is treated as a bad response rather than as an exception.
				JSONArray jsonArray =  JSONUtilities.isJSONArray(data);
				
				if (jsonArray != null) {			
					createGroupList(jsonArray);
					
					Message msg=new Message();
					msg.what=1;
					// what is 1 on both branches; the error flag set by setError is the only thing
					// that tells failure apart.
					handler.sendMessage(msg);
				} else {
					setError(true);
					Message msg=new Message();
					msg.what=1;
					handler.sendMessage(msg);
				}
				// interrupt only sets this thread's interrupt flag, and run returns right after,
				// so no work is cut short.
				interrupt();	
			}
			catch(Exception e)
			{
				// Any failure, including network errors and exceptions from createGroupList, goes
				// to ExceptionHandler together with the handler, and then no message 1 is sent.
				ExceptionHandler.handleException(e, contextActivity, handler);
			}
		}
	};
}
