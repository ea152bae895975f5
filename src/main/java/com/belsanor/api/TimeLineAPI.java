/*
 * Fetches one device's or group's activity timeline from the server page by page and turns each
 * JSON entry into a TimeLineAction in a list kept on the instance. reload and fetchMoreItems set
 * page_number and the isReload and isFetchMore flags, then run timeLineThread's body on a new
 * Thread. That body builds the request path, downloads it through Networking, records the total
 * entry count, passes a JSON array to createGroupList and reports to the handler. createGroupList
 * appends to the list, or replaces it during a reload, and canFetchMoreItems compares the recorded
 * total with the current page.
 */
package com.belsanor.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.belsanor.common.ConfigurationConstants;
import com.belsanor.common.Constants;
import com.belsanor.common.ExceptionHandler;
import com.belsanor.models.Application;
import com.belsanor.models.TimeLineAction;
import com.belsanor.utilities.JSONUtilities;
import com.belsanor.utilities.Networking;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeLineAPI {

	private Activity contextActivity = null;
	private ArrayList<TimeLineAction> timeLine = null;
	private Handler handler = null;
	/**
	 * Page the next run requests: 1 from the constructor, raised by fetchMoreItems before each
	 * fetch and forced back to 1 by a reload.
	 */
	private int page_number = -1;
	private int total_items = -1;
	private int per_page = -1;
	/**
	 * Fills the first %s of whichever URL format is used, so in group mode it carries the group
	 * rather than a device.
	 */
	private String id_device = null;
	private Boolean isByGroup = false;
	private Boolean isReload = false;
	private Boolean isFetchMore = false;
	String TIME_LINE_URI = "";
	
	/**
	 * Filled with device id, page size and page, e.g. device 42 on page 3 gives
	 * api/devices/42.json?method=activities&per_page=25&page=3.
	 */
	String URL_TIME_LINE = "api/devices/%s.json?method=activities&per_page=%s&page=%s";
	/**
	 * Sends no page size, so the 50 that group mode puts in per_page only affects
	 * canFetchMoreItems.
	 */
	String URL_TIME_LINE_BY_GROUP = "activities?format=json&group=%s&page=%s";
	
	public TimeLineAPI(Activity context, Handler handler, String pm_id_device, Boolean pm_isByGroup){
		this.contextActivity = context;
		this.handler = handler;
		this.id_device = pm_id_device;
		this.page_number = 1;
		this.isReload = false;
		this.timeLine = new ArrayList<TimeLineAction>();
		this.isByGroup = pm_isByGroup;
		if(this.isByGroup)
			this.per_page = 50;
		else
			this.per_page = Constants.PER_PAGE;
	}
	
	public ArrayList<TimeLineAction> getTimeLine() {
		return timeLine;
	}

	public void setTimeLine(ArrayList<TimeLineAction> timeLine) {
		this.timeLine = timeLine;
	}
	
	/**
	 * The first fetch starts this Thread; later fetches run its body on a new Thread wrapping it,
	 * since a Thread cannot be started twice.
	 */
	public Thread timeLineThread = new Thread(){
		// Executes on the new Thread that reload or fetchMoreItems wraps around this object, and
		// shares page_number, the flags, total_items and the list with the caller's thread.
		@Override
		public void run(){
			// A reload always asks for page 1 and resets page_number to 1, so a later
			// fetchMoreItems continues from page 2.
			if(isReload){
				page_number = 1;
				if(isByGroup)
					TIME_LINE_URI = String.format(URL_TIME_LINE_BY_GROUP, id_device, "1");
				else
					TIME_LINE_URI = String.format(URL_TIME_LINE, id_device, String.valueOf(per_page), "1");
			}
			else{
				if(isByGroup)
					TIME_LINE_URI = String.format(URL_TIME_LINE_BY_GROUP, id_device, String.valueOf(page_number));
				else
					TIME_LINE_URI = String.format(URL_TIME_LINE, id_device, String.valueOf(per_page), String.valueOf(page_number));
			}
			Networking netUtil = new Networking(contextActivity);
			try {
				String data = netUtil.getDataFromURL(TIME_LINE_URI);
				// Stored before the body is checked, so the count from the latest response is kept
				// even when the body is not an array.
				total_items = netUtil.getTOTAL_ENTRIES();
				JSONArray jsonArray = JSONUtilities.isJSONArray(data);
					
				// When the response is not a JSON array, what=0 reaches the handler and the list is
				// left unchanged.
				if(jsonArray != null){
					// The list is filled on this worker thread before loaded_tickets (1) is
					// posted, so the handler already sees the new entries.
					createGroupList(jsonArray);
					Message msg = new Message();
					msg.what = ConfigurationConstants.loaded_tickets;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(0);
				}
				this.interrupt();
			} catch (Exception e) {
				// After a fetch-more, isFetchMore stays true until reload clears it, so only those
				// failures roll page_number back; a failed reload leaves it at 1.
				if(isFetchMore)
					page_number = page_number - 1;
				ExceptionHandler.handleException(e, contextActivity, handler);
			}
		}
	};
	
	private static final String KEY_CREATED_AT = "created_at";
	private static final String KEY_UDPDATED_AT = "updated_at";
	private static final String KEY_ID = "id";
	private static final String KEY_ACTION = "action";
	private static final String KEY_ACTIVITY_GROUP_ID = "activity_group_id";
	private static final String KEY_INFO = "info";
	private static final String KEY_INSTALLABLE_TYPE = "installable_type";
	private static final String KEY_DEVICE_SOURCE = "source";
	private static final String KEY_DEVICE_ID = "device_id";
	private static final String KEY_DEVICE_TYPE = "device_type";
	private static final String KEY_DEVICE_NAME = "device_name";
	private static final String KEY_TICKET_ID = "ticket_id";
	private static final String KEY_DESCRIPTION = "description";
	private static final String KEY_BODY = "body";
	private static final String KEY_SUMMARY = "summary";
	private static final String KEY_BY = "by";
	private static final String KEY_ALERT_TITLE = "alert_title";
	
	private static final String KEY_INSTALLABLE_NAMES = "installable_names";
	private static final String KEY_DISMISSED = "dismissed";

	/**
	 * Converts each element into a TimeLineAction added to timeLine; a missing or mistyped field
	 * falls back to "", -1 or null instead of failing the entry. On a reload it first swaps in a
	 * new list, so a list returned earlier by getTimeLine keeps the old entries.
	 */
	public void createGroupList(JSONArray jsonArray) {
		if(isReload)
			timeLine = new ArrayList<TimeLineAction>();
		for(int i=0; i< jsonArray.length(); i++){
			String pm_id = "";
			String pm_action = "";
			String pm_created_at = "";
			String pm_updated_at = "";
			String pm_activity_group_id = "";
			String pm_attribute = "";
			String pm_installable_type = "";
			String pm_device_id = "";
			String pm_device_name = "";
			String pm_device_source = "";
			String pm_device_type = "";
			String pm_body = "";
			String pm_ticket_id = "";
			String pm_by = "";
			String pm_summary = "";
			String pm_description = "";
			String pm_alert_title = "";
			List<Application> pm_installable_names = null;
			List<Application> pm_updates = null;
			int pm_dismissed = -1;
			Boolean isEvent = false;
			String text = "";
			
			JSONObject object = null;
			try {
				object = jsonArray.getJSONObject(i);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			try{
				pm_action = object.getString(KEY_ACTION);
			}catch (JSONException e) {
				pm_action = "";
			}
			// Entries whose action contains "deprecated" anywhere add nothing; a missing action
			// reads as "" and is kept.
			if(!pm_action.contains("deprecated")){
			
			try{
				pm_id = object.getString(KEY_ID);
			}catch (JSONException e) {
				pm_id = "";
			}
			try{
				pm_created_at = object.getString(KEY_CREATED_AT);
			}catch (JSONException e) {
				pm_created_at = "";
			}
			try{
				pm_updated_at = object.getString(KEY_UDPDATED_AT);
			}catch (JSONException e) {
				pm_updated_at = "";
			}
			try{
				pm_activity_group_id = object.getString(KEY_ACTIVITY_GROUP_ID);
			}catch (JSONException e) {
				pm_activity_group_id = "";
			}
			JSONObject info = null;
			try{
				info = object.getJSONObject(KEY_INFO);
			}catch (JSONException e) {
				info = new JSONObject();
			}
			// When "info" is missing, an empty object stands in, so each lookup below falls back
			// to its default.
			try{
				pm_installable_type = info.getString(KEY_INSTALLABLE_TYPE);
			}catch (JSONException e) {
				pm_installable_type = "";
			}
			try{
				pm_device_id = info.getString(KEY_DEVICE_ID);
			}catch (JSONException e) {
				pm_device_id = "";
			}
			try{
				pm_device_name = info.getString(KEY_DEVICE_NAME);
			}catch (JSONException e) {
				pm_device_name = "";
			}
			try{
				pm_device_source = info.getString(KEY_DEVICE_SOURCE);
			}catch (JSONException e) {
				pm_device_source = "";
			}
			try{
				pm_device_type = info.getString(KEY_DEVICE_TYPE);
			}catch (JSONException e) {
				pm_device_type = "";
			}
			try{
				pm_body = info.getString(KEY_BODY);
			}catch (JSONException e) {
				pm_body = "";
			}
			try{
				pm_ticket_id = info.getString(KEY_TICKET_ID);
			}catch (JSONException e) {
				pm_ticket_id = "";
			}
			try{
				pm_by = info.getString(KEY_BY);
			}catch (JSONException e) {
				pm_by = "";
			}
			try{
				pm_summary = info.getString(KEY_SUMMARY);
			}catch (JSONException e) {
				pm_summary = "";
			}
			try{
				// The description sits one level deeper, under info.lookup_info; if either level
				// is missing it stays empty.
				JSONObject lookup_info = info.getJSONObject("lookup_info");
				pm_description = lookup_info.getString(KEY_DESCRIPTION);
			}catch (JSONException e) {
				pm_description = "";
			}
			try{
				pm_alert_title = info.getString(KEY_ALERT_TITLE);
			}catch (JSONException e) {
				pm_alert_title = "";
			}
			try{
				text = info.getString("text");
			}catch (JSONException e) {
				text = "";
			}
			// A non-empty info.text replaces the action and marks an event, e.g. text "Disk full"
			// gives action "Disk full" and isEvent true.
			if(!text.equals("")){
				pm_action = text;
				isEvent = true;
			}
			
			//Iterator that will reach all the attributes of the JSONObject (info) and looking for installable_names and user_id 
			Iterator<String> iter = info.keys();
			pm_updates = new ArrayList<Application>();
			while(iter.hasNext())
			{
				String key = iter.next();
				JSONArray device_ids = null;
				try{
					device_ids = info.getJSONArray(key);
				}catch (JSONException e) {
					device_ids = null;;
				}
				if(key.equals(KEY_INSTALLABLE_NAMES)){
					if(device_ids != null){
						try {
							// Each string becomes an Application; if one element can't be read as
							// a string the whole list is set to null.
							pm_installable_names = new ArrayList<Application>();
							for(int j=0; j<device_ids.length(); j++ )
							{
								Application app = new Application(device_ids.getString(j));
								pm_installable_names.add(app);
							}
						} catch (JSONException e) {
							pm_installable_names = null;
						}
					}
				}
				
				else{
					if(device_ids != null){
					//Renew the data info
						if(device_ids.length() == 2)
						{
							try {
								// Other keys holding exactly two values, except user_id, are read
								// as a change with the old value at index 0 and the new one at
								// index 1.
								if(!key.equals("user_id"))
								{
									// Each such key is added to pm_updates, but pm_attribute keeps
									// only the last one the iterator yields.
									pm_attribute = key;
									Application app = new Application(key);
									// "null" and empty values show as "(not set)", e.g. ["",
									// "high"] gives old "(not set)" and new "high".
									app.setNew_atrribute(device_ids.getString(1).equals("null") || device_ids.getString(1).equals("")? "(not set)": device_ids.getString(1));
									app.setOld_atrribute(device_ids.getString(0).equals("null") || device_ids.getString(0).equals("")? "(not set)": device_ids.getString(0));
									pm_updates.add(app);
								}
							}catch (JSONException e) {
								pm_updates = null;;
							}
						}//End-IF Length
					}//End-IF Device-Ids
				}
			}//End-WHILE
			
			try{
				// Only a value that reads as "true" sets 1; false, any other value or a missing
				// key leaves -1.
				if(object.getString(KEY_DISMISSED).equals("true")){
					pm_dismissed = 1;
				}
			}
			catch(JSONException e){
				pm_dismissed = -1;
			}
			TimeLineAction act = new TimeLineAction(pm_id, pm_action, pm_created_at, pm_updated_at, 
					pm_activity_group_id, pm_installable_type, pm_device_id, pm_device_name, pm_device_source, 
					pm_device_type, pm_attribute, pm_ticket_id, pm_body, pm_by, pm_summary, 
					pm_description, pm_alert_title, pm_installable_names, pm_updates, pm_dismissed, isEvent);
			timeLine.add(act);
			}
		}
		// Cleared here so only the first batch after reload() replaces the list; later batches
		// append.
		isReload = false;
	}	
	
	/**
	 * Integer division drops any partial page: 60 entries at 25 per page give 2, so page_number 1
	 * or 2 returns true and 3 returns false. Fewer entries than one page, or total_items still -1
	 * (-1 / 25 is 0), give false.
	 */
	public Boolean canFetchMoreItems(){
		Boolean canFetch = false;
		int total_pages = total_items / per_page;
			
		if(total_pages == 0)
			canFetch = false;
		else{
			if(total_pages >= page_number){
				canFetch = true;
			}
		}
		return canFetch;
	}
	
	public void fetchMoreItems(){
		// The page counter moves forward before the fetch and steps back if the fetch fails.
		page_number = page_number + 1;
		if(!timeLineThread.isInterrupted())
			timeLineThread.interrupt();
		isFetchMore = true;
		// Nothing here waits for an earlier run to finish, so two runs can overlap and both update
		// page_number and the list.
		new Thread(timeLineThread).start();
	}
	
	/**
	 * Requests page 1 whatever page_number is, and createGroupList then replaces the list;
	 * clearing isFetchMore keeps a failure from changing page_number.
	 */
	public void reload(){
		isReload = true;
		isFetchMore = false;
		if(timeLineThread != null && !timeLineThread.isInterrupted())
			timeLineThread.interrupt();
		new Thread(timeLineThread).start();
	}
}
