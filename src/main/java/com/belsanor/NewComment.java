/*
 * Screen for adding a comment to a ticket, running a command on it, or assigning it to a person;
 * the intent extras pick the mode. onCreate reads the ticket, type, command and assign flag,
 * starts the people-list request when assigning, then calls load() to set the dialog texts and
 * shape the layout. onSaveClicked sends the text through NewCommentAPI on a worker thread, and
 * commentsHandler receives the reply, shows the outcome and sets the result code. The ticket,
 * type, command, flag, cached people list and typed text are saved and restored across rotation.
 */
package com.belsanor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belsanor.api.NewCommentAPI;
import com.belsanor.api.PeopleAPI;
import com.belsanor.common.Cache;
import com.belsanor.models.Command;
import com.belsanor.models.MyNameComparable;
import com.belsanor.models.OptionCommand;
import com.belsanor.models.Person;
import com.belsanor.models.Ticket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Listens to its own command spinner, so onItemSelected receives each option the user picks.
 */
public class NewComment extends GeneralView implements  OnItemSelectedListener {

	/**
	 * Extra keys received with the intent
	 */
	public static final String ASSIGN = "assign";
	/**
	 * Used as the key for both the intent extra and the saved state.
	 */
	public static final String EXTRA_TICKET = "ticket";
	
	/**
	 * Text to show on dialog
	 */
	private String TITLE_DIALOG;
	/**
	 * load() sets these from the type; onSaveClicked also overwrites the success text with a
	 * prompt for an empty comment.
	 */
	private String MSG_DIALOG_SUCCESSFULLY; 
	private String MSG_DIALOG_FAILED;
	
	/**
	 * Dialog ids and saved state keys
	 */
	public static final int SUCCESS = 0;
	/**
	 * SUCCESS is both a dialog id and the result code for failure or cancel; its value 0 equals
	 * Activity.RESULT_CANCELED. ERROR is only a dialog id.
	 */
	public static final int ERROR = -10;
	private static final String PARAM_COMMENT = "comment";
	private static final String PEOPLE_LIST = "people_list";
	
	/**
	 * When true, an autocomplete name field replaces the comment box and the spinner is removed.
	 */
	private boolean assign;
	private NewCommentAPI api;
	private PeopleAPI peopleApi;
	private String body;
	private Ticket ticket;
	/**
	 * "type_command" selects command mode; any other value selects plain comment mode.
	 */
	private String type = "";
	private Command cmd;
	private AutoCompleteTextView txtAutoComplete;
	
