/*
 * Shows a paged list of support tickets in one of four modes: modes 0 to 2 follow the selected tab
 * of a parent TicketsTabBar, and mode 3 lists the tickets of one Device when the mode extra is
 * outside 0 to 2. onCreate, reload and fetchMore all call loadTickets, which starts a
 * TicketsListAPI thread. That thread reports back through handler, which reads the tickets from
 * the API's cache and passes them to populateList to rebuild the adapter. Tapping a row stores its
 * index in index_row and opens a QuickAction popup; its items launch child activities with the
 * ticket looked up again in Cache by mode and index. A child started with CODE_FOR_RELOAD that
 * returns result 1 makes the next onResume reload the list.
 */
package com.belsanor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belsanor.api.TicketsListAPI;
import com.belsanor.common.Cache;
import com.belsanor.models.CommandList;
import com.belsanor.models.Device;
import com.belsanor.models.Ticket;
import com.belsanor.quickaction.ActionItem;
import com.belsanor.quickaction.QuickAction;

import java.util.ArrayList;
import java.util.List;

public class Tickets extends GeneralView {

	private static final String PARAM_DEVICE = "device";
	/**
	 * Intent extra and saved-state key for the list mode; 0 to 2 select a tab list, and any other
	 * value, including the default -1, selects the per-device screen.
	 */
	public static final String MODE_PARAM = "mode";
	public static final String TYPE_COMMAND = "type_command";

	public static final String TYPECOMMENT = "type_comment";
	public static final String TYPE_TEXT = "type_text";
	public static final String ID_PARAM = "device_id";
	public static final int VALUE_NULL = -1;

	private TicketsListAPI api;
	private View noMoreItems;
	private ArrayList<Ticket> tickets_list;
	public Device device;
	private Button btnFetch;	
	private Button reloadBtn;
	private ModeScreen modeUI;
	
	private static final String MSG_TICKET_LIST_UPDATED = "The application will now refresh with the updated data";
	private static final String TITTLE_TICKET_LIST_UPDATED = "Server Update: Tickets list changed";


	/**
	 * Current list mode, where 0 to 2 follow the tab index and 3 means device tickets; it selects
	 * which Cache list getTicketObject and isSomeListOnNull read.
	 */
	private int mode = -1;
	/**
	 * Position of the last tapped row, -1 until a row is tapped; combined with mode to find the
	 * ticket for the quick-action items.
	 */
	private int index_row = -1;

	private QuickAction qa = null;
	private ActionItem editTicket;
	private ActionItem closeTicket;
	private ActionItem reopenTicket;
	private ActionItem assign;
	private ActionItem commentTicket;
	private ActionItem insertCommand;
	private ActionItem viewDetails;
	
	/**
	 * Set by onActivityResult and read, then cleared, by onResume.
	 */
	private Boolean isFromNewTicket;
	/**
	 * True from onCreate until the first onResume ends, so that first resume does not start a
	 * second load on top of the one onCreate began.
	 */
	public Boolean isFirstTime = false;
	
	/**
	 * Static, so setIconsQuickAction loads each drawable once and every instance of the screen
	 * shares it; they must exist before creatingQuickactionsButtons copies them into the action
	 * items.
	 */
	private static Drawable iconTicketEdit;
	private static Drawable iconTicketClose;
	private static Drawable iconTicketReopen;	
	private static Drawable iconTicketAssign;
	private static Drawable iconTicketComment;
	private static Drawable iconTicketCommands;
	private static Drawable iconTicketDetails;
	
	private static final int CODE_FOR_RELOAD = 200;
	
	/**
	 * Set by fetchMore and consumed by populateList to decide where the list scrolls after new
	 * rows arrive.
	 */
	private Boolean isFetching;
	
	public enum ModeScreen {
			TAB_BAR, SIMPLE;
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * In device mode the saved mode is 3, which again falls outside 0 to 2 on restore and leads
	 * onCreate back into the device branch.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(PARAM_DEVICE, device);
		outState.putInt(MODE_PARAM, mode);
		super.onSaveInstanceState(outState);

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Android delivers this result before onResume, so the flag set here is seen by the
		// onResume that follows; result 1 from any child started with CODE_FOR_RELOAD causes a
		// reload.
		if(requestCode == CODE_FOR_RELOAD && resultCode == 1){
			isFromNewTicket = true;
		}
		
	}
	

