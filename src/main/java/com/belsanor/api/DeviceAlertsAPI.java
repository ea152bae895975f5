/*
 * Loads a device's monitor alerts from the server page by page on a background thread and reports
 * to the caller's Handler. The deviceAlertsThread field is never started itself: fetchMoreItems
 * and reload hand it to a new Thread. Its run method builds the request URL from deviceId,
 * page_number and isReload, records the server's total entry count, and passes the JSON array to
 * setRows, which turns each entry into an Alert in alertsList. A message with what set to 1 means
 * the list was updated; callers then read getAlertsList and ask canFetchMoreItems whether another
 * page can be requested.
 */
package com.belsanor.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.belsanor.common.ExceptionHandler;
import com.belsanor.models.Alert;
import com.belsanor.utilities.JSONUtilities;
import com.belsanor.utilities.Networking;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAlertsAPI {

	/**
	 * Filled in order with the device id, the page size and the page number.
	 */
	private static final String URL_DEVICE_ALERTS = "api/devices/%s.json?method=monitor_alerts&per_page=%s&page=%s";	

	private static final String deviceAlertMessageProperty = "message";
	private static final String deviceAlertTitleProperty = "title";
	private static final String deviceAlertMonitorableTypeProperty = "monitorable_type";
	private static final String deviceAlertCreatedAtProperty = "created_at";	
	private static final String deviceAlertUpdatedAtProperty = "updated_at";

	private ArrayList<Alert> alertsList = null;


	private Activity contextActivity = null;	
	private Handler handler = null;
	private String deviceId = null;
	public String error_message = null;

	/**
	 * Starts at -1 and is raised by fetchMoreItems before each paged request, so the first call
	 * asks for page 0.
	 */
	private int page_number;
	private int total_items;
	/**
	 * Set by reload and cleared at the end of setRows; while true, the next run refetches from
	 * page 1 and replaces the list instead of appending to it.
	 */
	private Boolean isReload = false;


	public DeviceAlertsAPI(Activity contextActivity,Handler handler, String deviceId) {
		this.contextActivity = contextActivity;
		this.deviceId = deviceId;
		this.handler = handler;

		alertsList = new ArrayList<Alert>();

		this.error_message = "";
		this.page_number = -1;
		// Until the first answer sets total_items, -1 / 25 is 0 and canFetchMoreItems returns
		// false.
		this.total_items = -1;
		this.isReload = false;
	}


	public ArrayList<Alert> getAlertsList() {
		return alertsList;
	}

	public void setAlertsList(ArrayList<Alert> alertsList) {
		this.alertsList = alertsList;
	}


	public Thread deviceAlertsThread  = new Thread(){

		@Override
		public void run() {		
			try{	

				Networking netUtil = new Networking(contextActivity);
				String url;

				if (isReload){
					// A reload asks for as many items as are already held, in one page, so the
					// refreshed list keeps its length; e.g. with 50 alerts loaded the request is
					// per_page=50&page=1, and with an empty list it is per_page=0.
					url = String.format(URL_DEVICE_ALERTS, deviceId, String.valueOf(alertsList.size()), "1");	
				}
				else{
					url = String.format(URL_DEVICE_ALERTS, deviceId, String.valueOf(25), String.valueOf(page_number));
				}

				String data = netUtil.getDataFromURL(url);
				// The total entry count comes from the response; canFetchMoreItems depends on it.
				total_items = netUtil.getTOTAL_ENTRIES();

				JSONArray response = JSONUtilities.isJSONArray(data);
				Message msg = new Message();

				// When isJSONArray yields null, msg keeps its default what of 0, so the handler
				// still gets a message but alertsList is unchanged.
				if(response != null){
					// Entries are reordered by their updated_at value before parsing, so
					// alertsList follows that order within each page.
					response = JSONUtilities.selectionSort(response, deviceAlertUpdatedAtProperty, false);

					setRows(response);

					msg.what = 1;

				}

				handler.sendMessage(msg);
				interrupt();	

			}	
			catch(Exception e){
				ExceptionHandler.handleException(e, contextActivity, handler);
			}
		}
	};


	private void setRows(JSONArray list) {

		// On reload the old alerts are dropped first, so the parsed page replaces the list;
		// otherwise each page is appended.
		if(isReload){
			this.alertsList.clear();
		}				

		for(int i = 0; i < list.length(); i = i + 1){

			Alert alert = new Alert();
			JSONObject object = null;

			// An entry that is not a JSON object is skipped rather than added as an empty Alert.
			try {
				object = list.getJSONObject(i);
			} catch (JSONException e) {
				continue;
			}			

			// A missing text field becomes an empty string, so one absent key does not lose the
			// rest of the alert.
			try {
				alert.setTitle(object.getString(deviceAlertTitleProperty));
			} catch (JSONException e) {
				alert.setTitle("");
			}		

			try {
				alert.setMessage(object.getString(deviceAlertMessageProperty));
			} catch (JSONException e) {
				alert.setMessage("");
			}

			try {
				alert.setMonitorableType(object.getString(deviceAlertMonitorableTypeProperty));
			} catch (JSONException e) {
				alert.setMonitorableType("");
			}	

			// A date that is absent or does not match year/month/day hours:minutes:seconds
			// followed by a time zone leaves the value null.
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z");
				Date date = dateFormat.parse(object.getString(deviceAlertCreatedAtProperty));
				alert.setCreatedAt(date);
			} catch (ParseException e) {
				alert.setCreatedAt(null);	
			} catch (JSONException e) {
				alert.setCreatedAt(null);	
			}

			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z");
				Date date = dateFormat.parse(object.getString(deviceAlertUpdatedAtProperty));
				alert.setUpdatedAt(date);
			} catch (ParseException e) {
				alert.setUpdatedAt(null);	
			} catch (JSONException e) {
				alert.setUpdatedAt(null);	
			}						

			this.alertsList.add(alert);
		}	

		this.isReload = false;

	}

	public Boolean canFetchMoreItems(){
		Boolean canFetch = false;		

		// Integer division at 25 per page: 60 total items give 2 pages, so the method returns true
		// while page_number is at most 2 and false at page 3; fewer than 25 items give 0 pages and
		// always false.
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
		this.page_number++;
		if (!this.deviceAlertsThread.isInterrupted()){ 
			this.deviceAlertsThread.interrupt();
		}
		// Runs the request on a new background thread, not the calling one.
		new Thread(this.deviceAlertsThread).start();
	}

	public void reload(){
		// page_number is left as it is, so paging after a reload continues from the page already
		// reached.
		this.isReload = true;
		if (this.deviceAlertsThread != null){
			if (!this.deviceAlertsThread.isInterrupted()){
				this.deviceAlertsThread.interrupt();
			}
		}		
		new Thread(this.deviceAlertsThread).start();
	}


}
