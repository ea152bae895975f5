/*
 * Downloads the front-page group list as a JSON array on a background thread and converts each
 * element into a Group. groupListThread fetches GROUP_LIST_URI through Networking, fills groupList
 * with createGroupList and sends message 1 to the handler. A response that is not a JSON array
 * sends an empty message 0 instead, and exceptions go to ExceptionHandler.
 */
package com.belsanor.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.belsanor.common.ExceptionHandler;
import com.belsanor.models.Group;
import com.belsanor.utilities.JSONUtilities;
import com.belsanor.utilities.Networking;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsAPI {
	
	public static final String GROUP_LIST_URI = "api/groups.json?filter=front_page";
	private Activity contextActivity = null;
	
	/**
	 * Filled on the background thread; read it through getGroupList only after message 1 has
	 * arrived.
	 */
	private ArrayList<Group> groupList = null;

	public static final String KEY_BUILT_IN = "built_in";
	public static final String KEY_FRIENDLY_NAME = "friendly_name";
	public static final String KEY_GROUP_URL = "group_url";
	public static final String KEY_ICON = "icon";
	public static final String KEY_ID = "id";
	public static final String KEY_IMAGE_FOR_ICON = "image_for_icon";
	public static final String KEY_LIVE_UPDATE = "live_update";
	public static final String KEY_NAME = "name";
	
	private Handler handler = null;
	
	/**
	 * Constructor
	 * @param context
	 */
	public GroupsAPI(Activity context, Handler passedHandler) {
		contextActivity = context;
		handler = passedHandler;
		groupList = new ArrayList<Group>();	
	}
	
	/**
	 * Get the populated collection
	 * @return	Arraylist of groups
	 */
	public ArrayList<Group> getGroupList() {
		return groupList;
	}

	/**
	 * Set the populated collection
	 * @param groupList Group List
	 */
	public void setGroupList(ArrayList<Group> groupList) {
		this.groupList = groupList;
	}

	/**
	 * Populate the collection from a JSON array of groups
	 * @param jsonArray	Array of groups
	 */
	public void createGroupList(JSONArray jsonArray)
	{		
		// Clears the existing list in place so earlier references see the new contents; a null
		// stored through setGroupList is replaced by a new list.
		if (groupList!=null)
			groupList.clear();
		else
			groupList = new ArrayList<Group>();
		
		for (int i = 0; i < jsonArray.length(); i++) {
			
			JSONObject object = null;
			try {
				object = jsonArray.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// A missing key makes getString throw JSONException, which is ignored, so the field
			// keeps its empty default and the group is still added.
			String prop_built_in= "";
			try{
				prop_built_in = object.getString(KEY_BUILT_IN);
			} catch (JSONException e) {
				
			}
			
			String prop_icon = "";
			try{
				prop_icon = object.getString(KEY_ICON);
			} catch (JSONException e) {
				
			}
			
			String prop_id = "";
			try{
				prop_id = object.getString(KEY_ID);
			} catch (JSONException e) {
				
			}

			String prop_live_update = "";
			try{
				prop_live_update = object.getString(KEY_LIVE_UPDATE);
			} catch (JSONException e) {
				
			}
			
			String prop_name = "";
			try{
				prop_name = object.getString(KEY_NAME);
			} catch (JSONException e) {
				
			}
			
			String prop_image_for_icon = "";
			try{
				prop_image_for_icon = object.getString(KEY_IMAGE_FOR_ICON);
			} catch (JSONException e) {
				
			}
			
			String prop_friendly_name = "";
			try{
				prop_friendly_name = object.getString(KEY_FRIENDLY_NAME);
			} catch (JSONException e) {
				
			}
			
			String prop_group_url = "";
			try{
				prop_group_url = object.getString(KEY_GROUP_URL);
			} catch (JSONException e) {
				
			}
			
			// Arguments are positional and follow the Group constructor's order, not the order of
			// the KEY_ constants.
			Group gr = new Group(prop_built_in, prop_icon, prop_id,
					prop_live_update, prop_name, prop_image_for_icon,
					prop_friendly_name, prop_group_url);
			
			groupList.add(gr);			
		}
	}
	
	/**
	 * As a single Thread field it can be started once per GroupsAPI instance; a second start
	 * throws IllegalThreadStateException.
	 */
	public Thread groupListThread = new Thread ()
	{
		@Override
		public void run ()
		{
			Networking networking = new Networking (contextActivity);		
			
			try
			{
				String data=networking.getDataFromURL(GROUP_LIST_URI);
				
				JSONArray jsonArray = JSONUtilities.isJSONArray(data);
				
				if (jsonArray != null) 
				{		
					createGroupList(jsonArray);
	
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					// There is no error flag here, so the message code itself, 0 for failure and 1
					// for success, is what the handler must check.
					handler.sendEmptyMessage(0);
				}					
				// Only sets the interrupt flag on the current thread just before run returns.
				interrupt();
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex, contextActivity, handler);
			}
		}
	};

	
}
