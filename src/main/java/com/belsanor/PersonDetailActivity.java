/*
 * Shows one person's name, department, headshot and a list of contact rows built from
 * Person.toHashMapForScreenDetail(). Tapping a row or its action icon dials, texts or emails the
 * person. A camera capture is scaled so neither side exceeds 320 px and uploaded through
 * PeopleAPI. The upload result goes to postThumbnailHandler, whose success path starts a
 * people-list refresh reported to handler; that stores the sorted list in Cache and reloads the
 * detail. The headshot download reports to getThumbnailHandler, which takes the image from Cache.
 * person and thumbnail survive recreation through the instance-state bundle.
 */
package com.belsanor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings.Secure;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belsanor.api.PeopleAPI;
import com.belsanor.common.Cache;
import com.belsanor.models.MyNameComparable;
import com.belsanor.models.Person;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.message.BasicNameValuePair;

public class PersonDetailActivity extends GeneralView{

	private static final String PARAM_PERSON = "person";
	private Person  person;
	/**
	 * Last headshot shown, either downloaded or captured and scaled; saved in onSaveInstanceState
	 * and reused by findPerson and handler's success path.
	 */
	private Bitmap thumbnail;
	private ListView lv;
	private ImageView headShot;
	/**
	 * Replaced by each request; handler reads the people list from whichever instance is current
	 * when its message arrives.
	 */
	private PeopleAPI api;
	/**
	 * Request code passed with the camera intent; onActivityResult matches it as the literal case
	 * 0.
	 */
	private static final int TAKE_PICTURE = 0;
	/**
	 * Upper bound in pixels for both sides of an uploaded capture.
	 */
	private static final int PICTURE_MAX_SIZE = 320;
	
	public static final int ERROR_RESPONSE = -1;
	public static final int SUCESSFULL_RESPONSE = 1;
	
	static final String CALL = "Call";
	static final String SEND_MESSAGE = "Send message";
	static final String TITLE_SCREEN_PERSON = "Info";
	static final int MOBILE = 0;
	static final int MAIN = 2;
	
	
	/**
	 * The action icon's tag is the row position set in getView, stored as an Integer, so toString
	 * and parseInt recover it.
	 */
	View.OnClickListener onCallPersonClicked = new View.OnClickListener() {
		
		public void onClick(View v) {
			int position = Integer.parseInt(v.getTag().toString());
			callPerson(position);
		}
	};
	
	View.OnClickListener onSendMessageClicked = new View.OnClickListener() {
		
		public void onClick(View v) {
			int position = Integer.parseInt(v.getTag().toString());
			sendMsg(position);
		}
	};
	
	View.OnClickListener onSendEmailClicked = new View.OnClickListener() {
		
		public void onClick(View v) {			
			sendEmail();
		}
	};
	
