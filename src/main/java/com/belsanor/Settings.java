/*
 * Settings screen that shows the stored username and server, the cached server version and the app
 * version. A sound checkbox writes each change straight to Persistance. The help button opens the
 * in-app Browser on a help page. Logout clears Cache and the stored login and site data, then
 * returns to Login. The current user is saved in the instance state and put back into Cache when
 * the activity is recreated.
 */
package com.belsanor;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belsanor.common.Cache;
import com.belsanor.models.LoginInformation;
import com.belsanor.utilities.Persistance;

public class Settings extends GeneralView{
	
	@Override    
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);        
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		// Read back in onCreate under the same key whenever the bundle is non-null.
		outState.putParcelable("userInfo", Cache.getInstance().getCurrentUser());
		super.onSaveInstanceState(outState);
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		// A non-null bundle means recreation, so a new analytics session is started and the saved
		// user is restored into Cache before the views read from it.
		if (savedInstanceState != null) {
			Cache.getInstance().getTracker().startNewSession("UA-XXXXXX-XX", getApplication());
			Cache.getInstance().setCurrentUser((LoginInformation)savedInstanceState.getParcelable("userInfo"));
		}
		
		addLayoutWithActionBar(R.layout.settings);
		setOnlyTitleOnActionBar("Settings");
        
        Persistance util = new Persistance(this);
        
        TextView loggedInAs = (TextView)findViewById(R.id.lblLoggedInAs);
        loggedInAs.setText("Logged in as: "+util.getUsername());
        
        TextView onServer = (TextView)findViewById(R.id.lblOnServer);
        onServer.setText("On Server: "+util.getServer());
        
        TextView serverVersion = (TextView)findViewById(R.id.lblServerVersion);
        serverVersion.setText("Version: "+Cache.getInstance().getServerVersion());
         
        try{
        	TextView version = (TextView)findViewById(R.id.lblVersion);
        	version.setText("Helpdesk Mobile: " + 
        			getPackageManager().getPackageInfo(
        					getPackageName(), 0).versionName);
        } catch(PackageManager.NameNotFoundException nnfe){
        	nnfe.printStackTrace();
        }
        
        
        CheckBox chkSound = (CheckBox)findViewById(R.id.chkSound);
        chkSound.setChecked(util.getSoundEnabled());
        
        // Each toggle is written immediately, so no separate save step exists.
        chkSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Persistance util = new Persistance(Settings.this);
				util.storeSoundEnabled(isChecked);				
			}
        });
       
        Cache.getInstance().getTracker().trackPageView("/about");
        Cache.getInstance().getTracker().dispatch();
    }
	
	@Override
	protected void onResume(){
		super.onResume();
		// Re-enables the help button that viewHelpPressed disabled, so it works again after
		// returning from the Browser.
		findViewById(R.id.btnViewHelp).setEnabled(true);
	}
	
	public void viewHelpPressed(View v){
		// Disabling the button blocks a second tap from opening another Browser before onResume
		// runs.
		v.setEnabled(false);
		Intent browserIntent = new Intent(this, Browser.class);
		browserIntent.putExtra("url_param", "http://community.helpdesk.example/help/Android_App");
		startActivity(browserIntent);
	}
	
	public void logoutPressed(View v){
		v.setEnabled(false);
		// Cache is cleared first, then the logged-in flag is stored as false and the remote sites
		// are deleted before Login opens.
		Cache.getInstance().destroyCache();
		
		Persistance persistance = new Persistance(this);
		persistance.storeLoggedInUser(false);
		persistance.deleteRemoteSitesFromDB();
		
		Intent intent = new Intent(this, Login.class);
		// With CLEAR_TOP and SINGLE_TOP, if Login is already in the task, the screens above it are
		// removed and that instance receives the intent instead of a new one being created.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();		
	}      
}
