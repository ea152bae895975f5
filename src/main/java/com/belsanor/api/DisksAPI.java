/*
 * Pages through the disks of one device on a background thread and keeps them in a list for the
 * caller. The disksThread field is used as a Runnable: fetchMoreItems and reload start it in a new
 * Thread. Its run method requests 25 disks for page_number, or page 1 on reload, records the
 * server's total entry count, and passes the JSON array to createGroupList, which turns each entry
 * into a Disk. The handler then gets what=1 for new data or 0 when the body is not an array.
 * canFetchMoreItems compares page_number with the total to decide whether paging may continue.
 */
package com.belsanor.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.belsanor.common.ExceptionHandler;
import com.belsanor.models.Disk;
import com.belsanor.utilities.JSONUtilities;
import com.belsanor.utilities.Networking;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisksAPI {

	/**
	 * Filled with the device id, the page size and the page number.
	 */
	String GROUP_DISK_URI = "api/devices/%s.json?method=disks&per_page=%s&page=%s";
	/**
	 * JSON keys read from each disk entry by createGroupList.
	 */
	public static final String KEY_COMPUTER_ID   = "computer_id"; 
	public static final String KEY_DESCRIPTION   = "description";
	public static final String KEY_FILE_SYSTEM   = "file_system";
	public static final String KEY_FREE_SPACE    = "free_space";
	public static final String KEY_ID 	   = "id";
	public static final String KEY_NAME 	   = "name"; 
	public static final String KEY_SIZE 	   = "size";
	public static final String KEY_SPICE_VERSION = "spice_version";
	public static final String KEY_UPDATE_ON     = "updated_on";
	
	private ArrayList<Disk> disks = null;
	Activity contextActivity;

	private Handler handler;
	private int page_number;
	private int total_items;
	private String id_device;
	private Boolean isReload = false;

	public ArrayList<Disk> getDisks() {
		return disks;
	}

	public void setDisks(ArrayList<Disk> disks) {
		this.disks = disks;
	}

	
	public DisksAPI(Activity context, Handler handler, String pm_id_device){
		this.contextActivity = context;		
		this.handler = handler;
		this.id_device = pm_id_device;
		// Paging starts at page 1, and a total_items of -1 keeps canFetchMoreItems false until a
		// response arrives.
		this.page_number = 1;
		this.isReload = false;
		this.total_items = -1;
		this.disks = new ArrayList<Disk>();
		
		
	}

	public Thread disksThread  = new Thread(){
		@Override
		public void run() {	
			Networking netUtil = new Networking(contextActivity);
			try{
				
				String url;

				if (isReload){
					// A reload always asks for the first 25 disks, whatever page was reached
					// before.
					url = String.format(GROUP_DISK_URI, id_device, String.valueOf(25), "1");		
				}
				else{
					url = String.format(GROUP_DISK_URI, id_device, String.valueOf(25), String.valueOf(page_number));
				}
				String data = netUtil.getDataFromURL(url);
				// Stored before parsing, so canFetchMoreItems already reflects this response by
				// the time the handler is told.
				total_items = netUtil.getTOTAL_ENTRIES();
				
				JSONArray jsonArray = JSONUtilities.isJSONArray(data);	

				// what=0 tells the handler when the data is not a JSON array.
				if(jsonArray!=null){
					createGroupList(jsonArray);
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(0);
				}
				interrupt();
			}
			catch(Exception e){
				ExceptionHandler.handleException(e, contextActivity, handler);
			}
		}
	};

	public void createGroupList(JSONArray jsonArray){
		
		// A new list replaces the old one instead of clearing it, so a list obtained earlier from
		// getDisks keeps its old items.
		if (isReload)
			this.disks = new ArrayList<Disk>();
		
		for(int i = 0; i < jsonArray.length(); i = i + 1){

			JSONObject object = null;

			try {
				object = jsonArray.getJSONObject(i);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			// Each field defaults to an empty string when its key is missing, and every value is
			// kept as a string; the Disk constructor receives them in this order.
			String pm_computer_id ="";
			try
			{
				pm_computer_id = object.getString(KEY_COMPUTER_ID);
			}
			catch(JSONException ignore){

			}
			
			String pm_description ="";
			try
			{
				pm_description = object.getString(KEY_DESCRIPTION);
			}
			catch(JSONException ignore){

			}
			
			String pm_file_system ="";
			try
			{
				pm_file_system = object.getString(KEY_FILE_SYSTEM);
			}
			catch(JSONException ignore){

			}
			
			String pm_free_space ="";
			try
			{
				pm_free_space = object.getString(KEY_FREE_SPACE);
			}
			catch(JSONException ignore){

			}
			
			String pm_id ="";
			try
			{
				pm_id = object.getString(KEY_ID);
			}
			catch(JSONException ignore){

			}
			
			String pm_name ="";
			try
			{
				pm_name = object.getString(KEY_NAME);
			}
			catch(JSONException ignore){

			}
			
			String pm_size ="";
			try
			{
				pm_size = object.getString(KEY_SIZE);
			}
			catch(JSONException ignore){

			}
			
			String pm_spice_version ="";
			try
			{
				pm_spice_version = object.getString(KEY_SPICE_VERSION);
			}
			catch(JSONException ignore){

			}
			
			String pm_updated_on ="";
			try
			{
				pm_updated_on = object.getString(KEY_UPDATE_ON);
			}
			catch(JSONException ignore){

			}
			
			
			Disk dk = new Disk(pm_computer_id,
							   pm_description, 
							   pm_file_system, 
							   pm_free_space, 
							   pm_id, 
							   pm_name, 
							   pm_size, 
							   pm_spice_version, 
							   pm_updated_on);

			// Disks whose getProp_size() is 0 are left out, so the list can hold fewer entries
			// than the response.
			if (dk.getProp_size()!=0){
				this.disks.add(dk);
			}
		}	
		
		// Cleared after rebuilding, so the next fetchMoreItems appends again.
		this.isReload = false;
	}
	

	public Boolean canFetchMoreItems(){
		Boolean canFetch = false;		

		// Integer division at 25 per page: 30 items give 1 page, so page_number 1 returns true and
		// page 2 returns false; fewer than 25 items give 0 pages and always false.
		int total_pages = this.total_items/25;

		if(total_pages == 0){
			canFetch = false;		
		}
		else if(total_pages >= this.page_number){
			canFetch = true;		
		}

		return canFetch;
	}
	
	public void fetchMoreItems(){
		// Raised before the new thread starts, so run requests the next page.
		this.page_number++;
		if (!this.disksThread.isInterrupted()){ 
			this.disksThread.interrupt();
		}
		// Runs the request on a new background thread, not the calling one.
		new Thread(this.disksThread).start();
	}
	
	public void reload(){
		this.isReload = true;
		// Resetting to 1 makes the next fetchMoreItems call continue from page 2.
		this.page_number = 1;
		if (this.disksThread != null){
			if (!this.disksThread.isInterrupted()){
				this.disksThread.interrupt();
			}
		}		
		new Thread(this.disksThread).start();
	}


}
