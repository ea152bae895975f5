package com.belsanor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.belsanor.common.Cache;
import com.belsanor.utilities.Persistance;

/**
 * Splash screen. It starts analytics, records the app version, then after 500 ms sends the user to
 * Welcome, Login or the credentials screen.
 */
public class Belsanor extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.splash);
		Cache.getInstance().getTracker().startNewSession("UA-XXXXXX-XX", getApplication());
		String version = "";
		//set app version
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// If the package lookup fails, version stays "" and is sent as an empty custom variable.
		Cache.getInstance().getTracker().setCustomVar(1, "app_version", version);
		
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					sleep(500);
				} catch (InterruptedException e) {
				}
				Persistance util = new Persistance(Belsanor.this);
				Intent intent = new Intent();
				
				if (util.getWelcomeAcknowledged()){ 
					// Login opens only when at least one stored entry exists; otherwise the user
					// goes to the credentials screen first.
					if(util.getDataFromDB(-1).size()>0) {
						intent.setClass(Belsanor.this, Login.class);
					} else{
						intent.setClass(Belsanor.this,
								CredentialsManagerActivity.class);
					}
				} else{
					intent.setClass(Belsanor.this, Welcome.class);
				}
				startActivity(intent);
				// finish() takes the splash screen off the back stack, so Back does not return to
				// it.
				finish();				
				interrupt();
			}
		};
		splashTread.start();
	}	
}
