/*
 * Lets the user pick one of the locally stored credential profiles and log in with it through
 * LoginAPI, whose background thread reports back to the handler. The chosen profile is kept in two
 * places: the selected flag in the Persistance database and the checked row of the single-choice
 * list. setScreenComponents rebuilds the list from that flag after every reload. When Persistance
 * records a logged-in user and profiles exist, onCreate logs in automatically. On success the
 * handler records the login and opens Dashboard. On failure it shows an error dialog, then reloads
 * the profiles and rebuilds the list.
 */
package com.belsanor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belsanor.api.LoginAPI;
import com.belsanor.common.Cache;
import com.belsanor.models.LoginInformation;
import com.belsanor.utilities.Persistance;

import java.util.ArrayList;
import java.util.List;

public class Login extends GeneralView {
	private LoginAPI api;
	CredentialsListAdapter adapter;
	/**
	 * Filled by getDataFromDB(-1) in onCreate, onNewIntent and after each error dialog closes. The
	 * adapter and the click listeners index into it by position.
	 */
	private ArrayList<LoginInformation> profiles;
	private ListView lv;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Called when this existing instance is launched again. The "Close" extra set to true ends
		// the screen; any other intent reloads the profiles and rebuilds the list.
		if(intent.getBooleanExtra("Close", false))
			finish();
		else{
			Persistance persistance = new Persistance(this);
			profiles = persistance.getDataFromDB(-1);
			setScreenComponents();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The screen finishes, and the key event is still passed on to the superclass.
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void setScreenComponents() {
		lv = (ListView) findViewById(android.R.id.list);
		adapter = new CredentialsListAdapter(this,R.layout.credentials_list_item, profiles);
		lv.setAdapter(adapter);
		// In single-choice mode at most one row stays checked, so if several profiles carry the
		// selected flag, the last of them stays checked.
		lv.setItemsCanFocus(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv.setOnItemLongClickListener(onLongClickedProfile);
		lv.setOnItemClickListener(onCheckedProfile);
		for(int i = 0; i < profiles.size(); i++){
			if(profiles.get(i).isSelected()){
				lv.setItemChecked(i, true);
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// A recreated activity starts a new session on the shared tracker.
			Cache.getInstance().getTracker().startNewSession("UA-000000-0",this.getApplication());
		}

		setContentView(R.layout.login);

		Persistance persistance = new Persistance(this);

		profiles = persistance.getDataFromDB(-1);
		// Auto-login: the first profile becomes the current user, but loginClicked replaces it
		// with the checked profile if there is one. For example, if profile 2 has the selected
		// flag, row 2 is checked and profiles.get(2) is used.
		if (persistance.isLoggedInUser() && profiles.size()>0) {

			setScreenComponents();
			Cache.getInstance().setCurrentUser(profiles.get(0));
			loginClicked(findViewById(R.id.btnLogin));
		} else {
			Cache.getInstance().getTracker().trackPageView("/login");
			Cache.getInstance().getTracker().dispatch();
			
			// Cleared so that loginClicked reports "No Profile Selected" when no row is checked.
			Cache.getInstance().setCurrentUser(null);

			profiles = persistance.getDataFromDB(-1);

			setScreenComponents();
		}
	}
	
	private AdapterView.OnItemClickListener onCheckedProfile = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			Persistance persistance = new Persistance(Login.this);
			// deselect every profile, then mark the clicked one as selected
			for(LoginInformation profile : profiles){
				persistance.updateFromDataBase(profile.getId(), 0);
				profile.setSelected(false);
			}
			// The database stores 1 for the selected profile and 0 for every other one.
			persistance.updateFromDataBase(profiles.get(position).getId(), 1);
			profiles.get(position).setSelected(true);
		}
	};
	
	private AdapterView.OnItemLongClickListener onLongClickedProfile = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
			Intent intent = new Intent(Login.this, CredentialsManagerActivity.class);
			// The chosen profile is passed as a Parcelable to the editor, and this screen
			// finishes.
			intent.putExtra("profile", (Parcelable) profiles.get(position));
			startActivity(intent);
			finish();
			return false;
		}
	};

	public void newClicked(View v) {
		Intent intent = new Intent(this, CredentialsManagerActivity.class);
		startActivity(intent);
	}
	
	public void loginClicked(View v) {
		// Re-enabled at once when no profile is chosen, otherwise by the handler once LoginAPI
		// replies.
		v.setEnabled(false);
		// getCheckedItemPosition returns -1 when nothing is checked; the current user then stays
		// as it was.
		if(lv.getCheckedItemPosition() > -1 && lv.getCheckedItemPosition() <= profiles.size()){
			Cache.getInstance().setCurrentUser(profiles.get(lv.getCheckedItemPosition()));
		}
		if (Cache.getInstance().getCurrentUser()==null){
			showAlertMessage("Login Error","No Profile Selected");
			findViewById(R.id.btnLogin).setEnabled(true);
		}
		else {
			showLoadingIcon();
			// A new LoginAPI is created for each attempt, so each attempt starts a thread that has
			// never run.
			api = new LoginAPI(this, handler);
			api.loginThread.start();
		}
	}

	private Handler handler = new Handler() {
		
		// Handles message code 9, which LoginAPI sends when the server version is incompatible.
		private void handleBelsanorServerInvalid() {
			AlertDialog alertDialog = new AlertDialog.Builder(Login.this).create();
			alertDialog.setTitle("Error");
			alertDialog.setMessage("Incompatible server version. Belsanor 5.1 or greater is required.");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertDialog.setIcon(R.drawable.icon);
			alertDialog.show();
			findViewById(R.id.btnLogin).setEnabled(true);
		}
		
		@Override
		public void handleMessage(Message msg) {
			try {
				// Button and loading icon are reset before the switch, so they are restored for
				// every code, unknown ones included.
				findViewById(R.id.btnLogin).setEnabled(true);
				removeLoadingIcon();
				switch (msg.what) {
				case 1: // success
					handleSuccess();
					break;
				case -1: // Error
					handleError(msg);
					break;
				case 9: // incompatible server version
					handleBelsanorServerInvalid();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e("Login", "Error handling api's reponse");
			}

		}

		public void handleError(Message msg) {
			if (msg != null && msg.getData() != null) {
				
				Bundle bundle = msg.getData();
				String errorMsg = "";
				if (bundle.getString("ERROR_MESSAGE") == null) {
					errorMsg = "";
				} else {
					errorMsg = bundle.getString("ERROR_MESSAGE");
				}
				
				// Declared final so the clipboard button's listener can capture it.
				final String extraMsg = bundle.getString("EXTRA_ERROR_MESSAGE");
				if (extraMsg != null && extraMsg.compareTo("") != 0) {
					AlertDialog alertDialog = new AlertDialog.Builder(Login.this).create();
					alertDialog.setTitle("Error");
					alertDialog.setMessage(errorMsg);
					alertDialog.setCancelable(false);
					
					// Always holds the toggle link, and holds the details scroll view only while
					// expanded. Starting with 1 child, a tap adds the scroll view (2 children) and
					// the next tap removes it again.
					final LinearLayout linearLayout = new LinearLayout(Login.this);
					linearLayout.setOrientation(LinearLayout.VERTICAL);
					
					final ScrollView scroll = new ScrollView(Login.this);
					TextView txtDetails = new TextView(Login.this);
					txtDetails.setPadding(10, 0, 10, 0);
					
					txtDetails.setText(extraMsg);
					txtDetails.setTextColor(0xFFFFFFFF);
					scroll.addView(txtDetails);
					
					final TextView txtDetailsAction = new TextView(Login.this);
					txtDetailsAction.setPadding(10, 0, 10, 15);
					txtDetailsAction.setTextColor(0xFFFFFFFF);
					String mystring = "More Details...";
					SpannableString content = new SpannableString(mystring);
					content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
					txtDetailsAction.setText(content);
					txtDetailsAction.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// More than one child means the details are open, so this tap hides
							// them.
							if(linearLayout.getChildCount() > 1){
								String mystring = "More Details...";
								SpannableString content = new SpannableString(mystring);
								content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
								txtDetailsAction.setText(content);
								linearLayout.removeView(scroll);
							}
							else {
								String mystring = "Less Details";
								SpannableString content = new SpannableString(mystring);
								content.setSpan(new UnderlineSpan(), 0, mystring.length(), 0);
								txtDetailsAction.setText(content);
								linearLayout.addView(scroll);
							}
						}
					});
					linearLayout.addView(txtDetailsAction);
					alertDialog.setView(linearLayout);
					
					// Each dismiss button reloads the profiles from the database and rebuilds the
					// list, which resets the checked row to the stored selection.
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							Persistance persistance = new Persistance(Login.this);
							profiles = persistance.getDataFromDB(-1);
							setScreenComponents();
						}
					});
					
					// The second button copies the detail text before doing the same reload.
					alertDialog.setButton2("Copy to Clipboard", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
							clipboard.setText(extraMsg);
							dialog.cancel();
							Persistance persistance = new Persistance(Login.this);
							profiles = persistance.getDataFromDB(-1);
							setScreenComponents();
						}
					});
					alertDialog.setIcon(R.drawable.icon);
					alertDialog.show();
				} 
				else {
					AlertDialog alertDialog = new AlertDialog.Builder(Login.this).create();
					alertDialog.setTitle("Error");
					alertDialog.setMessage(errorMsg);
					alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							Persistance persistance = new Persistance(Login.this);
							profiles = persistance.getDataFromDB(-1);
							setScreenComponents();
						}
					});
					alertDialog.setIcon(R.drawable.icon);
					alertDialog.show();
				}
			}
			// Runs even when msg or its bundle is null, so the login button never stays disabled.
			findViewById(R.id.btnLogin).setEnabled(true);
		}
		
		public void handleSuccess() {
			findViewById(R.id.btnLogin).setEnabled(true);
			Persistance persistance = new Persistance(Login.this);
			// The stored login flag and user id are what make the next onCreate log in
			// automatically.
			persistance.storeLoggedInUser(true);
			persistance.storeLoggedInUserId(Cache.getInstance().getCurrentUser().getId());
			Intent i = new Intent(Login.this, Dashboard.class);
			startActivity(i);
		}

	};
	
	public class CredentialsListAdapter extends ArrayAdapter<LoginInformation> {
		
		public CredentialsListAdapter(Context context, int textViewResourceId, List<LoginInformation> list) {
			super(context, R.layout.credentials_list_item, list);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null)
				convertView = Login.this.getLayoutInflater().inflate(R.layout.credentials_list_item, parent, false);
			
			TextView txtServer = (TextView) convertView.findViewById(R.id.myDescr);
			TextView txtProfile = (TextView) convertView.findViewById(R.id.myTitle);
			
			// Reads the outer profiles list by position, the same list given to the superclass
			// constructor.
			txtServer.setText(profiles.get(position).getServer());
			txtProfile.setText(profiles.get(position).getProfileName());
			return convertView;
		}
	}
}
