/*
 * Splash screen: it starts an analytics session tagged with the app's version name, then waits
 * briefly on a background thread and opens one of three screens based on stored flags. An
 * unacknowledged welcome leads to Welcome. Otherwise the Persistence profile table decides between
 * ProfilesActivity and HelpDeskLogin.
 */
package com.belsanor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.belsanor.common.Cache;
import com.belsanor.db.Persistence;
import com.belsanor.ui.activities.HelpDeskLogin;
import com.belsanor.ui.activities.ProfilesActivity;
import com.belsanor.ui.activities.Welcome;

public class Belsanor extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash);
		Cache.getInstance().getTracker().startNewSession("UA-XXXXXX-XX", getApplication());
		// Stays empty when the package lookup fails, so the custom variable is still set, just
		// with no version.
		String version = "";
		//set app version
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		Cache.getInstance().getTracker().setCustomVar(1, "app_version", version);
		
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					// A 500 ms pause keeps the splash visible; an interruption only cuts the wait
					// short.
					sleep(500);
				} catch (InterruptedException e) {
				}
				Persistence util = new Persistence(Belsanor.this);
				Intent intent = new Intent();
				
				if (util.getWelcomeAcknowledged()){ 
					// The profiles screen opens only when at least one stored entry exists; otherwise the user
					// goes to the credentials screen first.
					if(!util.isProfileTableEmpty()) {
						intent.setClass(Belsanor.this, ProfilesActivity.class);
					} else{
						intent.setClass(Belsanor.this,
								HelpDeskLogin.class);
					}
				} else{
					intent.setClass(Belsanor.this, Welcome.class);
				}
				startActivity(intent);
				// Finishing removes the splash from the back stack, so Back from the next screen
				// does not return here.
				finish();				
				interrupt();
			}
		};
		splashTread.start();
	}	
}
