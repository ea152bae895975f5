/*
 * Stores user settings in the default SharedPreferences, and keeps account profiles and
 * remote-site names in a local SQLite database. Each setting is saved with a synchronous commit
 * and read back with a default of false or -1. Profile passwords are encrypted with SimpleCrypto
 * on write and decrypted on read. getDataFromDB and the Remote_Site methods first call
 * upgradeDataBase. It compares the app's versionName with the stored DB_Version row and, on a
 * mismatch, migrates the schema and then records the new version. The server URL, username and
 * password come from the current user held in Cache, not from the database.
 */
package com.belsanor.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.belsanor.common.Cache;
import com.belsanor.models.LoginInformation;
import com.belsanor.models.RemoteSite;

import java.util.ArrayList;

/**
 * Wraps the app's default SharedPreferences and the private "Belsanor.db" SQLite file. Every
 * database method opens and closes its own connection, so no handle is kept between calls.
 */
public class Persistance {
		
	/**
	 * Used both for the application-level preferences and for opening the database and reading
	 * package info, so it must be non-null before any method is called.
	 */
	Activity context;
	
	public Persistance(Activity context){
		this.context = context;
	}
	
	/**
	 * The value passed as soundEnabled is stored under "remote_sites_enabled"; commit writes
	 * synchronously and its boolean result is ignored.
	 */
	public void storeRemoteSitesEnabled(boolean soundEnabled) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("remote_sites_enabled", soundEnabled);
        editor.commit();
	}
	
	public boolean getRemoteSitesEnabled() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Reads false when the flag has never been stored.
        boolean isEnabled = preferences.getBoolean("remote_sites_enabled", false);
        return isEnabled;
	}
	
	public void storeSoundEnabled(boolean soundEnabled) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("sound_enabled", soundEnabled);
        editor.commit();
	}
	
	public boolean getSoundEnabled() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        boolean isEnabled = preferences.getBoolean("sound_enabled", false);
        return isEnabled;
	}
		
	public void storeWelcomeAcknowledged(boolean welcomeAcknowledged) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("welcome_acknowledged", welcomeAcknowledged);
        editor.commit();
	}

	public boolean getWelcomeAcknowledged() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        boolean welcomeAcknowledged = preferences.getBoolean("welcome_acknowledged", false);
        return welcomeAcknowledged;        
	}
	
	public void storeLoggedInUserId(int id) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("id_logged_in_user", id);
        editor.commit();
	}
	
	public int getLoggedInUserId() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Returns -1 when no id has been stored, so callers can tell "no user" apart from a real
        // id.
        int id = preferences.getInt("id_logged_in_user", -1);
		
		return id;
	}
	
	/**
	 * executeUpgradeScript also sets this flag to false after migrating an older account table.
	 */
	public void storeLoggedInUser(boolean login) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_logged_in", login);
        editor.commit();
	}

	public boolean isLoggedInUser() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
         boolean isLoggedIn = preferences.getBoolean("is_logged_in", false);
         return isLoggedIn;
	}
	
	public String getUsername() {
		// Reads from the cached current user, not the database; if getCurrentUser returns null,
		// the next line throws NullPointerException.
		LoginInformation userInfo = Cache.getInstance().getCurrentUser();
		
		String response = userInfo.getUsername();
		
		return response;
	}
	
	public String getServer() {
		LoginInformation userInfo = Cache.getInstance().getCurrentUser();

		String protocol;
		String port;

		if (userInfo.isSSL()) {
			protocol = "https://";
		} else {
			protocol = "http://";
		}

		if (userInfo.getPort() > 0) {
			port = ":" + userInfo.getPort();
		} else {
			port = "";
		}

		String response = protocol + userInfo.getServer() + port;
		
		return response;
	}
		

	public String getPassword() {
		LoginInformation userInfo = Cache.getInstance().getCurrentUser();
		
		String response = userInfo.getPassword();
		
		return response;
	}	
	
	/**
	 * The int flags use 1 for true, which is how getDataFromDB reads them back. A negative id adds
	 * a new row; any other id rewrites the row with that ID.
	 */
	public void insertInDataBase(int id, String name, String server, String username, String password, int port, int isSSL, int isSelected, int isPortSetByUser)
    {
    	String passwordEncrypted = "";
    	
    	try {
    		// If encryption throws, the empty string is stored as the password.
    		passwordEncrypted = SimpleCrypto.encrypt("PLACEHOLDER_DB_KEY", password);
    	} catch (Exception e) {}
    	
    	SQLiteDatabase myDB = context.openOrCreateDatabase("Belsanor.db", Context.MODE_PRIVATE, null);  
    	// Counts the existing profiles with its own connection, which also runs the upgrade check.
    	// When there are none, the new profile is forced to be the selected one, so the first
    	// profile becomes the default.
    	ArrayList<LoginInformation> arr = getDataFromDB(-1);
    	if (arr.size() < 1) {
    		isSelected = 1;
    	}    	
    	try
    	{     
    		// Created here so an insert works even if the migration has not built the table yet.
    		myDB.execSQL("CREATE TABLE IF NOT EXISTS Belsanor_Accounts (ID integer primary key autoincrement, Name VARCHAR NOT NULL, Server VARCHAR NOT NULL, Username VARCHAR, Password VARCHAR, Port INT, SSL INT, Selected INT, UserPort INT);");
	    	// A null ID lets AUTOINCREMENT assign the next key.
	    	if (id < 0) {
	    		myDB.execSQL("INSERT OR REPLACE INTO Belsanor_Accounts (ID, Name, Server, Username, Password, Port, SSL, Selected, UserPort) VALUES (null, ?, ?, ?, ?, ?, ?, ?, ?);",
	    			new Object[] { String.valueOf(name), String.valueOf(server), String.valueOf(username), String.valueOf(passwordEncrypted), port, isSSL, isSelected, isPortSetByUser });
	    	} else {
	    		// REPLACE deletes the existing row with this ID and writes every column, so
	    		// callers must pass all fields, not only the changed ones.
	    		myDB.execSQL("INSERT OR REPLACE INTO Belsanor_Accounts (ID, Name, Server, Username, Password, Port, SSL, Selected, UserPort) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);",
	    			new Object[] { id, String.valueOf(name), String.valueOf(server), String.valueOf(username), String.valueOf(passwordEncrypted), port, isSSL, isSelected, isPortSetByUser }); 
	    	}
	    }
	    catch (Exception e)
	    {
	        // Errors are printed and swallowed; the caller gets no signal that nothing was
	        // written.
	        e.printStackTrace();
	    }
    	finally{
    		if(myDB!=null) {
    			myDB.close();
    		}
    	}
    }
	
	/**
	 * Removes one profile by ID. Selected is not changed on any other row; selectDefaultProfile
	 * can mark a new default afterwards.
	 */
	public void deleteFromDataBase(int id_profile)
    {
		SQLiteDatabase myDB = null;

    	try
    	{     
    		myDB = context.openOrCreateDatabase("Belsanor.db", Context.MODE_PRIVATE, null);    		
	    		// The integer ID column applies its affinity to the quoted text, so '5' matches
	    		// the row with ID 5.
	    		myDB.execSQL("DELETE FROM Belsanor_Accounts WHERE (ID = '" + String.valueOf(id_profile) + "');");    		
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
    	finally{
    		if(myDB!=null) {
    			myDB.close();
    		}
    	}
    }
	
	/**
	 * Only the given row is changed; other rows keep their Selected value, so the caller must
	 * clear the previous selection if only one profile should stay selected.
	 */
	public void updateFromDataBase(int id_profile, int isSelected)
    {
		SQLiteDatabase myDB = null;

    	try
    	{     
    		myDB = context.openOrCreateDatabase("Belsanor.db", Context.MODE_PRIVATE, null);    		
    			myDB.execSQL("UPDATE Belsanor_Accounts SET Selected = '" + String.valueOf(isSelected) + "' WHERE (ID = '" + String.valueOf(id_profile) + "');");    		
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
    	finally{
    		if(myDB!=null) {
    			myDB.close();
    		}
    	}
    }
	
	public void selectDefaultProfile() 
	{
		SQLiteDatabase myDB = null;

    	try
    	{     
    		myDB = context.openOrCreateDatabase("Belsanor.db", Context.MODE_PRIVATE, null);    		
    			// With no ORDER BY, SQLite chooses which row comes back first.
    			Cursor c = myDB.rawQuery("SELECT * FROM Belsanor_Accounts LIMIT 1", null);
        		if ( c.moveToFirst() )
    			{
    				 int ID = c.getColumnIndex("ID");				 					      
    				 int id = c.getInt(ID);	     	
	     	
  					// The cursor is closed before updateFromDataBase, which opens a second
  					// connection while myDB is still open.
  					c.close();
  					
  					updateFromDataBase(id, 1);
    			}
        		else
        		{
        			c.close();
        		}
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
    	finally{
    		if(myDB!=null) {
    			myDB.close();
    		}
    	}
	}
		
	/**
	 * An idProfile of -1 returns all profiles sorted by name without regard to case ("beta",
	 * "Alpha" gives Alpha, beta). Any other value returns a list of zero or one profile with that
	 * ID. Query exceptions are not caught here and reach the caller; the connection is still
	 * closed.
	 */
	public ArrayList<LoginInformation> getDataFromDB(int idProfile)
    {
		// Runs the migration first, so columns such as Selected and UserPort exist before they are
		// read.
		upgradeDataBase();
		
		ArrayList<LoginInformation> response = new ArrayList<LoginInformation>();
				
    	SQLiteDatabase myDB = null;

    	myDB = context.openOrCreateDatabase("Belsanor.db", Context.MODE_PRIVATE, null);
    	
    	String selectSQL;
    	if (idProfile == -1) {
    		selectSQL = "SELECT * FROM Belsanor_Accounts ORDER BY UPPER(Name) ASC";
    	} else {
    		selectSQL = "SELECT * FROM Belsanor_Accounts WHERE ID = '" + idProfile + "'";
    	}
    	
    	try
    	{     
    		Cursor c = myDB.rawQuery(selectSQL, null);
    		// With no matching rows the cursor is only closed and the empty list is returned.
    		if ( c != null  && c.getCount() > 0)
			{
				 int ID = c.getColumnIndex("ID");
				 int Name = c.getColumnIndex("Name");
				 int Server = c.getColumnIndex("Server");
				 int Username = c.getColumnIndex("Username");
				 int Password = c.getColumnIndex("Password");
				 int Port = c.getColumnIndex("Port");
				 int SSL = c.getColumnIndex("SSL");	
				 int Selected = c.getColumnIndex("Selected");	 							 	
				 int UserPort = c.getColumnIndex("UserPort");
     	
				 c.moveToFirst();
				 // A do-while is safe here because the count check above guarantees at least one
				 // row.
				 do
				 {								 										
					 int id = c.getInt(ID);
					 String name = c.getString(Name);
					 String server = c.getString(Server);
					 String username = c.getString(Username);					 
					 String passwordEncrypted = c.getString(Password);
					 String password = "";
					 int port = c.getInt(Port);
					 
					 try {
						// A failed decryption leaves the password as an empty string rather than
						// aborting the read.
						password = SimpleCrypto.decrypt("PLACEHOLDER_DB_KEY", passwordEncrypted);
					} catch (Exception e) {}
					 
					 int intSsl = c.getInt(SSL);
					 // Only exactly 1 counts as true; any other stored value reads as false.
					 boolean isSSL = (intSsl == 1);
					 int intIsSelected = c.getInt(Selected);
					 boolean isSelected = (intIsSelected == 1);
					 int intPortSetByUser = c.getInt(UserPort);
					 boolean isPortSetByUser = (intPortSetByUser == 1);
					 
					 LoginInformation loginInformation = new LoginInformation(id, name, server, username, password, port, isSSL, isSelected, isPortSetByUser);
					 					 
					 response.add(loginInformation);
				 } while ( c.moveToNext() );
			}
    		c.close();
	    }
    	finally{
    		if(myDB!=null) {
    			myDB.close();
    		}
    	}
    	    	
        return response;
    }

	/**
	 * Returns true unless the stored version equals the current versionName, ignoring case. On a
	 * fresh database DB_Version does not exist, so the query throws, the catch prints it, and the
	 * result stays true.
	 */
	private boolean dbRequiresUpgrade() {
		boolean response = true;
		String databaseVersion = "";
		
    	SQLiteDatabase myDB = null;

    	myDB = context.openOrCreateDatabase("Belsanor.db", Context.MODE_PRIVATE, null);
    	    	    	
    	try
    	{     
    		String currentDBVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    		
    		// DB_Version holds a single row, keyed by ID 0.
    		Cursor c = myDB.rawQuery("SELECT * FROM DB_Version WHERE ID = '0'", null);
    		if ( c != null  && c.getCount() > 0)
			{
				 int nname = c.getColumnIndex("DBVersion");
     	
				 c.moveToFirst();
				 databaseVersion = c.getString(nname);
			}
    		c.close();
    		
    		// With no stored row, the comparison is made against the initial value of
    		// databaseVersion.
    		if (currentDBVersion.compareToIgnoreCase(databaseVersion) == 0) {
    			response = false;
    		}
    	}
    	catch (Exception e)
	    {
    		e.printStackTrace();
	    }
    	finally{
    		if(myDB!=null) {
    			myDB.close();
    		}
    	}
		return response;
	}
	
	/**
	 * Writes the current versionName into row 0 of DB_Version, creating the table if needed.
	 * REPLACE keeps it a single row.
	 */
	private void upgradeDataBaseVersion() {
		SQLiteDatabase myDB = null;

    	myDB = context.openOrCreateDatabase("Belsanor.db", Context.MODE_PRIVATE, null);
    	
    	try
    	{     
    		myDB.execSQL("CREATE TABLE IF NOT EXISTS DB_Version (ID integer primary key, DBVersion VARCHAR NOT NULL);");
    		myDB.execSQL("INSERT OR REPLACE INTO DB_Version (ID, DBVersion) VALUES (0, '" 
	    			+ context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName + "');");
    	}
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
    	finally{
    		if(myDB!=null) {
    			myDB.close();
    		}
    	}
	}
		
	/**
	 * The script runs before the version is recorded. The next dbRequiresUpgrade call then returns
	 * false, and the migration is skipped until versionName changes.
	 */
	public void upgradeDataBase() {
		if (dbRequiresUpgrade()) {
			executeUpgradeScript();
			upgradeDataBaseVersion();
		}
	}
	
	/**
	 * Ensures the Remote_Site table and its "Local" row with ID 0 exist. It then migrates
	 * Belsanor_Accounts from whatever older layout it finds.
	 */
	public void executeUpgradeScript() {	
		SQLiteDatabase myDB = null;
		
		myDB = context.openOrCreateDatabase("Belsanor.db", Context.MODE_PRIVATE, null);
    	
		    	
		try
		 {     
		     myDB.execSQL("CREATE TABLE IF NOT EXISTS Remote_Site (ID integer primary key, SiteName VARCHAR NOT NULL, Url VARCHAR NOT NULL, Version VARCHAR);");
		     // REPLACE keeps a "Local" row at ID 0 and resets its values on every run of the
		     // script.
		     myDB.execSQL("INSERT OR REPLACE INTO Remote_Site (ID, SiteName, Url, Version) VALUES ( 0, 'Local', 'null', 'null');");
		 }
		 catch (Exception e)
		 {
		    e.printStackTrace();
		 }
		   
		// Probe the existing schema from newest to oldest and migrate accordingly
		try {
			// Each probe query throws when the column or table is missing. Control then falls to
			// the next catch, which tests an older layout. A successful probe here means the table
			// already has UserPort and nothing changes.
			myDB.rawQuery("SELECT UserPort FROM Belsanor_Accounts", null);
	   } catch (Exception e) {
		   
		try {
		 	// Selected exists but UserPort does not, so only UserPort is added.
		 	myDB.rawQuery("SELECT Selected FROM Belsanor_Accounts", null);
		 	myDB.execSQL("ALTER TABLE Belsanor_Accounts ADD UserPort INT");		
		} catch (Exception e1) {
			try {
				// ID exists without Selected: both columns are added, the first row is marked
				// selected, and the user is logged out.
				myDB.rawQuery("SELECT ID FROM Belsanor_Accounts", null);
				 	// Add Selected column
			 	myDB.execSQL("ALTER TABLE Belsanor_Accounts ADD Selected INT");
			 	myDB.execSQL("ALTER TABLE Belsanor_Accounts ADD UserPort INT");		 		
			 	// Set default profile
			 	Cursor c = myDB.rawQuery("SELECT * FROM Belsanor_Accounts", null);
	        	// When the table is empty, no row is marked selected.
	        	if ( c != null  && c.getCount() > 0)
	    		{
	    				 int ID = c.getColumnIndex("ID");
	    				 c.moveToFirst();
	    				 int id = c.getInt(ID); 	     	
		     	
	    				 myDB.execSQL("UPDATE Belsanor_Accounts SET Selected = '1' WHERE (ID = '" + id + "');");		       	    		       						
	    				 
	    				 c.close();
	    		}
	        	
	        	// Log out user
	        	storeLoggedInUser(false);
			} catch (Exception e2) {
				try {				   
					// Port exists but ID does not. The table is renamed to Temp, recreated in the
					// current layout, and its rows are copied with new IDs. Passwords read from
					// Temp are encrypted before being written.
					myDB.rawQuery("SELECT Port FROM Belsanor_Accounts", null);
					// Update Table
	        		myDB.execSQL("ALTER TABLE Belsanor_Accounts RENAME TO Temp");
	        		myDB.execSQL("CREATE TABLE Belsanor_Accounts (ID integer primary key autoincrement, Name VARCHAR NOT NULL, Server VARCHAR NOT NULL, Username VARCHAR, Password VARCHAR, Port INT, SSL INT, Selected INT, UserPort INT);");
	        		Cursor c = myDB.rawQuery("SELECT * FROM Temp", null); 		 		 		 
		      	     if ( c != null  && c.getCount() > 0)
		      		 {
		      			 int Nname = c.getColumnIndex("Name");
		      			 int Server = c.getColumnIndex("Server");
		      			 int Username = c.getColumnIndex("Username");	      				  					                  			 
		      			 int Password = c.getColumnIndex("Password");
		      			 int Port = c.getColumnIndex("Port");
		      			 int SSL = c.getColumnIndex("SSL");		      			 		      				      			 							 
		      			
		      			 c.moveToFirst();
		      			 // Add old DB
		      			 do
		      			 {			
		    				 String name = c.getString(Nname);
		    				 String server = c.getString(Server);
		    				 String username = c.getString(Username);				 
		    				 String password = c.getString(Password);
		    				 String passwordEncrypted = "";
		    				 
		    				 try {
		   					 	// The copied password is encrypted here; if encryption throws, an
		   					 	// empty string is stored instead.
		   					 	passwordEncrypted = SimpleCrypto.encrypt("PLACEHOLDER_DB_KEY", password);
		   				 	} catch (Exception e3) {}		    				 
		    				 
		    				 int port = c.getInt(Port);
		    				 int ssl = c.getInt(SSL);		    				 		    				 
		    				 
		    				 // Copied rows start with Selected and UserPort set to 0. The UPDATE
		    				 // after the loop then marks ID 1, the first row inserted into the new
		    				 // table, as the default.
		    				 myDB.execSQL("INSERT INTO Belsanor_Accounts (ID, Name, Server, Username, Password, Port, SSL, Selected, UserPort) VALUES (null, ?, ?, ?, ?, ?, ?, 0, 0);",
		    						 new Object[] { String.valueOf(name), String.valueOf(server), String.valueOf(username), String.valueOf(passwordEncrypted), port, ssl });	
		      			 } while ( c.moveToNext() );
		      			 
		      			 // Set default profile
		      			myDB.execSQL("UPDATE Belsanor_Accounts SET Selected = '1' WHERE (ID = '1');");
					  }
		      	     c.close();
		      	     // Temp is dropped only after every row has been copied.
		      	     myDB.execSQL("DROP TABLE IF EXISTS Temp;");
		      	     
		      	     // Log out user
		      	     storeLoggedInUser(false);
				} catch (Exception e3) {
			    try {
			      	     // Server exists but Port does not. The full address is parsed into host,
			      	     // port and SSL, and each row becomes a profile named "Profile 1",
			      	     // "Profile 2" and so on.
			      	     myDB.rawQuery("SELECT Server FROM Belsanor_Accounts", null);			      	   			      						      						      				   					   
			      	     // Update Table
			     		 myDB.execSQL("ALTER TABLE Belsanor_Accounts RENAME TO Temp");
			     		 myDB.execSQL("CREATE TABLE Belsanor_Accounts (ID integer primary key autoincrement, Name VARCHAR NOT NULL, Server VARCHAR NOT NULL, Username VARCHAR, Password VARCHAR, Port INT, SSL INT, Selected INT, UserPort INT);");
			     		 Cursor c = myDB.rawQuery("SELECT * FROM Temp", null); 		 		 		 
					     if ( c != null  && c.getCount() > 0)
						 {						  
						      int Server = c.getColumnIndex("Server");
						      int Username = c.getColumnIndex("Username");	      				  					                  			 
						      int Password = c.getColumnIndex("Password");
						      						      						      						      				      			 							 
						      // Numbers the generated profile names and marks only the first
						      // copied row as selected.
						      int count = 1;					 
						      c.moveToFirst();
						      // Add old DB
						      do
						      {													 
						    	  String server = c.getString(Server);
						    	  String username = c.getString(Username);				 
						    	  String password = c.getString(Password);
						    	  
						    	  // Old entries store the full URL, e.g. scheme://host:port
						    	  String[] splitted = server.split(":");
						    	  
						    	  int port = 80;
						    	  int ssl = 0;
						    	  if (splitted[0].toLowerCase().contains("s")) {
						    		  port = 443;
						    		  ssl = 1;
						    	  }
						    	  
						    	  if (splitted.length > 2) {
						    		  // A third part that is not a number makes parseInt throw,
						    		  // which leaves this branch through the catch below.
						    		  port = Integer.parseInt(splitted[2]);
						    	  }
						    	  
						    	  String passwordEncrypted = "";
			    				 
			    				  try {
			   					 	passwordEncrypted = SimpleCrypto.encrypt("PLACEHOLDER_DB_KEY", password);
			   				 	  } catch (Exception e4) {}		    				 
			    				  
			    				  int isSelected = 0;
			    				  if (count == 1) {
			    					  isSelected = 1;
			    				  }		    						    					 		    				 			    				 			    				 		    				 
			    				 
			    				  // The substring(2) drops the leading "//", so only the host is
			    				  // stored as Server.
			    				  myDB.execSQL("INSERT INTO Belsanor_Accounts (ID, Name, Server, Username, Password, Port, SSL, Selected, UserPort) VALUES (null, ?, ?, ?, ?, ?, ?, ?, 0);",
			    						 new Object[] { "Profile " + (count++), splitted[1].substring(2), String.valueOf(username), String.valueOf(passwordEncrypted), port, ssl, isSelected });	
						     } while ( c.moveToNext() );
						 }
						 c.close();
						 myDB.execSQL("DROP TABLE IF EXISTS Temp;");
						 
						 // Log out user
			     	     storeLoggedInUser(false);
			    } catch (Exception e4) {
			    	 // Reached when no Belsanor_Accounts table exists at all. It creates an empty
			    	 // table in the current layout.
			    	 myDB.execSQL("CREATE TABLE IF NOT EXISTS Belsanor_Accounts (ID integer primary key autoincrement, Name VARCHAR NOT NULL, Server VARCHAR NOT NULL, Username VARCHAR, Password VARCHAR, Port INT, SSL INT, Selected INT, UserPort INT);");
			     } 	      	     
				}
			}
		}
	   }
		 		
		// Closes the connection opened at the start of the script.
		myDB.close();	}
	
	/**
	 * Writes the site keyed by its ID, so a site with an existing ID overwrites that row.
	 */
	public void setRemoteSiteToDB(RemoteSite remoteSite) {
		 upgradeDataBase();
		 
		 SQLiteDatabase myDB = null;

	     myDB = context.openOrCreateDatabase("Belsanor.db", Context.MODE_PRIVATE, null);  	     
	     	     	     	     
	     
	     String siteName = remoteSite.getSiteName();
	     
	     try
	     {     
	     	 myDB.execSQL("INSERT OR REPLACE INTO Remote_Site (ID, SiteName, Url, Version) VALUES (?, ?, ?, ?);",
	    		     		new Object[] { remoteSite.getIdRemoteSite(), siteName, String.valueOf(remoteSite.getUrl()), String.valueOf(remoteSite.getVersion()) });
	         // Re-asserts the Local row at ID 0. A remote site passed in with ID 0 is therefore
	         // replaced by Local.
	         myDB.execSQL("INSERT OR REPLACE INTO Remote_Site (ID, SiteName, Url, Version) VALUES ( 0, 'Local', 'null', 'null');");
	     }
	     catch (Exception e)
	     {
	    	e.printStackTrace();
	     }
	     finally{
	    	 if(myDB!=null) {
	    		 myDB.close();
	    	 }
	     }		
	}
	
	/**
	 * Returns -1 when no site has this name, and the first matching ID if several do.
	 */
	public int getSiteID(String siteName) {
		int response = -1;
		
		upgradeDataBase();
		
		// Doubling the apostrophe keeps the quoted SQL literal intact; for example, a'b becomes
		// a''b.
		if (siteName.contains("'")) {
			siteName = siteName.replace("'", "''");
		}		
		
		SQLiteDatabase myDB = null;
		
		myDB = context.openOrCreateDatabase("Belsanor.db", Context.MODE_PRIVATE, null); 
		
		try
		{    
			Cursor c = myDB.rawQuery("SELECT * FROM Remote_Site WHERE SiteName = '" + siteName + "'", null);
    		if ( c != null  && c.getCount() > 0)
			{
				 int ID = c.getColumnIndex("ID");
				 c.moveToFirst();
				 response = c.getInt(ID);
			}
    		c.close();
		}
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
		finally{
			if(myDB!=null) {
				myDB.close();
			}
		}	
    	
		return response;
	}
	
	public String getSiteName(int idRemote) {
		// Returns the empty string when no site has this ID.
		String siteName = "";
		
		upgradeDataBase();
		
		SQLiteDatabase myDB = null;
		
		myDB = context.openOrCreateDatabase("Belsanor.db", Context.MODE_PRIVATE, null);

    	try
    	{    
    		Cursor c = myDB.rawQuery("SELECT * FROM Remote_Site WHERE ID = '" + idRemote + "'", null);
    		if ( c != null  && c.getCount() > 0)
			{
				 int nname = c.getColumnIndex("SiteName");
     	
				 c.moveToFirst();
				 siteName = c.getString(nname);
			}
    		c.close();
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
    	finally{
    		if(myDB!=null) {
    			myDB.close();
    		}
    	}    	    	
        return siteName;
	}
	
	/**
	 * Returns every SiteName in the table, including "Local".
	 */
	public ArrayList<String> getAllRemoteSites() {
		upgradeDataBase();
		
		ArrayList<String> response = new ArrayList<String>();
				
    	SQLiteDatabase myDB = null;

    	myDB = context.openOrCreateDatabase("Belsanor.db", Context.MODE_PRIVATE, null);
    	
    	try
    	{     
    		Cursor c = myDB.rawQuery("SELECT * FROM Remote_Site", null);
    		if ( c != null  && c.getCount() > 0)
			{
				 int SiteName = c.getColumnIndex("SiteName");  	
     	
				 c.moveToFirst();
				 do
				 {								 										
					 String siteName = c.getString(SiteName);
					 
					 response.add(siteName);					 
				 } while ( c.moveToNext() );
			}
    		c.close();
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
    	finally{
    		if(myDB!=null) {
    			myDB.close();
    		}
    	}
    	    	
        return response;
	}
	
	/**
	 * Removes every row, Local included. setRemoteSiteToDB adds Local back, and so does the next
	 * migration run.
	 */
	public void deleteRemoteSitesFromDB() {		
		upgradeDataBase();
		
		SQLiteDatabase myDB = null;

    	myDB = context.openOrCreateDatabase("Belsanor.db", Context.MODE_PRIVATE, null);
    		    		    		    		
    		try
    		{     
    			myDB.execSQL("DELETE FROM Remote_Site");     		
        	}
    		catch (Exception e)
    		{
  	    		e.printStackTrace();
    		}
    		finally{
    			if(myDB!=null) {
    				myDB.close();
    			}
    		}    		       
	}
}
