/*
 * Shows a confirmation screen for closing or reopening one ticket, sends that request in the
 * background and reports the result. The ticket and the reopen flag come from the launching intent
 * in onCreate, or from saved state after recreation. Both paths build a TicketCloseAPI around the
 * shared handler before filling the layout. Tapping yes runs the API's worker, whose outcome
 * arrives as a message on the handler; that shows an alert and, on success, clears the shared
 * ticket caches so other screens refetch.
 */
package com.belsanor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belsanor.api.TicketCloseAPI;
import com.belsanor.common.Cache;
import com.belsanor.models.LoginInformation;
import com.belsanor.models.Ticket;

import org.json.JSONException;

public class TicketCloseDialog extends Activity {

	public static final String EXTRA_TICKET = "ticket";
	public static final String EXTRA_OPEN = "open";
	public static final String LOGIN_PARAM = "login";
	public static final String PARAM_OPENING = "opening";
	public static final int SUCCESS = 0;
	public static final int ERROR = 1;

	private Ticket ticket;
	private TicketCloseAPI api;
	private boolean isOpening;
	String MSG_DIALOG_SUCCESSFULLY;
	String MSG_DIALOG_FAILED;
	String TITLE_DIALOG;
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The login is saved with the ticket so a recreated process can put the user back into the
		// cache; a user already in the cache is kept.
		LoginInformation loggedInUser = savedInstanceState.getParcelable(LOGIN_PARAM);
		if(Cache.getInstance().getCurrentUser() == null)
			Cache.getInstance().setCurrentUser(loggedInUser);	
		// The ticket is still null here only when onCreate found none in the intent, so everything
		// is rebuilt from saved state; otherwise nothing is done twice.
		if(ticket == null) {
			ticket = (Ticket)savedInstanceState.getParcelable(EXTRA_TICKET);
			isOpening = savedInstanceState.getBoolean(PARAM_OPENING);
			api = new TicketCloseAPI(this, ticket.getTicketId(), handler, isOpening);
			loadCloseTicketDialog();
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving the current user lets onRestoreInstanceState refill the cache if the process was
		// killed.
		outState.putParcelable(LOGIN_PARAM, Cache.getInstance().getCurrentUser());
		outState.putParcelable(EXTRA_TICKET, ticket);
		outState.putBoolean(PARAM_OPENING, isOpening);
		super.onSaveInstanceState(outState);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hide the default block that is shown on top of the view.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ticket = getIntent().getParcelableExtra(EXTRA_TICKET);
		// A missing flag defaults to false, which means close.
		isOpening = getIntent().getBooleanExtra(EXTRA_OPEN, false);

		// Without a ticket no API or layout is set up here; onRestoreInstanceState may still
		// supply them from saved state.
		if (ticket != null) {
		    api = new TicketCloseAPI(this, ticket.getTicketId(), handler, isOpening);
			loadCloseTicketDialog();
		}
	}
	
	/**
	 * The wording follows isOpening, so closing ticket 42 asks "Are you sure you want to close
	 * ticket #42?".
	 */
	private void loadCloseTicketDialog() 
	{
		setContentView(R.layout.popup);
		if(isOpening){
			((TextView)findViewById(R.id.navigationTitle)).setText("Confirm Reopen");
			((TextView)findViewById(R.id.txtComment)).setText("Are you sure you want to reopen ticket #"+ticket.getTicketId()+"?");
		}
		else{
			((TextView)findViewById(R.id.navigationTitle)).setText("Confirm Close");
			((TextView)findViewById(R.id.txtComment)).setText("Are you sure you want to close ticket #"+ticket.getTicketId()+"?");
		}
	}

	/**
	 * This field is built when the activity object is constructed, before onCreate hands it to the
	 * API, so messages posted from the worker thread are handled on the main thread, where alerts
	 * can be shown.
	 */
	Handler handler = new Handler() 
	{
		public void handleMessage(Message msg) 
	    {
			try
			{
		    	switch (msg.what) {
				// Succesful response from the api
				    case 1:
				    	if(isOpening){
				        	showAlertMessageAndFinishOnExit("Success", "Ticket #"+ ticket.getTicketId() + " reopened successfully");
				        } else {
				        	showAlertMessageAndFinishOnExit("Success", "Ticket #"+ ticket.getTicketId() + " closed successfully");
				        }
				    	// Flags device tickets for reload and drops the cached lists so they are
				    	// fetched again with the new status.
				    	Cache.getInstance().setReloadDeviceTickets(true);
				    	Cache.getInstance().setRecentTickets(null);
				    	Cache.getInstance().setMineTickets(null);
				    	Cache.getInstance().setOpenTickets(null);	
				    	break;
		
				    // Prefers the "error" field of the response JSON, falling back to the API's
				    // own message when there is no response or the field is missing.
				    case -1:
						String error;
						try {
							if(api.response != null){
								error = api.response.getString("error");
							} else {
								error = api.getError_message();
							}
						} catch (JSONException e) {
							error = api.getError_message();
						}
						showAlertMessage("Error", "Failed to close Ticket: "+ error);
				    	break;						    	
		    	}
			}
			catch (Exception e)
			{
				// Any exception while handling a result is logged and swallowed so the screen
				// stays up.
				Log.e("TicketClose", "Error handling api's reponse");
			}
	   	}   
	};
	
	public void onYesClicked(View v){
		// The interrupt only sets the flag on the API's Thread object, which is not started itself
		// here; its run logic is reused by the new thread below.
		if(!api.closeTicketThread.isInterrupted()) {
			api.closeTicketThread.interrupt();
		}
		// The thread's work runs on a new background thread, off the calling UI thread.
		new Thread(api.closeTicketThread).start();
	}
	
	public void onNoClicked(View v){
		finish();
	}
	
	
	public void showAlertMessage(String title, String msg) 
    { 
        // The OK button only dismisses the alert, leaving this screen open so the user can try
        // again or choose no.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
        {
                public void onClick(DialogInterface dialog, int which)
                {
                        dialog.cancel();                            
                }
        });
        alertDialog.setIcon(R.drawable.icon);
        alertDialog.show();  
    }
	
	public void showAlertMessageAndFinishOnExit(String title, String msg) 
    { 
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        // The alert cannot be dismissed with back, so OK is the only way out, and it also finishes
        // the activity.
        alertDialog.setCancelable(false);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() 
        {
                public void onClick(DialogInterface dialog, int which)
                {
                        dialog.cancel();
                        finish();
                }
        });
        alertDialog.setIcon(R.drawable.icon);
        alertDialog.show();  
    }

	
    /**
     * Builds an alert for SUCCESS or ERROR from the string fields; any other id yields null.
     */
    protected Dialog onCreateDialog(int id) {
        super.onCreateDialog(id);
        Dialog dialog = null;
        switch(id) {  
        	case SUCCESS:
        		dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle(TITLE_DIALOG)
                .setMessage(MSG_DIALOG_SUCCESSFULLY)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	removeDialog(2);
	                }
	            })
	           .create();
			break;
        	case ERROR:
        		dialog = new AlertDialog.Builder(this)
                .setIcon(R.drawable.icon)
                .setTitle(TITLE_DIALOG)
                .setMessage(MSG_DIALOG_FAILED)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	removeDialog(2);
	                }
	            })
	           .create();
	        break;
	     default:break;
        }

        return dialog;
    }
    
	
	protected void onDestroy() {
		super.onDestroy();
		// Drops the API and ticket references once the activity is gone.
		api = null;
		ticket = null;
	}
}
