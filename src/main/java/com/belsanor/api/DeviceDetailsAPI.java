/*
 * Fetches the details of the device or devices named by deviceId on a background thread and hands
 * them to the caller through a Handler. The deviceDetailsThread field holds the work: its run
 * method requests the devices endpoint with that id. When the body is a JSON array, run rebuilds
 * deviceList through setRows and sends a message with what set to 1. Whoever runs the thread waits
 * for that message and then reads the public deviceList. Fields absent from the response get fixed
 * defaults, so each parsed Device has every field that setRows handles filled.
 */
package com.belsanor.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.belsanor.common.ExceptionHandler;
import com.belsanor.models.Device;
import com.belsanor.utilities.JSONUtilities;
import com.belsanor.utilities.Networking;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDetailsAPI {

	/**
	 * The id is inserted as is into the ids query parameter; no encoding is applied here.
	 */
	private static final String URL_DEVICE_DETAILS = "api/devices.json?ids=%s";


	/**
	 * JSON keys read from each device object in setRows.
	 */
	private static final String deviceIPAddressProperty = "ip_address";
	private static final String deviceNameProperty = "name";
	private static final String deviceAssetTagProperty = "asset_tag";
	private static final String deviceIconProperty = "icon";
	private static final String deviceLocationProperty = "location";
	private static final String deviceOnlineAtProperty = "online_at";
	private static final String deviceOfflineAtProperty = "offline_at";
	private static final String deviceErrorAlertCountProperty = "error_alert_count";
	private static final String deviceMemoryProperty = "memory";
	private static final String deviceSerialNumberProperty = "serial_number";
	private static final String devicePrimaryOwnerNameProperty = "primary_owner_name";
	private static final String deviceDeviceTypeProperty = "device_type";
	private static final String deviceWarningAlertCountProperty = "warning_alert_count";
	private static final String deviceManufacturerProperty = "manufacturer";
	private static final String deviceModelProperty = "model";
	private static final String deviceProcessorTypeProperty = "processor_type";
	private static final String deviceOperatingSystemProperty = "operating_system";
	private static final String deviceSiteNameProperty = "site_name";
	private static final String deviceOpenTicketCountProperty = "open_ticket_count";

	/**
	 * Public and filled on the worker thread; it is cleared and refilled on every run that gets an
	 * array, so readers should wait for the what=1 message before reading it.
	 */
	public ArrayList<Device> deviceList = new ArrayList<Device>();

	private Activity contextActivity;	
	private Handler handler = null;
	private String deviceId = null;		


	public DeviceDetailsAPI(Activity contextActivity, Handler handler, String deviceId) {
		this.contextActivity = contextActivity;
		this.deviceId = deviceId;
		this.handler = handler;
	}

	public Thread deviceDetailsThread  = new Thread(){

		@Override
		public void run() {		
			try{	

				Networking netUtil = new Networking(contextActivity);

				// E.g. a deviceId of 42 gives the relative request api/devices.json?ids=42.
				String url = String.format(URL_DEVICE_DETAILS, deviceId);
				String data = netUtil.getDataFromURL(url);

				JSONArray response = JSONUtilities.isJSONArray(data);
				Message msg = new Message();

				// When the body is not an array, deviceList keeps its previous contents and the
				// message goes out with the default what of 0.
				if(response != null){
					setRows(response);
					msg.what = 1;					
				}

				handler.sendMessage(msg);
				interrupt();	

			}	
			catch(Exception e){
				// Network or parse failures are passed to ExceptionHandler together with the
				// handler instead of the normal message.
				ExceptionHandler.handleException(e, contextActivity, handler);
			}

		}
	};

	private void setRows(JSONArray list) {

		// Cleared before parsing, so the list holds only devices from the latest response, never a
		// mix of old and new.
		deviceList.clear();

		for(int i = 0; i < list.length(); i = i + 1){

			Device device = new Device();
			JSONObject object = null;

			// Entries that are not JSON objects are skipped, so deviceList can be shorter than the
			// array.
			try {
				object = list.getJSONObject(i);
			} catch (JSONException e) {
				continue;
			}

			// The id key is read by its literal name rather than through a constant; if it is
			// missing the id is an empty string.
			try {
				device.setId(object.getString("id"));
			} catch (JSONException e) {
				device.setId("");
			}
			
			try {
				device.setManufacturer(object.getString(deviceManufacturerProperty));
			} catch (JSONException e) {
				device.setManufacturer("");
			}			

			try {
				device.setModel(object.getString(deviceModelProperty));
			} catch (JSONException e) {
				device.setModel("");
			}

			try {
				device.setIp(object.getString(deviceIPAddressProperty));
			} catch (JSONException e) {
				device.setIp("");
			}			

			// Memory is read as a long and the alert and ticket counts as ints; a missing or
			// non-numeric value becomes 0 instead of dropping the device.
			try {
				device.setMemory(object.getLong(deviceMemoryProperty));
			} catch (JSONException e) {
				device.setMemory(0L);
			}

			try {
				device.setOs(object.getString(deviceOperatingSystemProperty));
			} catch (JSONException e) {
				device.setOs("");
			}			

			try {
				device.setProcessor(object.getString(deviceProcessorTypeProperty));
			} catch (JSONException e) {
				device.setProcessor("");
			}

			try {
				device.setOwner(object.getString(devicePrimaryOwnerNameProperty));
			} catch (JSONException e) {
				device.setOwner("");
			}			

			try {
				device.setSn(object.getString(deviceSerialNumberProperty));
			} catch (JSONException e) {
				device.setSn("");
			}

			try {
				device.setName(object.getString(deviceNameProperty));
			} catch (JSONException e) {
				device.setName("");
			}			

			try {
				device.setType(object.getString(deviceDeviceTypeProperty));
			} catch (JSONException e) {
				device.setType("");
			}

			try {
				device.setAssetTag(object.getString(deviceAssetTagProperty));
			} catch (JSONException e) {
				device.setAssetTag("");
			}			

			try {
				device.setWarningAlertCount(object.getInt(deviceWarningAlertCountProperty));
			} catch (JSONException e) {
				device.setWarningAlertCount(0);
			}

			try {
				device.setIcon(object.getString(deviceIconProperty));
			} catch (JSONException e) {
				device.setIcon("");
			}			

			try {
				device.setLocation(object.getString(deviceLocationProperty));
			} catch (JSONException e) {
				device.setLocation("");
			}

			// A new SimpleDateFormat is built for each timestamp, so no formatter instance is
			// shared between threads; an offline_at or online_at that is absent or does not match
			// year/month/day hours:minutes:seconds followed by a time zone is stored as null.
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z");
				Date date = dateFormat.parse(object.getString(deviceOfflineAtProperty ));
				device.setOfflineAt(date);
			} catch (ParseException e) {
				device.setOfflineAt(null);		
			} catch (JSONException e) {
				device.setOfflineAt(null);		
			}

			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z");
				Date date = dateFormat.parse(object.getString(deviceOnlineAtProperty));
				device.setOnlineAt(date);
			} catch (JSONException e) {
				device.setOnlineAt(null);		
			} catch (ParseException e) {
				device.setOnlineAt(null);
			}

			try {
				device.setSiteName(object.getString(deviceSiteNameProperty));
			} catch (JSONException e) {
				device.setSiteName("");
			}			

			try {
				device.setErrorAlertCount(object.getInt(deviceErrorAlertCountProperty));
			} catch (JSONException e) {
				device.setErrorAlertCount(0);
			}			

			try {
				device.setOpenTicketCount(object.getInt(deviceOpenTicketCountProperty));
			} catch (JSONException e) {
				device.setOpenTicketCount(0);
			}
			

			// Added only after every field has been read or given its default.
			deviceList.add(device);
		}		


	}

}
