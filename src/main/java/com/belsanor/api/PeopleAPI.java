/*
 * Loads the active user directory and downloads or uploads a person's avatar image, each on its
 * own background thread that reports back by sending a Message with a what code to the caller's
 * Handler. Callers set personID, thumbnail or personAvatarPath through the setters before starting
 * the matching thread field. The headshot thread also writes thumbnail, which the photo upload
 * thread reads. Parsing the directory reply fills peopleList in place, so a list taken from
 * getPeopleList earlier sees the new entries unless setPeopleList has replaced it. Exceptions in
 * any thread go to ExceptionHandler with the same handler.
 */
package com.belsanor.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.belsanor.common.Cache;
import com.belsanor.common.ExceptionHandler;
import com.belsanor.models.Person;
import com.belsanor.utilities.JSONUtilities;
import com.belsanor.utilities.Networking;
import com.belsanor.utilities.Persistance;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleAPI {
	
	private Activity contextActivity = null;	
	private ArrayList<Person> peopleList = null;
	private Handler handler = null;
	/**
	 * Bitmap shared by the two image threads: set by setThumbnail or by a successful headshot
	 * download, and it must be non-null before postPersonPhotoThread sends anything.
	 */
	private Bitmap thumbnail = null;
	/**
	 * An empty string, not null, means no person is selected; the constructor starts it empty, so
	 * postPersonPhotoThread does nothing until setPersonID is called.
	 */
	private String personID = null;
	/**
	 * Appended directly to the stored server address; while it is empty the headshot thread skips
	 * the download.
	 */
	private String personAvatarPath = null;
	
	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setPersonAvatarPath(String personAvatarPath) {
		this.personAvatarPath = personAvatarPath;
	}

	public void setPersonID(String personID) {
		this.personID = personID;
	}
	public static final String AVATAR_PATH_KEY = "avatar_path";
	public static final String PEOPLE_URI = "api/users.json?active=true";
	
	/**
	 * JSON field names read from each directory entry in createPeopleList; a missing key leaves
	 * that Person field as an empty string.
	 */
	public static final String PERSON_ID = "id";
	public static final String CELL_PHONE_KEY = "cell_phone";
	public static final String DEPARMENT_KEY = "department";
	public static final String EMAIL_KEY = "email";
	public static final String FIRST_NAME_KEY = "first_name";
	public static final String LAST_NAME_KEY = "last_name";
	public static final String LOCATION_KEY = "location";
	public static final String OFFICE_PHONE_KEY = "office_phone";
	public static final String ROLE_KEY = "role";
	public static final String START_DATE_KEY = "start_date";
	public static final String SUPERVISOR_ID_KEY = "supervisor_id";
	public static final String TITLE_KEY = "title";
	
	
	public ArrayList<Person> getPeopleList() {
		return peopleList;
	}

	public void setPeopleList(ArrayList<Person> peopleList) {
		this.peopleList = peopleList;
	}

	/**
	 * The handler receives every result message from the three threads. The list starts empty, and
	 * the id and avatar path start empty, which keeps both image threads idle until the setters
	 * are called.
	 */
	public PeopleAPI(Activity context, Handler handler){
		contextActivity = context;
		this.handler = handler;
		thumbnail = null;
		personID = "";
		peopleList = new ArrayList<Person>();
		thumbnail = null;
		personAvatarPath = "";
	}
	
	/**
	 * Sends what=1 when the body parses as a JSON array, and what=0 for any other body.
	 */
	public Thread peopleListThread = new Thread() {
		// Each thread field is a single Thread instance, so it can be started once per PeopleAPI;
		// a second start throws IllegalThreadStateException.
		public void run() {
			try{
				Networking net = new Networking(contextActivity);
				String data = net.getDataFromURL(PEOPLE_URI);
				JSONArray response = JSONUtilities.isJSONArray(data);
				if(response != null) {
					// The list is filled before the message is sent, so the handler can read
					// getPeopleList as soon as it sees what=1.
					createPeopleList(response);
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					handler.sendEmptyMessage(0);
				}
				interrupt();
			} catch(Exception e){
				ExceptionHandler.handleException(e, contextActivity, handler);
			}
		}
	};
	
	public Thread postPersonPhotoThread = new Thread()
	{
		public void run(){
			// Without both a bitmap and a non-empty person id, the thread ends without sending any
			// message, so no reply arrives in that case.
			if((thumbnail != null) && !"".equals(personID)){
				Message msg=new Message();
				Networking net = new Networking(contextActivity);
				try{
					// Posts the bitmap for personID to the attachments endpoint. An empty reply is
					// reported as what=-1 and anything else as what=1.
					String data = net.postAvatarToURL("attachments.json", thumbnail, personID);
					if (data == ""){
						msg.what = -1;
					}else{
						msg.what = 1;
					}
					handler.sendMessage(msg);
					interrupt();
				}catch(Exception ex){
					ExceptionHandler.handleException(ex, contextActivity, handler);
				}
			}
			
		}
	};
	
	public Thread getPersonHeadshotThread = new Thread(){
		
		public void run(){
			if(!"".equals(personAvatarPath)){
				Message msg = new Message();
				Persistance persintance = new Persistance(contextActivity);
				String serverURL = persintance.getServer();
				// Plain concatenation with no separator added, so the stored server address and
				// the avatar path must together form the full URL.
				String avatarURL = serverURL + personAvatarPath;
				try{
					Networking net = new Networking(contextActivity);
					thumbnail = net.getDrawable(avatarURL);
					// On success the image is kept in thumbnail and also stored in the shared
					// Cache before what=1 is sent; a null bitmap sends what=-1.
					if (thumbnail != null){
						Cache.getInstance().setPersonThumbnail(thumbnail);
						msg.what = 1;
					}else{
						msg.what = -1;
					}
					handler.sendMessage(msg);
					interrupt();
				}catch(Exception ex){
					ExceptionHandler.handleException(ex, contextActivity, handler);
				}
			}
		}
	};
	
	/**
	 * Reuses the existing list when there is one, clearing it first, so repeated fetches replace
	 * entries rather than append to them.
	 */
	public void createPeopleList(JSONArray response){
		if(peopleList != null){
			peopleList.clear();
		}else{
			peopleList = new ArrayList<Person>();
		}
		
		for (int i=0; i < response.length(); i ++){
			JSONObject tmp = null;
			try {
				tmp = response.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Each field falls back to an empty string when its key is absent; getString also
			// turns non-string JSON values such as numbers into text.
			String current_id = "";			
			try{
				current_id = tmp.getString(PERSON_ID);
			}catch(JSONException exception){
				
			}
			
			String cell_phone = "";
			try {
				cell_phone = tmp.getString(CELL_PHONE_KEY);
			} catch (JSONException e) {
			}
			
			String department = "";
			try {
				department = tmp.getString(DEPARMENT_KEY);
			} catch (JSONException e) {
			}
			
			String email = "";
			try {
				email = tmp.getString(EMAIL_KEY);
			} catch (JSONException e) {
			}
			
			String first_name = "";
			try {
				first_name = tmp.getString(FIRST_NAME_KEY);
			} catch (JSONException e) {
			}
			
			String last_name = "";
			try {
				last_name = tmp.getString(LAST_NAME_KEY);
			} catch (JSONException e) {
			}
			
			String location = "";
			try {
				location = tmp.getString(LOCATION_KEY);
			} catch (JSONException e) {
			}
			
			String office_phone = "";
			try {
				office_phone = tmp.getString(OFFICE_PHONE_KEY);
			} catch (JSONException e) {
			}
			
			String role = "";
			try {
				role = tmp.getString(ROLE_KEY);
			} catch (JSONException e) {
			}

			String start_date = "";
			try {
				start_date = tmp.getString(START_DATE_KEY);
			} catch (JSONException e) {
			}

			String supervisor_id = "";
			try {
				supervisor_id = tmp.getString(SUPERVISOR_ID_KEY);
			} catch (JSONException e) {
			}
			
			String title = "";
			try {
				title = tmp.getString(TITLE_KEY);
			} catch (JSONException e) {
			}
			
			String avatar_path = "";
			try {
				avatar_path = tmp.getString(AVATAR_PATH_KEY);
			} catch (JSONException e) {
			}
			
			Person person = new Person(current_id, cell_phone, department, email, first_name, last_name, location, office_phone, role, start_date, supervisor_id, title, avatar_path);
			peopleList.add(person);
		}
	}
}