	/**
	 * Starts a background load of size tickets for the current mode. The mode is refreshed first,
	 * from the parent's selected tab in tab mode or fixed at 3 otherwise. Each call builds a new
	 * TicketsListAPI that replaces api, and its results arrive as messages to handler.
	 */
	private void loadTickets(int size) {

		if(getModeUI() == ModeScreen.TAB_BAR){
			TicketsTabBar tabBar = (TicketsTabBar) getParent();
			mode = tabBar.getTabHost().getCurrentTab();
		}else{
			mode = 3;
		}
		
		api = new TicketsListAPI(this, handler, mode);
		api.setSizePerPage(size);
		api.ticketsThread.start();		
	}

	public void onCreate(Bundle savedInstanceState) {

		// Reset on every create so that state from an earlier instance does not affect the first
		// onResume.
		this.isFirstTime = true;
		this.isFromNewTicket = false;
		this.isFetching = false;
		
		// The tracker session is restarted only when the activity is rebuilt from saved state; the
		// page view is recorded on every create.
		if (savedInstanceState != null) {
			Cache.getInstance().getTracker()
					.startNewSession("UA-XXXXXX-X", getApplication());
		}
		Cache.getInstance().getTracker().trackPageView("/tickets");
		Cache.getInstance().getTracker().dispatch();

		setIconsQuickAction();
		
		if (savedInstanceState == null) {
			this.mode = getIntent().getIntExtra(MODE_PARAM, -1);
		} else {
			this.mode = (Integer) savedInstanceState.getSerializable(MODE_PARAM);
		}

		// Example: an intent without the extra gives -1, and a restore after device mode gives 3;
		// both take this branch.
		if (this.mode < 0 || this.mode > 2) { // Tickets by device

			// setTheme has to run before super.onCreate so the theme applies to the views created
			// afterwards.
			setTheme(R.style.LargeTitleTheme);
			super.onCreate(savedInstanceState);
			this.mode = 3;
			
			// device must be non-null here, because modeTicketsDevice reads its name for the
			// title.
			device = (savedInstanceState == null) ? getIntent() .getParcelableExtra(PARAM_DEVICE) : savedInstanceState.getParcelable(PARAM_DEVICE);
			modeTicketsDevice();
			
		} else {
			super.onCreate(savedInstanceState);
			modeTabBar();
		}

		// The order matters: the static icons loaded above feed these items, and the load starts
		// last, once the buttons it later enables exist.
		creatingQuickactionsButtons();
		showLoadingIcon(); 
		loadTickets(25); // 25 default object in a page
	}
		
