/*
 * Shows a confirm-exit popup as its own activity. Yes starts Login with a Close extra and the
 * clear-top flag, stops the analytics session and finishes; No just finishes. The current user is
 * saved across recreation and put back in the Cache only when the Cache has lost it.
 */
package com.belsanor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belsanor.common.Cache;
import com.belsanor.models.LoginInformation;

public class ExitDialog extends Activity {
	private static final String LOGIN_PARAM = "login";
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		LoginInformation loggedInUser = savedInstanceState.getParcelable(LOGIN_PARAM);
		// Restores the saved user only when the Cache is empty, so a user already set there is not
		// overwritten.
		if( Cache.getInstance().getCurrentUser() == null ) {
			Cache.getInstance().setCurrentUser( loggedInUser );				
		}

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(LOGIN_PARAM, Cache.getInstance().getCurrentUser());

		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of showsDialogExit.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        showsDialogExit();
	}
	
	private void showsDialogExit(){
		this.setContentView(R.layout.popup);
		
		((TextView) findViewById(R.id.navigationTitle)).setText("Confirm Exit");
	}
	
	public void onYesClicked(View v){
		// FLAG_ACTIVITY_CLEAR_TOP brings an existing Login to the top and closes the activities
		// above it; the Close extra is passed along to it.
		Intent i = new Intent(this, Login.class);
		i.putExtra("Close", true);
    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(i);
    	
    	// Tracker
    	Cache.getInstance().getTracker().stopSession();
		
		this.finish();
	}
	
	public void onNoClicked(View v){
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
