package com.belsanor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belsanor.api.TicketAPI;
import com.belsanor.common.Cache;
import com.belsanor.models.Device;
import com.belsanor.models.LoginInformation;
import com.belsanor.models.Ticket;
import com.belsanor.utilities.Persistance;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class TicketEditableActivity extends GeneralView {
	private Ticket ticket;
	private Device device;
	private Date dateTicket;
	private View imgErrorSummary;
	private TextView summary;
	private boolean remoteSitesVisible;
	private String contactEmail;
	public static final String EXTRA_TICKET = "ticket";
	public static final String EXTRA_DEVICE = "device";
	public static final String ASSIGN_TICKET = "assign_ticket";
	private static final int DIALOG_DATE_TICKET = 0;
	private static final String TITLE_SCREEN_NEW_TICKET = "New Ticket";

	/**
	 * This listener is called when the screen change.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// onCreate loads fields only when there is no saved state, so after recreation the ticket,
		// device and contact are restored here instead; the null check keeps an already loaded
		// ticket from being reloaded.
		if(ticket == null) {
			ticket = savedInstanceState.getParcelable(EXTRA_TICKET);
			device = savedInstanceState.getParcelable(EXTRA_DEVICE);
			contactEmail = savedInstanceState.getString(ASSIGN_TICKET);
			setContact();
			loadScreenItems();
		}
	}

	/**
	 * This listener is called to store information when the screen will change.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(EXTRA_TICKET, ticket);
		outState.putParcelable(EXTRA_DEVICE, device);
		outState.putString(ASSIGN_TICKET, contactEmail);
		// The custom values are written before the base class saves, and they are read back in
		// onRestoreInstanceState.
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * This method load screen items according to the current ticket.
	 */
	private void loadScreenItems() {
		if(ticket != null) {
			loadFieldsFormEditTicket();
			setOnlyTitleOnActionBar("Ticket " + ticket.getTicketId());
		} else {	// create a new Ticket
			setOnlyTitleOnActionBar(TITLE_SCREEN_NEW_TICKET);
		}
		
		addingBanners(R.id.idTicketEditableScroll);
		imgErrorSummary = findViewById(R.id.imgErrSummary);
		summary = (TextView)findViewById(R.id.txtSummary);
		// Added on every load; loadScreenItems runs once per creation, from onCreate or
		// onRestoreInstanceState.
		summary.addTextChangedListener(this.summaryTextWatcher);
		Persistance util = new Persistance(this);
		
		//If the Remote source is active then the spinner util will be active.
		if (this.remoteSitesVisible){
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, util.getAllRemoteSites());
			Spinner  spinner = (Spinner) findViewById(R.id.spinnerServerName);
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(spinnerArrayAdapter);	
		}else{
			((Spinner) findViewById(R.id.spinnerServerName)).setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.lblServerName)).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * This listener is called when the activity start.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//New layout with the menu bar style.
		addLayoutWithActionBar(R.layout.ticket_editable);
		// Runs before the ticket is loaded, so an edited ticket's priority overrides this default.
		setItemPriorityByDefault();
		Persistance util = new Persistance(this);
		this.remoteSitesVisible = util.getRemoteSitesEnabled();

		if (savedInstanceState == null) {
			ticket = getIntent().getParcelableExtra(EXTRA_TICKET);
			device = getIntent().getParcelableExtra(EXTRA_DEVICE);
			contactEmail = getIntent().getStringExtra(ASSIGN_TICKET);
			setContact();
			loadScreenItems();
		}
	}

	/**
	 * This method feed widgets with information from ticket for edition.
	 */
	public void loadFieldsFormEditTicket(){
		if(ticket != null) {
			RelativeLayout relative = (RelativeLayout) findViewById(R.id.layoutTicketEditable);
			// We remove the text field contact and the label because when edit ticket does not required the contact information
			relative.removeView(findViewById(R.id.txtContact));
			relative.removeView(findViewById(R.id.lblContact));
			((EditText)findViewById(R.id.txtSummary)).setText(ticket.getTicketSummary());
			((EditText)findViewById(R.id.txtDescription)).setText(ticket.getTicketDescription());
			((Spinner)findViewById(R.id.spinnerPriorityType)).setSelection(ticket.getTicketPriority()-1);
			((Spinner)findViewById(R.id.spinnerServerName)).setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.lblServerName)).setVisibility(View.INVISIBLE);
			Date dateFromTicket = ticket.getTicketDueDate();
			if(dateFromTicket != null) {
				String ticketDate = DateFormat.getDateInstance().format(dateFromTicket);
				((EditText)findViewById(R.id.txtDate)).setText(ticketDate);
			}else{
				((EditText)findViewById(R.id.txtDate)).setText("");
			}
		}
	}
	
	/**
	 * This method set the priority by default.
	 */
	public void setItemPriorityByDefault(){
		// This is the spinner for priority, by default we chose the second item.
		((Spinner)findViewById(R.id.spinnerPriorityType)).setSelection(1);		
	}

	/**
	 * This method set the current contact by default.
	 */
	public void setContact() {
		LoginInformation login = Cache.getInstance().getCurrentUser();
		if (login != null) {
			// An explicit assignee email from the intent or saved state takes precedence over the
			// logged-in user's name.
			if (this.contactEmail == null) {
				EditText txtContact = (EditText) findViewById(R.id.txtContact);
				txtContact.setText(login.getUsername());
			} else {
				EditText txtContact = (EditText) findViewById(R.id.txtContact);
				txtContact.setText(this.contactEmail);
			}
		}
	}

	/**
	 * This listener is called when user click on description field.
	 * @param v
	 */
	public void onDescriptionClick(View v) {
		// The dialog is created once and then reused by showDialog, so its starting date is fixed
		// when it is first built.
		showDialog(DIALOG_DATE_TICKET);
	}

	/**
	 * This listener is called when the user finish the ticket creation.
	 * @param v: button done.
	 */
	public void onDoneClicked(View v) {
		// Disabled first so a second tap cannot send the ticket twice; it is re-enabled only on a
		// validation failure or through enableDone.
		v.setEnabled(false);
		// The finally block makes validation and sending run even if hiding the keyboard throws.
		try{
			InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			View focused = getCurrentFocus();
			if (focused != null) {
				inputManager.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}finally{
			// A summary of only spaces still hides the error icon through the watcher, so the
			// trimmed text is checked again before sending.
			if(this.summary.getText().toString().trim().length() < 1){
				imgErrorSummary.setVisibility(View.VISIBLE);
			}

			// The icon's visibility is the single validation flag; whenever it is shown the
			// request is skipped and the button enabled again.
			if(this.imgErrorSummary.getVisibility() != View.VISIBLE){
				showLoadingIcon();
				final TicketAPI ticketapi = new TicketAPI(this, ticket, device);
				ticketapi.fetch(createTicketObject());
			}else{
				v.setEnabled(true);
			}
		}
	}
	
	/**
	 * This listener is called when the user cancel the ticket creation.
	 * @param v: button cancel.
	 */
	public void onCancelClicked(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Enable button done.
	 */
	public void enableDone(){
		((Button)(findViewById(R.id.btnDone))).setEnabled(true);
	}
	
	/**
	 * This method create the ticket to send to the server. It takes the required fields from
	 * the information entered by the user.
	 * @return Ticket object.
	 */
	public Ticket createTicketObject() {
		Ticket newTicket = new Ticket();
		if(this.ticket == null ){
			EditText contact = ((EditText) findViewById(R.id.txtContact));
			newTicket.setTicketContact(contact.getText().toString());
		}

		EditText description = ((EditText) findViewById(R.id.txtDescription));
		newTicket.setTicketDescription(description.getText().toString());
		
		EditText summary = ((EditText) findViewById(R.id.txtSummary));
		newTicket.setTicketSummary(summary.getText().toString());
		
		Spinner priority = ((Spinner) findViewById(R.id.spinnerPriorityType));
		int prioritySelected = priority.getSelectedItemPosition();
		// Converts the 0-based spinner position back to the stored 1-based priority, e.g. position
		// 0 is sent as priority 1.
		newTicket.setTicketPriority(prioritySelected+1);

		// Stays null unless a date was picked in this session, so editing without opening the
		// picker sends no due date even when the ticket already has one.
		newTicket.setTicketDueDate(this.dateTicket);
		//We assign the ticket created date to the actual date.
		newTicket.setTicketDate(new Date());
		// When remote sites are hidden the site is always sent as "Local".
		if (this.remoteSitesVisible){
			Spinner remoteSite = ((Spinner) findViewById(R.id.spinnerServerName));
			// getSelectedItem() returns null when the remote site list is empty, so this line
			// needs at least one remote site.
			newTicket.setRemoteSiteName(remoteSite.getSelectedItem().toString());
		}else{
			newTicket.setRemoteSiteName("Local");
		}
		return newTicket;
	}

	/**
	 * This listener is called when a dialog is first shown. It creates modal windows: datePicker
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than DIALOG_DATE_TICKET fall through to the base class dialog.
		Dialog dialog = super.onCreateDialog(id);
		switch (id) {
			case DIALOG_DATE_TICKET:
				int cyear ;
				int cmonth ;
				int cday ;
				
				// This is for editable ticket so we need to put the date we assign the day to this ticket.
				if(this.ticket != null && this.ticket.getTicketDueDate() != null){
					Calendar c = Calendar.getInstance();
					// getYear() counts from 1900 and getMonth() is 0-based like Calendar, so only
					// the year needs the 1900 added back; hour and minute stay at the current
					// time.
					c.set(this.ticket.getTicketDueDate().getYear() + 1900,this.ticket.getTicketDueDate().getMonth(),this.ticket.getTicketDueDate().getDate());
					cyear = c.get(Calendar.YEAR);
					cmonth = c.get(Calendar.MONTH);
					cday = c.get(Calendar.DAY_OF_MONTH);
				}else{
					Calendar c = Calendar.getInstance();
					cyear = c.get(Calendar.YEAR);
					cmonth = c.get(Calendar.MONTH);
					cday = c.get(Calendar.DAY_OF_MONTH);		
				}
				dialog = new DatePickerDialog(this, mDateSetListener, cyear, cmonth,cday);
			break;
		}
		return dialog;
	}

	/**
	 * This listener is called when the user changes the value of summary field.
	 */
	TextWatcher summaryTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any character, including a space, hides the error icon; onDoneClicked rechecks the
			// trimmed text.
			if(s.length() > 0){
				imgErrorSummary.setVisibility(View.INVISIBLE);
			}else{
				imgErrorSummary.setVisibility(View.VISIBLE);
			}			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	/**
	 * This listener is called by the datefield and update the screen according with the date choosen for the ticket.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {	
			EditText dateText = ((EditText)findViewById(R.id.txtDate));
			// The deprecated Date constructor takes years since 1900 and a 0-based month, so 2024,
			// month 0, day 15 becomes new Date(124, 0, 15).
			dateTicket = new Date(year-1900,monthOfYear,dayOfMonth);
			String ticketDate_str=DateFormat.getDateInstance().format(dateTicket);
			dateText.setText(ticketDate_str);
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ticket = null;
		device = null;
		dateTicket = null;
		summary = null;
		imgErrorSummary = null;
	}

}