	/**
	 * Loads each icon only while its static field is still null, so recreating the activity reuses
	 * the drawables.
	 */
	private void setIconsQuickAction() {
		
		if(iconTicketEdit == null){
			iconTicketEdit = getResources().getDrawable(R.drawable.btn_edit_bg_selector);
		}
		if(iconTicketClose == null){
			iconTicketClose = getResources().getDrawable(R.drawable.btn_close_bg_selector);			
		}
		if(iconTicketAssign == null){
			iconTicketAssign = getResources().getDrawable(R.drawable.btn_assign_bg_selector);			
		}
		if(iconTicketCommands == null){
			iconTicketCommands = getResources().getDrawable(R.drawable.btn_command_bg_selector);
		}
		if(iconTicketDetails == null){
			iconTicketDetails = getResources().getDrawable(R.drawable.btn_view_details_bg_selector);
		}
		if(iconTicketReopen == null){
			iconTicketReopen = getResources().getDrawable(R.drawable.btn_reopen_bg_selector);
		}
		if(iconTicketComment == null){
			iconTicketComment = getResources().getDrawable(R.drawable.btn_comment_bg_selector);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// In tab mode the parent's shared buttons are wired again to this instance's listeners,
		// and the mode is re-read from the selected tab.
		if(getModeUI() == ModeScreen.TAB_BAR){
			TicketsTabBar tabBar = (TicketsTabBar) getParent();
			mode = tabBar.getTabHost().getCurrentTab();
			getBtnsFromModeTabBar();
		}else{
			mode = 3;
		}
		

		if (!this.isFirstTime) {

			// Drops a popup left open from before the screen was left, so a stale row selection is
			// not acted on.
			if (qa != null) {
				qa.dismiss();
				qa = null;
			}
			
			// A result from a child forces a reload, and so does an empty API list; otherwise the
			// cached tickets are shown again without starting a new load.
			if(isFromNewTicket){ //reload from new ticket
				this.reload();
			}
			else if (api.isTicketListEmpty())
				this.reload();
			else {
				tickets_list = api.getTicketsFromCache();
				populateList();
			}
		}

		this.isFirstTime = false;
		this.isFromNewTicket = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The device list in Cache is shared, so this leaves an empty list and a total of 0 for
		// the next device screen.
		Cache.getInstance().setDeviceTickets(new ArrayList<Ticket>());
		Cache.getInstance().setsTotalDevice(0);
	}

	private void modeTabBar() {
		setContentView(R.layout.listview_tickets);
		getBtnsFromModeTabBar();
	}
	
	/**
	 * Takes the reload, new-ticket and fetch buttons from the parent tab bar instead of this
	 * layout, and marks the screen as TAB_BAR.
	 */
	private void getBtnsFromModeTabBar() {
		TicketsTabBar tabBar = (TicketsTabBar) getParent();
		tabBar.getTabHost().getCurrentTab();
		
		reloadBtn = tabBar.getBtnReload();
		reloadBtn.setOnClickListener(onReloadClicked);
		Button newTicketBtn = tabBar.getBtnNewTicket();
		newTicketBtn.setOnClickListener(onNewTicketClicked);
		
		btnFetch = tabBar.getBtnFetch();
		btnFetch.setOnClickListener(onFectchMoreClicked);
		this.setModeUI(ModeScreen.TAB_BAR);
	}

	/**
	 * Uses its own layout with an action bar, finds the three buttons in it, and marks the screen
	 * as SIMPLE.
	 */
	private void modeTicketsDevice() {
		addLayoutWithActionBar(R.layout.listview);				
		
		btnFetch = (Button) findViewById(R.id.quick_btnMore);		
		btnFetch.setOnClickListener(onFectchMoreClicked);
		reloadBtn = (Button) findViewById(R.id.quick_btnReload);
		reloadBtn.setOnClickListener(onReloadClicked);		
		findViewById(R.id.quick_btnNewTicket).setOnClickListener(onNewTicketClicked);	

		setTitleScreen(device.getName());
		this.setModeUI(ModeScreen.SIMPLE);
	}

	/**
	 * Also re-enables the reload button, which onReloadClicked disabled, and hides the spinner.
	 */
	public void showMsgForNoData() {

		((RelativeLayout) findViewById(R.id.msgNoData)).setVisibility(View.VISIBLE);
		
		TextView lb_Title = (TextView) findViewById(R.id.lblNoDataTitle);
		TextView lb_Description = (TextView) findViewById(R.id.lblNoDataDescription);

		lb_Title.setText("No Tickets Found");
		reloadBtn.setEnabled(true);
		lb_Description.setText("Click the + button to add a ticket");

		removeLoadingIcon();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {

		super.onCreateDialog(id);

		return new AlertDialog.Builder(Tickets.this).setIcon(R.drawable.icon)
				.setTitle(DIALOG_TITLE).setMessage(DIALOG_MESSAGE)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						removeDialog(2);

						if(DIALOG_TITLE.equals(TITTLE_TICKET_LIST_UPDATED))
							Tickets.this.reloadForSynronize();

					}
				}).create();
	}
	
	/**
	 * btnFetch is assigned in modeTabBar or modeTicketsDevice during onCreate, before any load can
	 * finish and reach this.
	 */
	private void enablesBtnFetch(){
		this.btnFetch.setEnabled(true);
		this.btnFetch.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fetch_bg_selector));
	}
	
	private void  disablesBtnFetch(){
		if(this.btnFetch != null){
			this.btnFetch.setEnabled(false);
			this.btnFetch.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fetch_disabled));
		}
	}
	
	/**
	 * Hides the list, clears this mode's cached tickets and reloads as many tickets as are shown
	 * now, so the user keeps the same depth; after one fetch-more 50 are requested, or 25 if
	 * nothing has loaded yet.
	 */
	private void reload(){
		
		((ListView) findViewById(android.R.id.list)).setVisibility(View.INVISIBLE);				
		showLoadingIcon();
		api.clearTicketsCacheByMode();
		
		if(tickets_list != null)
			loadTickets(tickets_list.size()); 
		else
			loadTickets(25);
		
	}
	
	/**
	 * Same as reload, but calls clearTicketsCache rather than the per-mode clear.
	 */
	private void reloadForSynronize(){
		
		((ListView) findViewById(android.R.id.list)).setVisibility(View.INVISIBLE);				
		showLoadingIcon();
		api.clearTicketsCache();
		
		if(tickets_list != null)
			loadTickets(tickets_list.size()); 
		else
			loadTickets(25);
	}
	
	/**
	 * Requests the next 25 tickets. Setting isFetching after the thread starts is still in time,
	 * because handler runs on the main thread and cannot handle the result before this method
	 * returns.
	 */
	public void fetchMore(){
		
		((ListView) findViewById(android.R.id.list)).setVisibility(View.INVISIBLE);		
		showLoadingIcon();
	
		loadTickets(25);
		isFetching = true;
	}
	
	/**
	 * Marks the list as complete. The footer is inflated once and reused, and it is added only
	 * when the list has no footer, so repeated calls do not stack footers.
	 */
	public void endOfTheList(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		
		if(noMoreItems == null){
			noMoreItems = inflater.inflate(R.layout.end_list, null);
		}
		ListView lv = (ListView) findViewById(android.R.id.list);
		disablesBtnFetch();
		if(lv.getFooterViewsCount() == 0){
				lv.addFooterView(noMoreItems);
		}
	}

	/**
	 * Returns null before any row is tapped or when mode is outside 0 to 3; otherwise index_row
	 * indexes the Cache list of the current mode.
	 */
	public Ticket getTicketObject(){
		Ticket ticket = null;
		
		if(index_row != -1){
			
			switch (mode) {

			case 0: // Recents Tickets
				ticket = Cache.getInstance().getRecentTickets().get(index_row);
				break;

			case 1: // Mine Tickets
				ticket = Cache.getInstance().getMineTickets().get(index_row);
				break;

			case 2: // Open Tickets
				ticket = Cache.getInstance().getOpenTickets().get(index_row);
				break;
			case 3:
				ticket = Cache.getInstance().getDeviceTickets().get(index_row);
				break;
			}		
		}
		return ticket;
	}
	
	/**
	 * Builds a new popup on every tap; closed tickets get Reopen and all others get Close, so
	 * exactly one of the two appears.
	 */
	public void itemClicked(int index, View v) {
		
		index_row = index;
		qa = new QuickAction(v, index);

		qa.addActionItem(viewDetails);		
		qa.addActionItem(editTicket);				
		
		if(getTicketObject().isTicketClosed()){
			qa.addActionItem(reopenTicket);
		}else{
			qa.addActionItem(closeTicket);
		}

		qa.addActionItem(assign);
		qa.addActionItem(commentTicket);
		qa.addActionItem(insertCommand);

		qa.setAnimStyle(4);
		qa.show();
	}

	/**
	 * Only modes 0 to 2 are checked, so device mode always returns false.
	 */
	private Boolean isSomeListOnNull(){
		Boolean isNull = false;
		
		switch (mode) {

		case 0: // Recents Tickets
			if (Cache.getInstance().getRecentTickets() == null){
				isNull = true;
			}
			
			break;

		case 1: // Mine Tickets
			if (Cache.getInstance().getMineTickets() == null){
				isNull = true;
			}			

			break;

		case 2: // Open Tickets
			if (Cache.getInstance().getOpenTickets() == null){
				isNull = true;
			}			
			
			break;
		}	
		
		return isNull;
	}

	/**
	 * Each item gets an icon from the static drawables, a click listener and a title; itemClicked
	 * later chooses which items to show.
	 */
	public void creatingQuickactionsButtons() {

		editTicket = new ActionItem();
		editTicket.setIcon(iconTicketEdit);
		editTicket.setOnClickListener(onEditTicketClicked);
		editTicket.setTitle("Edit");

		closeTicket = new ActionItem();
		closeTicket.setIcon(iconTicketClose);
		closeTicket.setOnClickListener(onCloseTicketClicked);
		closeTicket.setTitle("Close");
		
		reopenTicket = new ActionItem();
		reopenTicket.setIcon(iconTicketReopen);
		reopenTicket.setOnClickListener(onReopenTicketClicked);
		reopenTicket.setTitle("Reopen");
		
		assign = new ActionItem();
		assign.setIcon(iconTicketAssign);
		assign.setOnClickListener(onAssignTicketClicked);
		assign.setTitle("Assign");

		commentTicket = new ActionItem();
		commentTicket.setIcon(iconTicketComment);
		commentTicket.setOnClickListener(onCommentTicketClicked);
		commentTicket.setTitle("Add Comment");

		insertCommand = new ActionItem();
		insertCommand.setIcon(iconTicketCommands);
		insertCommand.setOnClickListener(onInsertTicketClicked);
		insertCommand.setTitle("Insert Command");

		viewDetails = new ActionItem();
		viewDetails.setIcon(iconTicketDetails);
		viewDetails.setOnClickListener(onViewDetailsTicketClicked);
		viewDetails.setTitle("Ticket Details");

	}
	

	public void onMoreClick(View v){
		v.setEnabled(false);
	}
	
	/**
	 * CLEAR_TOP returns to an existing Dashboard in the task and finishes the activities above it,
	 * including this one, instead of stacking a new copy.
	 */
	public void onDashboardClick(View v){		
		Intent intent = new Intent(Tickets.this, Dashboard.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	///////////////CLICK LISTENERS//////////////////////////////

	private OnClickListener onNewTicketClicked = new OnClickListener() {
		// Only device mode passes a device; the request code lets a result of 1 trigger the reload
		// in onResume.
		public void onClick(View v) {
			Intent intent = new Intent(Tickets.this, TicketEditableActivity.class);
			
			if (device != null) {
				intent.putExtra("device", device);
			}			
			startActivityForResult(intent, CODE_FOR_RELOAD );
		}
	};	
	
	private OnClickListener onFectchMoreClicked = new OnClickListener() {
		// The button stays disabled until a load that shows rows calls enablesBtnFetch, so a
		// second fetch cannot overlap this one.
		public void onClick(View v) {
			v.setEnabled(false);
			fetchMore();
		}
	};
	
	private OnClickListener onReloadClicked = new OnClickListener() {
		// Disabled until populateList, showMsgForNoData or the SYNC_REQUIRED branch enables it
		// again.
		public void onClick(View v) {
			v.setEnabled(false);
			reload();
		}
	};
	
	/**
	 * Created on the main thread when the activity is built, so messages from the API thread are
	 * handled where views may be touched.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			try {

				switch (msg.what) {

				case -1: // Error
					// CANT_FETCH still shows whatever is cached, and populateList then treats the
					// list as ended.
					if (api.getOperationStatus() == TicketsListAPI.OperationStatus.CANT_FETCH){
						tickets_list = api.getTicketsFromCache();
						populateList();
					}
					else{
						if (api.getOperationStatus() == TicketsListAPI.OperationStatus.SYNC_REQUIRED) {
							showingDialog(TITTLE_TICKET_LIST_UPDATED, MSG_TICKET_LIST_UPDATED);
							reloadBtn.setEnabled(true);
						}else{
							handleError(msg);
							Tickets.this.showMsgForNoData();
						}
					}
					
					removeLoadingIcon();
					break;
					
					
				// The load thread finished without a list, so the no-data panel is shown.
				case 0: // thread ends
					removeLoadingIcon();
					Tickets.this.showMsgForNoData();
					break;
					
				// An empty result shows the no-data panel; otherwise that panel is hidden and the
				// list and fetch button come back.
				case 1: // Save Tickets list
					tickets_list = api.getTicketsFromCache();
					if (tickets_list.size() < 1)
						Tickets.this.showMsgForNoData();
					else {
						Tickets.this.findViewById(R.id.msgNoData).setVisibility(View.INVISIBLE);
						populateList();
						enablesBtnFetch();
					}
					
					removeLoadingIcon();
					break;
				}
			} catch (Exception e) {
				Log.e("Tickets", "Error handling api's reponse");
			}
		}

		// A missing ERROR_MESSAGE becomes empty text; a null or empty EXTRA_ERROR_MESSAGE gives a
		// plain alert, and any other value gives the two-part error message.
		public void handleError(Message msg) {

			String errorMsg = "";
			String extraMsg = "";

			if ((msg != null) && (msg.getData() != null)) {
				Bundle bundle = msg.getData();
				if (bundle.getString("ERROR_MESSAGE") == null)
					errorMsg = "";
				else
					errorMsg = bundle.getString("ERROR_MESSAGE");

				extraMsg = bundle.getString("EXTRA_ERROR_MESSAGE");

				if (extraMsg == null || extraMsg.compareTo("") == 0) {
					showAlertMessage("Error", errorMsg);
				} else {
					showErrorMessage("Error", errorMsg, extraMsg);
				}
			}
		}

	};
	
	private OnClickListener onCloseTicketClicked = new OnClickListener() { 
		@Override
		public void onClick(View v) { 
			
			// While the Cache list for the mode is still null there is no ticket to close, so only
			// a toast is shown.
			if( isSomeListOnNull()){
				Toast.makeText(Tickets.this, "List still loading, please wait", Toast.LENGTH_SHORT).show();				
			}else {
				Intent intent = new Intent(Tickets.this, TicketCloseDialog.class); 
				intent.putExtra("ticket", getTicketObject()); 
				startActivityForResult(intent, CODE_FOR_RELOAD); 
			}
		} 
	};
	
	private OnClickListener onReopenTicketClicked = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// Reuses the close dialog, with the open extra set to true.
			Intent intent = new Intent(Tickets.this, TicketCloseDialog.class);
			intent.putExtra("ticket", getTicketObject());
			intent.putExtra("open", true);
			startActivityForResult(intent, CODE_FOR_RELOAD);
		}
	};

	private OnClickListener onEditTicketClicked = new OnClickListener() { 
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Tickets.this, TicketEditableActivity.class);
			intent.putExtra("ticket", getTicketObject());
			startActivityForResult(intent, CODE_FOR_RELOAD);
		} 
	};

	private OnClickListener onAssignTicketClicked = new OnClickListener() { 
		@Override
		public void onClick(View v) {
			// The popup is dismissed before the child starts; the entry at index 4 of a new
			// CommandList is passed along.
			qa.dismiss();
			
			CommandList commands = new CommandList();
			
			Intent intent = new Intent(Tickets.this, NewComment.class);
			intent.putExtra("assign", true);
			intent.putExtra("ticket", getTicketObject());
			intent.putExtra(TYPECOMMENT, TYPE_COMMAND);
			intent.putExtra("com.belsanor.models",commands.commandArray.get(4));
			startActivityForResult(intent, CODE_FOR_RELOAD);
		} 
	};
	
	private OnClickListener onCommentTicketClicked = new OnClickListener() { 
		@Override
		public void onClick(View v) { 
			// Sends TYPE_TEXT to NewComment, whereas the insert item sends TYPE_COMMAND to
			// CommandListActivity.
			Intent intent = new Intent(Tickets.this, NewComment.class);
			intent.putExtra("ticket", getTicketObject());
			intent.putExtra(TYPECOMMENT, TYPE_TEXT);
			startActivityForResult(intent, CODE_FOR_RELOAD);
		} 
	}; 

	private OnClickListener onInsertTicketClicked = new OnClickListener() { 
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Tickets.this, CommandListActivity.class);
			intent.putExtra("ticket", getTicketObject());
			intent.putExtra(TYPECOMMENT, TYPE_COMMAND);
			startActivityForResult(intent, CODE_FOR_RELOAD);
		} 
	};
	
	private OnClickListener onViewDetailsTicketClicked = new OnClickListener() { 
		@Override
		public void onClick(View v) {
			// Started without a request code, so returning from details never triggers a reload.
			Intent intent = new Intent(Tickets.this, TicketDetails.class);
			intent.putExtra("ticket", getTicketObject());
			startActivity(intent);
		}
	};

	public class TicketListAdapter extends ArrayAdapter<Ticket> {

		public TicketListAdapter(Context context, int textViewResourceId,
				List<Ticket> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A recycled row view is reused, and a new one is inflated only when none is given.
			if (v == null) {
				LayoutInflater vi = getLayoutInflater();
				v = vi.inflate(R.layout.ticket, parent, false);
			}

			// Reads tickets_list by position; it is the same list handed to the superclass in
			// populateList.
			Ticket row = tickets_list.get(position);

			if (row != null) {

				TextView date = (TextView) v.findViewById(R.id.ticketDate);
				TextView asignee = (TextView) v.findViewById(R.id.ticketOwner);
				TextView summary = (TextView) v.findViewById(R.id.ticketSumamry);
				TextView description = (TextView) v.findViewById(R.id.ticketDescription);
				ImageView stateIcon = (ImageView) v.findViewById(R.id.ticketStateIcon);

				if (stateIcon != null) {
					stateIcon.setVisibility(View.VISIBLE);

					// Closed takes precedence over expired; with neither, the icon turns INVISIBLE
					// but keeps its space in the row.
					if (row.isTicketClosed())
						stateIcon.setBackgroundResource(R.drawable.ticket_closed);
					else if (row.isTicketExpired())
						stateIcon.setBackgroundResource(R.drawable.ticket_expired);
					else
						stateIcon.setVisibility(View.INVISIBLE);
				}

				if (date != null) {
					// Evaluated left to right, so getMonth() + 1 is added as numbers before
					// joining the text; month 0, date 5 and year 112 give 1/5/12.
					if (row.getTicketDate() != null)
						date.setText(row.getTicketDate().getMonth() + 1 + "/"
								+ row.getTicketDate().getDate() + "/"
								+ (row.getTicketDate().getYear() - 100));
					else
						date.setText("");
				}
				if (asignee != null) {
					asignee.setText(row.getTicketOwner());
				}
				if (summary != null) {
					summary.setText("#" + row.getTicketId() + " - "+ row.getTicketSummary());
				}
				if (description != null) {
					String value;
					value = row.getTicketDescription();
					// An empty description shows a placeholder, and Html.fromHtml renders any
					// markup in the text as styled text.
					if (value.length() < 1)
						value = "(no description)";

					description.setText(Html.fromHtml(value));
				}
			}
			return v;
		}
	}

	/**
	 * Sets the footer and fetch-button state, rebuilds the adapter, sets the scroll position and
	 * re-enables reload.
	 */
	private void populateList() {
		
		ListView itemlist = (ListView) findViewById(android.R.id.list);

		if (api.getOperationStatus() == TicketsListAPI.OperationStatus.CANT_FETCH)
			endOfTheList();
		else{
			// A footer count of 1 is taken to be the end footer from endOfTheList; it is removed
			// because more rows may still be fetched.
			if(itemlist.getFooterViewsCount() == 1){
				itemlist.removeFooterView(noMoreItems);
			}
			enablesBtnFetch();
		}

		// A new adapter on each call resets the scroll position, so the selection is set
		// explicitly below.
		TicketListAdapter adapter = new TicketListAdapter(this,R.layout.ticket, tickets_list);
		itemlist.setAdapter(adapter);

		itemlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// When the footer is present it sits at position size, and this check stops a tap
				// on it from opening a popup.
				if (arg2 < tickets_list.size())
					itemClicked(arg2, arg1);
			}
		});

		addingBanners(android.R.id.list);
		itemlist.setVisibility(View.VISIBLE);
		
		if(isFetching){
			// After a fetch the list scrolls to the last row of the previous page: 50 tickets give
			// 50 - 25 - 1 = 24, the 25th row.
			itemlist.setSelectionFromTop(tickets_list.size() -25 -1, 0);
			isFetching = false;
		}
		else
			itemlist.setSelectionFromTop(0, 0);
	
		reloadBtn.setEnabled(true);
	}

	 
	/**
	 * modeUI is set while the layout is built in onCreate, and loadTickets and onResume use it to
	 * decide whether the mode comes from the parent tab bar.
	 */
	public void setModeUI(ModeScreen modeUI) {
		this.modeUI = modeUI;
	}

	public ModeScreen getModeUI() {
		return modeUI;
	}
}