	/**
	 * Looks up the entry at pos and picks the cell number for "mobile_call" or the office number
	 * for "main_call"; any other name leaves the number empty. A null ANDROID_ID shows an alert
	 * instead. ACTION_DIAL only opens the dialer with the number filled in; it does not place the
	 * call.
	 */
	private void callPerson(int pos){
		String phoneNumber= "";
		BasicNameValuePair obj = person.toHashMapForScreenDetail().get(pos);				
		String androidId = Secure.getString(getApplicationContext().getContentResolver(),
		 		Secure.ANDROID_ID); 
		 if (androidId== null)
		 	showAlertMessage("Error", "This device can't make phone calls");
		 else{		
			 if (obj.getName().equals("mobile_call"))
					phoneNumber = person.getCell_phone();
				else if (obj.getName().equals("main_call"))
					phoneNumber = person.getOffice_phone();
				
				// Dashes are dropped before building the tel: URI, e.g. "555-123-4567" becomes
				// "5551234567".
				phoneNumber = phoneNumber.replaceAll("-", "");
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ phoneNumber));
				startActivity(intent); 
		 }
	}
	
	/**
	 * Same name-to-number mapping as callPerson, but for "mobile_msg" and "main_msg". The number
	 * goes both into the smsto: URI and the "address" extra, and a chooser lets the user pick the
	 * SMS app.
	 */
	private void sendMsg(int pos){
		String phoneNumber= "";
		
		BasicNameValuePair obj = person.toHashMapForScreenDetail().get(pos);				

		if (obj.getName().equals("mobile_msg"))
				phoneNumber = person.getCell_phone();
			else if (obj.getName().equals("main_msg"))
				phoneNumber = person.getOffice_phone();			
			Intent smsIntent = new Intent(android.content.Intent.ACTION_SENDTO,
	                Uri.parse("smsto:"+ phoneNumber));
			smsIntent.putExtra("address", phoneNumber);
			startActivity(Intent.createChooser(smsIntent, "Select SMS application."));			
		
	}
	
	
	/**
	 * Does nothing when the email is empty; otherwise opens a chooser of email apps with fixed
	 * subject and body text.
	 */
	private void sendEmail(){
		if(!person.getEmail().equals("")) {
		    final Intent i = new Intent(android.content.Intent.ACTION_SEND);
		    i.setType("message/rfc822");
		    i.putExtra(android.content.Intent.EXTRA_EMAIL,
		            new String[]{person.getEmail()});
		    i.putExtra(android.content.Intent.EXTRA_SUBJECT,
		            "subject goes here");
		    i.putExtra(android.content.Intent.EXTRA_TEXT, "body goes here");
		    startActivity(Intent.createChooser(i, "Select email application."));
		}
	}
	/**
	 * Renders each contact entry as a row with a label, a Cell/Office/empty tag, the value and an
	 * action icon; rows are reused through convertView.
	 */
	public class MyCustomAdapter extends ArrayAdapter<BasicNameValuePair>{
		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<BasicNameValuePair> personPerfil) {
			super(context, textViewResourceId, personPerfil);
			
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View row = convertView;
	 
			if(row == null)
			{
				row = getLayoutInflater().inflate(R.layout.person_item_value, parent, false);
				
			}
			
			 
			// Calls toHashMapForScreenDetail again for each row and indexes it by position, so
			// that method must return entries in the same order as the list passed to the
			// constructor.
			BasicNameValuePair obj = person.toHashMapForScreenDetail().get(position);
			
			TextView txtLabel = (TextView)row.findViewById(R.id.labelName);
			TextView txtMain = (TextView)row.findViewById(R.id.labelMain);
			ImageView btnAction = (ImageView)row.findViewById(R.id.btnAction);
			// The position stored here is what onCallPersonClicked and onSendMessageClicked parse
			// back.
			btnAction.setTag(position);
			// This block sets the label and icon; the txtMain text it writes is replaced by the
			// block below. For "main_call": label "Call", call icon, then "Office".
			if(obj.getName().equals("mobile_call") || obj.getName().equals("main_call")) 
					{
						txtLabel.setText(CALL);
						txtMain.setText("Office");
						btnAction.setBackgroundResource(R.drawable.btn_call_person_bg_selector);
					}
				 else{
					 if(obj.getName().equals("mobile_msg") || obj.getName().equals("main_msg")){
						 txtLabel.setText(SEND_MESSAGE);
						 txtMain.setText("Cell");
						 btnAction.setBackgroundResource(R.drawable.btn_post_person_bg_selector);
					 }
					 else{
						if(obj.getName().equals("email")){
							txtMain.setText("");
							txtLabel.setText("Work");
							btnAction.setBackgroundResource(R.drawable.btn_email_person_bg_selector);
						}
					}
				 }
			
			// Sets the final txtMain text: mobile entries show "Cell", main entries "Office",
			// email none. A name matching no branch keeps whatever a recycled row showed before.
			if(obj.getName().equals("mobile_call") || obj.getName().equals("mobile_msg"))
			{
				txtMain.setText("Cell");
			}
			else{
				if(obj.getName().equals("main_call") || obj.getName().equals("main_msg")){
					txtMain.setText("Office");
				}
				else{
					if(obj.getName().equals("email")){
						txtMain.setText("");
					}
				}
			}
			TextView txtValue = (TextView)row.findViewById(R.id.value);		
			txtValue.setText(obj.getValue());
			// The entry name becomes the row tag, which the item click listeners compare to choose
			// call, message or email.
			row.setTag(obj.getName());
			 
			return row;
		}
	
	}

	/**
	 * Case 0 handles the camera result. The "data" extra holds a Bitmap, which is scaled down when
	 * too large and then uploaded, with a loading icon shown until the refresh finishes. Any
	 * exception in that path shows a "Failed to load" dialog. A cancelled capture is only tracked.
	 * Case 200 reapplies the thumbnail through findPerson.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) { 
	    case 0:
	    	if (resultCode == RESULT_OK) {
	    		try{
		    	    thumbnail= (Bitmap) data.getExtras().get("data");
		    	    int height = thumbnail.getHeight();
		    	    int width = thumbnail.getWidth();
	
		    	    if(height > PICTURE_MAX_SIZE || width > PICTURE_MAX_SIZE){
		    	    	
		    	    	if(height > width){ //limit height
		    	    		// Height is the longer side, so it becomes 320 and the width keeps the
		    	    		// ratio, e.g. 480 wide by 640 high gives 480*320/640 = 240 wide.
		    	    		thumbnail = getResizedBitmap(thumbnail, PICTURE_MAX_SIZE, (width * PICTURE_MAX_SIZE) / height);			    	    		
		    	    	} 
			    	    else{   //limit width
			    	    	// Also reached when the sides are equal. For example, 640 wide by 480
			    	    	// high gives 320 wide and 480*320/640 = 240 high; integer division
			    	    	// drops any fraction.
			    	    	thumbnail = getResizedBitmap(thumbnail, (height * PICTURE_MAX_SIZE) / width, PICTURE_MAX_SIZE);		    	    		
			    	    }
		    	    }
		    	    
			    	// The person id and thumbnail must be set before the upload thread starts,
			    	// since it reads them.
			    	api = new PeopleAPI(this, postThumbnailHandler);	    			    	
					api.setPersonID(person.getPersonID());
					api.setThumbnail(thumbnail);
					api.postPersonPhotoThread.start();					
					findViewById(R.id.loadingIconHeadShot).setVisibility(View.VISIBLE);					
					trackEvent("actions", "photos", "upload", 1);
					  
		    	}catch (Exception e) {
					showingDialog("Error", "Failed to load");
				}
	    	}
	    	if (resultCode == RESULT_CANCELED) {
	    		trackEvent("actions", "photos", "cancel", 1);
	    	}
	    	    
	    	break;
	    case 200:
	    	findPerson();
	    	break;	    
	   }
	}		
	/**
	 * Arguments are in height, width order, matching the calls in onActivityResult. Each axis gets
	 * its own scale factor, e.g. 480 wide to 240 gives 0.5, and createBitmap applies the matrix to
	 * the whole source without filtering.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
	    int width = bm.getWidth();
	    int height = bm.getHeight();
	    
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	    
	    // CREATE A MATRIX FOR THE MANIPULATION
	        Matrix matrix = new Matrix();
	    // RESIZE THE BIT MAP
	    matrix.postScale(scaleWidth, scaleHeight);

	    // "RECREATE" THE NEW BITMAP
	    Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	    	    
	    return resizedBitmap;
	}
	
	
	/**
	 * Scans the cached people list for entries whose id matches this person and, for each match,
	 * sets the headshot background to the current thumbnail; person itself is not changed.
	 */
	public void findPerson(){
		for( Person personObj :Cache.getInstance().getPeopleList()) {
			if(person.getPersonID().equals(personObj.getPersonID())){
				ImageView headShot = (ImageView)findViewById(R.id.headShot);				    	
		    	headShot.setBackgroundDrawable(new BitmapDrawable(thumbnail));
			}
		}
		
	}
	@Override    
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);        
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read in restoreActivity.
		outState.putParcelable("person", person);
		outState.putParcelable("thumbnail", thumbnail);   
		super.onSaveInstanceState(outState);
	}
	/**
	 * On a first start the person comes from the intent and the headshot is downloaded; after
	 * recreation the saved person and thumbnail are shown without a new download. The page view is
	 * tracked in both cases.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		addLayoutWithActionBar(R.layout.people_detail);
		setOnlyTitleOnActionBar(TITLE_SCREEN_PERSON);			
        setContentView(R.layout.people_detail);
		Button camera = (Button)findViewById(R.id.quick_btnCamera);
		camera.setVisibility(View.VISIBLE);
		Button assignTicket = (Button)findViewById(R.id.quick_assignTicket);
		assignTicket.setVisibility(View.VISIBLE);		
		
		if (savedInstanceState == null)
		{
			// On a first start the Person comes from the intent extra keyed
			// "com.belsanor.models".
			person = getIntent().getParcelableExtra("com.belsanor.models");
			loadsPersonDetail(person);
		}
		else{
			restoreActivity(savedInstanceState);
			loadsPersonDetailRestored(person);
		}
		Cache.getInstance().getTracker().trackPageView("/person");
		Cache.getInstance().getTracker().dispatch();
				
	}
	
	
	private void restoreActivity(Bundle savedInstanceState){		
		// A recreated activity opens a fresh analytics session before reading its saved state.
		Cache.getInstance().getTracker().startNewSession("UA-XXXXXX-XX", getApplication());
			
		person = savedInstanceState.getParcelable("person");
		thumbnail = savedInstanceState.getParcelable("thumbnail");		
	}	
	
	/**
	 * Opens the ticket editor with this person's email in the "assign_ticket" extra.
	 */
	public void onAssignClick(View v) {
		Intent i = new Intent(this, TicketEditableActivity.class);
		i.putExtra("assign_ticket", person.getEmail());
		startActivity(i);
	}
	
	/**
	 * Fills the name as "first last" and the department, starts the headshot download reported to
	 * getThumbnailHandler, and binds the contact list with its click handling. The handler's
	 * success path calls this again, which starts another download.
	 */
	private void loadsPersonDetail(Person person){		
		TextView txtName = (TextView)findViewById(R.id.txtPersonName);
		TextView txtDeparment = (TextView)findViewById(R.id.txtDepartment);
		txtName.setText(person.getName() + " " + person.getLast_name());
		txtDeparment.setText(person.getDepartment());
		headShot  = (ImageView)findViewById(R.id.headShot);
		
		api = new PeopleAPI(this, getThumbnailHandler);
		api.setPersonAvatarPath(person.getAvatar_path());
		api.getPersonHeadshotThread.start();
		lv = (ListView)findViewById(R.id.listview);
	  	lv.setItemsCanFocus(true);
		MyCustomAdapter adapter = new MyCustomAdapter(this, R.layout.person_item_value, person.toHashMapForScreenDetail());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View row, int position,
					long arg3) {
						
				if(row.getTag().toString() == "mobile_call" || row.getTag().toString() == "main_call"){
					callPerson(position);
				}else{
					if(row.getTag().toString() == "mobile_msg" || row.getTag().toString() == "main_msg"){					
						sendMsg(position);
					}
					else{
						if(row.getTag().toString() == "email"){					
							sendEmail();
						}
					}
				} 
			
			} 
		});
		
	}
	
	/**
	 * Same as loadsPersonDetail, but shows the saved thumbnail instead of starting a download.
	 */
	private void loadsPersonDetailRestored(Person person){
		TextView txtName = (TextView)findViewById(R.id.txtPersonName);
		TextView txtDeparment = (TextView)findViewById(R.id.txtDepartment);
		txtName.setText(person.getName() + " " + person.getLast_name());
		txtDeparment.setText(person.getDepartment());
		headShot = (ImageView)findViewById(R.id.headShot);
		headShot.setImageBitmap(thumbnail);
		
		lv = (ListView)findViewById(R.id.listview);
	  	lv.setItemsCanFocus(true);
		MyCustomAdapter adapter = new MyCustomAdapter(this, R.layout.person_item_value, person.toHashMapForScreenDetail());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View row, int position,
					long arg3) {
						
				if(row.getTag().toString() == "mobile_call" || row.getTag().toString() == "main_call"){
					callPerson(position);
				}else{
					if(row.getTag().toString() == "mobile_msg" || row.getTag().toString() == "main_msg"){					
						sendMsg(position);
					}
					else{
						if(row.getTag().toString() == "email"){					
							sendEmail();					
						}
					}
				}				
			} 
		});
		
	}

	
	/**
	 * Receives the people-list refresh started after a successful upload; exceptions while
	 * handling are only logged.
	 */
	private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
	            switch (msg.what) {
	                               
	                case ERROR_RESPONSE:
	                    // A failed refresh clears the cached people list before the error is
	                    // shown.
	                    Cache.getInstance().setPeopleList(null);
	                	handleError(msg);                    
	                    break;

	                case SUCESSFULL_RESPONSE:
	                    handleSuccess();
	                    break;

	            }
            } catch (Exception e) {
                Log.e("PersonDetail", "Error handling api's reponse");
            }
        }

        // Sorts the fetched list by MyNameComparable, shows the captured thumbnail, and replaces
        // the cached list. It then swaps in the matching fetched Person and reloads the screen
        // from it before hiding the loading icon.
        public void handleSuccess() {
			
			if (api != null) {
				Collections.sort(api.getPeopleList(), new MyNameComparable());
		    	headShot.setBackgroundDrawable(new BitmapDrawable(thumbnail));
		    	
		    	//update cache
				Cache.getInstance().setPeopleList(api.getPeopleList());
			
				
				for (Person per : api.getPeopleList()) {
				if(per.getPersonID().equals(person.getPersonID())){
					person = per;
					loadsPersonDetail(person);
					}
				}
				findViewById(R.id.loadingIconHeadShot).setVisibility(View.INVISIBLE);
			}
		}
        
        // A missing ERROR_MESSAGE becomes an empty string. A non-empty EXTRA_ERROR_MESSAGE selects
        // the two-part error dialog; otherwise a simple alert is shown.
        public void handleError(Message msg) {
			if (msg != null && msg.getData() != null) {
				Bundle bundle = msg.getData();
				String errorMsg = "";
				
				if(bundle.getString("ERROR_MESSAGE") == null){
					errorMsg = "";
				} 
				else{
					errorMsg = bundle.getString("ERROR_MESSAGE");
				}
				
				String extraMsg = bundle.getString("EXTRA_ERROR_MESSAGE");
				
				if (extraMsg != null && extraMsg.compareTo("") != 0)
					showErrorMessage("Error", errorMsg, extraMsg);
				else
					showAlertMessage("Error", errorMsg);
			}
		}
	};
	
	/**
	 * Receives the photo upload result; on success it starts the people-list refresh whose result
	 * goes to handler.
	 */
	private Handler postThumbnailHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
           	
            switch (msg.what) {
                case ERROR_RESPONSE:
                	handleError(msg);                    
                    break;

                case SUCESSFULL_RESPONSE:
                    handleSuccess();
                    break;
            }
        }

        public void handleSuccess() {
        	api = new PeopleAPI(PersonDetailActivity.this, handler);
    		api.peopleListThread.start();
		}
        
        public void handleError(Message msg) {
			if (msg != null && msg.getData() != null) {
				Bundle bundle = msg.getData();
				String errorMsg;
				
				if(bundle == null){
					errorMsg = "";	
				}
				else{
					errorMsg = bundle.getString("ERROR_MESSAGE");
				}
				
				String extraMsg = bundle.getString("EXTRA_ERROR_MESSAGE");
				
				if (extraMsg != null && extraMsg.compareTo("") != 0)
					showErrorMessage("Error", errorMsg, extraMsg);
				else
					showAlertMessage("Error", errorMsg);
			}
		}        
    };
    
    /**
     * Receives the headshot download result; the image is handed over through Cache rather than
     * the message.
     */
    private Handler getThumbnailHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {          	
            switch (msg.what) {
                case ERROR_RESPONSE:
                	handleError(msg);                    
                    break;

                case SUCESSFULL_RESPONSE:
                    handleSuccess();
                    break;
            }
        }

        public void handleSuccess() {
				headShot.setImageBitmap(Cache.getInstance().getPersonThumbnail());
				thumbnail = Cache.getInstance().getPersonThumbnail(); //storing thumbnail to restore it if needed.
				// Clearing the shared slot keeps a later read from picking up this person's image.
				Cache.getInstance().setPersonThumbnail(null);			
		    	
		}
        
        public void handleError(Message msg) {
			if (msg != null && msg.getData() != null) {
				Bundle bundle = msg.getData();
				String errorMsg;
				
				if(bundle == null){
					errorMsg = "";	
				}
				else{
					errorMsg = bundle.getString("ERROR_MESSAGE");
				}
				
				String extraMsg = bundle.getString("EXTRA_ERROR_MESSAGE");
				
				if (extraMsg != null && extraMsg.compareTo("") != 0)
					showErrorMessage("Error", errorMsg, extraMsg);
				else
					showAlertMessage("Error", errorMsg);
			}
		}        
    };
    
    /**
     * The result comes back to onActivityResult under TAKE_PICTURE.
     */
    public void onCameraClick(View v){
    	trackEvent("actions", "photos", "new", 1);
    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, TAKE_PICTURE);
    }

}