	/**
	 * Handler
	 */
	// Load the people list for the assign field
	private Handler peopleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The save button is re-enabled whatever the reply.
			findViewById(R.id.btnSave).setEnabled(true);
			switch (msg.what) {
			/*
			 * Handle error or connections problem
			 */
			case -1:
				// A failed request stores null in the cache, so onSaveInstanceState saves null and
				// a restore in assign mode requests the list again.
				Cache.getInstance().setPeopleList(null);
				break;

			/*
			 * Handle valid response
			 */
			case 1:
				handleSuccess();
				break;
			}
		}
		
		public void handleSuccess() {
			if (peopleApi != null) {
				// Collections.sort works in place, so the cached list is the same sorted list
				// object.
				Collections.sort(peopleApi.getPeopleList(), new MyNameComparable());
				Cache.getInstance().setPeopleList(peopleApi.getPeopleList());
				String [] peopleNames;
				peopleNames = new String [peopleApi.getPeopleList().size()];
		    	for (int i = 0; i < peopleApi.getPeopleList().size(); i++) {
		    		// Each entry is first name, a space and last name; for example "A" and "B"
		    		// give "A B".
		    		peopleNames[i] = peopleApi.getPeopleList().get(i).getName() + " " + peopleApi.getPeopleList().get(i).getLast_name();
		    	}
	        	ArrayAdapter<String> adapter = new ArrayAdapter<String> (NewComment.this, R.layout.dropdown_item, peopleNames);
	        	// txtAutoComplete is only set in assign mode, so the adapter is only attached
	        	// then.
	        	if(assign){
	        		txtAutoComplete.setAdapter(adapter);
	        	}
			}
		}
	};
	
	// Add a new comment
	private Handler commentsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			findViewById(R.id.btnSave).setEnabled(true);
			switch (msg.what) {
			/*
			 * Handle error or connections problem
			 */
			case -1:
				// A failure returns 0, the same code as cancel.
				NewComment.this.setResult(SUCCESS);
				showAlertMessage("Error", MSG_DIALOG_FAILED);
				break;

			/*
			 * Handle valid response
			 */
			case 1:
				handleSuccess();
				break;
			}
		}

		public void handleSuccess() {
			showAlertMessageAndFinishOnExit("Success", MSG_DIALOG_SUCCESSFULLY);
			EditText txtStatus = (EditText) findViewById(R.id.txtComment);
			// Hides the soft keyboard using the comment field's window token. The field exists in
			// both modes, though it is invisible when assigning.
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(txtStatus.getWindowToken(), 0);
			// Result 1 is the only code that marks a posted comment.
			NewComment.this.setResult(1);
		}
	};
	
	/**
	 * Handle action after the screen is rotated
	 * 
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// This branch runs only when onCreate found no ticket in the intent and so built no
		// screen.
		if (ticket == null) {
			ticket = savedInstanceState.getParcelable(EXTRA_TICKET);
			cmd = savedInstanceState.getParcelable("com.belsanor.models");
			type = savedInstanceState.getString("type_comment");
			assign = savedInstanceState.getBoolean(ASSIGN);
			
			ArrayList<Person> peopleList = savedInstanceState.getParcelableArrayList(PEOPLE_LIST);
			if (peopleList != null) {
				Cache.getInstance().setPeopleList(peopleList);
			} else if (assign) {
					// With no saved list, assign mode fetches the people again.
					peopleApi.peopleListThread.start();	
			}

			// load() calls setContentView, so it must run before the comment field is looked up
			// and filled.
			load();
			
			EditText textView = (EditText) findViewById(R.id.txtComment);
			textView.setText(savedInstanceState.getString(PARAM_COMMENT));
		}
	}
	
	/**
	 * Take action before the screen is rotated
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(EXTRA_TICKET, ticket);
		outState.putBoolean(ASSIGN, assign);
		outState.putString("type_comment", type);
		outState.putParcelable("com.belsanor.models", cmd);
		// The cached list may be null after a failed request.
		outState.putParcelableArrayList(PEOPLE_LIST, Cache.getInstance().getPeopleList());
		outState.putString(PARAM_COMMENT, ((EditText)findViewById(R.id.txtComment)).getText().toString());
	}
	
	/**
	 * Set the dialog texts and prepare the layout for
	 * a command, a comment or an assignment
	 */	
	private void load() {
		if(type.equals("type_command")){
			TITLE_DIALOG = "Execute Command";
			MSG_DIALOG_SUCCESSFULLY = "Command executed successfully";
			MSG_DIALOG_FAILED = "Failed to execute command.";
		}else{
			TITLE_DIALOG = "New Comment";
			MSG_DIALOG_SUCCESSFULLY = "Comment created successfully";
			MSG_DIALOG_FAILED = "Failed to create comment.";
		}
		// Runs after the texts are set, because loadNewComment uses TITLE_DIALOG as the title
		// outside assign mode.
		loadNewComment();
		// Assign mode already removed the spinner in loadNewComment.
		if(!assign){
			if(type.equals("type_command")){
				this.loadSpinnerOptionsCommand();
				((Button) findViewById(R.id.btnSave)).setText("Execute");
			}else{
				
				RelativeLayout background = (RelativeLayout) findViewById(R.id.background);
				// Plain comments need no spinner or example label, so the comment box is anchored
				// straight under the top bar.
				background.removeView(findViewById(R.id.spinnerOptions));
				background.removeView(findViewById(R.id.labelExample));
			
				View txtComment = findViewById(R.id.txtComment);
				RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams)txtComment.getLayoutParams();
				layoutparams.addRule(RelativeLayout.BELOW, R.id.topBar );
				txtComment.setLayoutParams(layoutparams);
				
			}
		}
	}
	
	/**
	 * Create a NewComment scene
	 */	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which runs later inside load().
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		peopleApi = new PeopleAPI(this, peopleHandler);
		
		ticket = (Ticket)getIntent().getParcelableExtra(EXTRA_TICKET);
		type = getIntent().getStringExtra("type_comment");
		cmd = (Command)getIntent().getParcelableExtra("com.belsanor.models");
		assign = getIntent().getBooleanExtra(ASSIGN, false);
		
		// If there is a valid ticket, load the screen
		if(ticket!=null){
			if(assign){
				peopleApi.peopleListThread.start();
			}			
			load();
		}
		
		/**
		 * Google Analytics
		 */
		Cache.getInstance().getTracker().trackPageView("/tickets/new");
		Cache.getInstance().getTracker().dispatch();
	}
	
	/**
	 * Spinner items keep the order of cmd.optionList, so onItemSelected looks up the option by its
	 * position.
	 */
	public void loadSpinnerOptionsCommand(){
		// Spinner
		Spinner spinOptions = (Spinner)findViewById(R.id.spinnerOptions);
		spinOptions.setVisibility(View.VISIBLE);
		spinOptions.setOnItemSelectedListener(this);
		 
		// Spinner Drop down elements
		List<String> list = new ArrayList<String>();
		for(OptionCommand oc : cmd.optionList)
			 list.add(oc.getCommand());
		
		 // Creating adapter for spinner
		 ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,list);

		 // Drop down layout style - list view with radio button
		 aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 // attaching data adapter to spinner
		 spinOptions.setAdapter(aa);
	}
	
	/**
	 * Inflates the layout. In assign mode it shows the autocomplete, removes the spinner and
	 * example label, and makes the comment box INVISIBLE, which still keeps its space.
	 */
	private void loadNewComment() {
		setContentView(R.layout.add_comment);
		if(assign){
			((TextView) findViewById(R.id.navigationTitle)).setText("Assign To");
			txtAutoComplete = (AutoCompleteTextView)findViewById(R.id.autoCompleteTxtComment);
			txtAutoComplete.setVisibility(View.VISIBLE);
			
			RelativeLayout background = (RelativeLayout) findViewById(R.id.background);
			background.removeView(findViewById(R.id.spinnerOptions));
			background.removeView(findViewById(R.id.labelExample));
		
			View txtComment = findViewById(R.id.txtComment);
			RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams)txtComment.getLayoutParams();
			layoutparams.addRule(RelativeLayout.BELOW, R.id.topBar );
			txtComment.setLayoutParams(layoutparams);
			txtComment.setVisibility(View.INVISIBLE);
			
		}else{
			((TextView) findViewById(R.id.navigationTitle)).setText(TITLE_DIALOG);
		}
	}
	
	/****************************** 
	 *		Button events 		*
	 ******************************/

	/**
	 * Event Button Save Clicked. Sends the comment or the assignment of the ticket.
	 * 
	 * @param v
	 */
	public void onSaveClicked(View v) {
		// Stays disabled until a handler replies. The empty-comment path sends nothing, and its
		// dialog's OK finishes the screen.
		v.setEnabled(false);
		if(assign){
			api = new NewCommentAPI(this, commentsHandler);
			api.addParam("id", ticket.getTicketId());
			this.body = txtAutoComplete.getText().toString().trim();			
			
			// Typed text "A B" is sent as "#assign to A B"; this path has no empty check.
			api.addParam("comment[body]", "#assign to " + body);
			api.newCommentThread.start();
		}else{
			this.body = ((EditText) findViewById(R.id.txtComment)).getText().toString().trim();
		
			if (this.body.length() > 0) {
				api = new NewCommentAPI(this, commentsHandler);
				api.addParam("id", ticket.getTicketId());
				api.addParam("comment[body]", this.body);			
				api.newCommentThread.start();
			}
			else{
				// Reuses dialog id 0 with the prompt text in place of the success message.
				MSG_DIALOG_SUCCESSFULLY = "Enter comment body";
				showDialog(0);
			}
		}
	}

	/**
	 * Event Button Cancel Clicked. Cancel the current view and return to
	 * previous screen.
	 * 
	 * @param v
	 */
	public void onCancelClicked(View v) {
		// Cancel returns 0, the same code as a failed post.
		setResult(SUCCESS);
		finish();
	}
	
	/**
	 * Shows the text field and anchors the buttons below it; addRule replaces any earlier BELOW
	 * anchor.
	 */
	private void modeHasParameters(){
		((EditText) findViewById(R.id.txtComment)).setVisibility(View.VISIBLE);
		
		View btns = findViewById(R.id.btns);
		RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams)btns.getLayoutParams();
		layoutparams.addRule(RelativeLayout.BELOW, R.id.txtComment );
		btns.setLayoutParams(layoutparams);	
	}
	
	/**
	 * Hides the text field but keeps its space, and anchors the buttons below the example label.
	 */
	private void modeNoHasParameters(){
		((EditText) findViewById(R.id.txtComment)).setVisibility(View.INVISIBLE);
		
		View btns = findViewById(R.id.btns);
		RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams)btns.getLayoutParams();
		layoutparams.addRule(RelativeLayout.BELOW, R.id.labelExample );
		btns.setLayoutParams(layoutparams);	
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		EditText txtComment = (EditText) findViewById(R.id.txtComment);
		TextView lbExample = (TextView)findViewById(R.id.labelExample);
		
		// Prefills the command and a space with the cursor at the end; for example, "close"
		// becomes "close " with the cursor at 6.
		txtComment.setText(cmd.optionList.get(position).getCommand() + " ");
		txtComment.setSelection(txtComment.getText().toString().length());
				
		// An empty example clears the label instead of showing a bare "Example: ".
		if(cmd.optionList.get(position).getExample().equals("")){
			lbExample.setText("");
		}else{
			lbExample.setText("Example: " + cmd.optionList.get(position).getExample());
		} 
		
		// A getHasParameters value of 0 hides the text box; any other value shows it.
		if(cmd.optionList.get(position).getHasParameters() == 0){
			modeNoHasParameters();
		}else{
			modeHasParameters();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		((EditText) findViewById(R.id.txtComment)).setText("");
	}
	
	@Override 
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		Dialog dialog = null;
		// Ids other than SUCCESS and ERROR get null.
		switch(id){
		case SUCCESS:
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setTitle(TITLE_DIALOG)
			.setMessage(MSG_DIALOG_SUCCESSFULLY)
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Removing the dialog makes the next showDialog rebuild it with the current
					// texts instead of a cached copy.
					removeDialog(SUCCESS);
					finish();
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
	
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					removeDialog(ERROR);
					finish();
				}
			})
			.create();
		break;
		}
		
		return dialog;
	}	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
