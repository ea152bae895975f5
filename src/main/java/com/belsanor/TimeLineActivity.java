/*
 * Shows the activity timeline of one device, one group or the whole organization, which is
 * requested with id -1; the "device" and "group" extras are checked in that order of priority. A
 * TimeLineAPI worker thread loads the entries and reports through handler by msg.what. The handler
 * stores the list in the shared Cache and fills the ListView through MyCustomAdapter. The Reload
 * and More buttons disable themselves on click, and the handler re-enables them after each
 * response. The list, device and group are saved in the bundle, so a recreated instance can
 * repopulate without a new request.
 */
package com.belsanor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsanor.api.TimeLineAPI;
import com.belsanor.common.Cache;
import com.belsanor.models.Device;
import com.belsanor.models.Group;
import com.belsanor.models.GroupInventory;
import com.belsanor.models.Ticket;
import com.belsanor.models.TimeLineAction;

import java.util.ArrayList;
import java.util.List;

public class TimeLineActivity extends GeneralView {

	private MyCustomAdapter adapter; 
	private TimeLineAPI api;
	private ArrayList<TimeLineAction> timeLine;
	private final static String PARAM_TIMELINE = "timeline";
	private Device device;
	private Group group;
	private ListView lv;
	private String TITLE_SCREEN_TIME_LINE = "Timeline";

	/**
	 * Called when it is necessary to restore the state of one activity into a new instance after the activtiy has been destroyed by the OS(i.e. orientation change)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null){
			timeLine = savedInstanceState.getParcelableArrayList(PARAM_TIMELINE);
			device=(Device)savedInstanceState.getParcelable("device");
			group=(Group)savedInstanceState.getParcelable("group");
		}
		// A recreated instance gets no api in onCreate, so one is built here with the same device,
		// group and organization priority. A non-empty saved list is shown directly, while an
		// empty or missing one starts a fresh load.
		if(device!=null){
			api = new TimeLineAPI(this, handler, device.getId(), false);
			if(timeLine !=null && timeLine.size()>0){
				populate();
			}else{
				api.timeLineThread.start();
			}
		}
		else{
			if(group!=null){
				//Group time line
				api = new TimeLineAPI(this, handler, (group.getProp_id()), true);
				if(timeLine !=null && timeLine.size()>0){
					populate();
				}else{
					api.timeLineThread.start();
				}
			}else{
				//Organization time line
				api = new TimeLineAPI(this, handler, String.valueOf(-1), true);
				if(timeLine !=null && timeLine.size()>0){
					populate();
				}else{
					api.timeLineThread.start();
				}
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// device or group may be null; a null stored here comes back as null on restore and
		// selects the matching branch there.
		outState.putParcelableArrayList(PARAM_TIMELINE, timeLine);
		outState.putParcelable("device", device);
		outState.putParcelable("group", group);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
			//restore from saveInstance or first creation
			if(savedInstanceState == null) {
				// On first creation the load starts before the layout is added, but its messages
				// are handled on the main thread only after onCreate returns, so the views exist
				// by then.
				device = this.getIntent().getParcelableExtra("device");
				group=this.getIntent().getParcelableExtra("group");
				if(device!=null){
					api = new TimeLineAPI(this, handler, device.getId(), false);
					api.timeLineThread.start();
				}
				else{
					if(group!=null){
							//Group time line
							api = new TimeLineAPI(this, handler, group.getProp_id(), true);
							api.timeLineThread.start();
						}else{
							//Organization time line
							api = new TimeLineAPI(this, handler, String.valueOf(-1), true);
							api.timeLineThread.start();
						}
					}
				}
			// recreated instance: start a new analytics session
			else {
				Cache.getInstance().getTracker().startNewSession("UA-XXXXXXX-X", getApplication());
			}
			addLayoutWithActionBar(R.layout.listview);
			showLoadingIcon();
			setOnlyTitleOnActionBar(TITLE_SCREEN_TIME_LINE);
			Button btnmore = (Button)findViewById(R.id.quick_btnMore);
			btnmore.setVisibility(View.VISIBLE);
			btnmore.setOnClickListener(onMoreActivitiesClicked);
			// Adding banner's
			int listId = android.R.id.list;
			addingBanners(listId);
			showBtnReload();
			Button btnReload = (Button)findViewById(R.id.quick_btnReload);
			btnReload.setOnClickListener(onReloadTimeLineClicked);
			Cache.getInstance().getTracker().trackPageView("/inventory/details/timeline");
			Cache.getInstance().getTracker().dispatch();

		}

	private View.OnClickListener onReloadTimeLineClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The button stays disabled, and the list hidden, until the handler receives the
			// reload result.
			v.setEnabled(false);
			final ListView list = (ListView) findViewById(android.R.id.list); 
			list.setVisibility(View.INVISIBLE);
			showLoadingIcon();
			api.reload();
		}
	};

	private View.OnClickListener onMoreActivitiesClicked = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// The handler re-enables this after a fetch; if fetchMore finds nothing more to fetch,
			// no request is made and the button stays disabled.
			v.setEnabled(false);
			fetchMore();
		}

	};

	/**
	 * Reads entries from the activity's timeLine field by position rather than from the adapter's
	 * own items, so both must be the same list, which populate arranges.
	 */
	public class MyCustomAdapter extends ArrayAdapter<TimeLineAction>{

	

		public MyCustomAdapter(Context context, int textViewResourceId, List<TimeLineAction> objects){
			super(context, textViewResourceId, objects);
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if(convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.activity_item, parent, false);
			}
			// For a single device the device name column is removed from the row and the summary
			// is re-anchored below the action text; otherwise each row shows the entry's device
			// name.
			if(device!=null){
				RelativeLayout	layout = (RelativeLayout)convertView.findViewById(R.id.row);
				// This looks up deviceName through the row being built.
				layout.removeView(convertView.findViewById(R.id.deviceName));
				View summary =(View) convertView.findViewById(R.id.activitySumamry);
				RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams)summary.getLayoutParams();
				layoutParams.addRule(RelativeLayout.BELOW, R.id.activityAction);
				summary.setLayoutParams(layoutParams);
			}else{
				String name = ((TimeLineAction)timeLine.get(position)).getProp_device_name();
				TextView txt_name = (TextView)convertView.findViewById(R.id.deviceName);
				txt_name.setText(name);
			}
			String action = ((TimeLineAction)timeLine.get(position)).getProp_action();
			String date =((TimeLineAction) timeLine.get(position)).getProp_updated_at();

			String summary= ((TimeLineAction)timeLine.get(position)).getSummary();
			if(summary == ""){
				summary= ((TimeLineAction)timeLine.get(position)).getProp_summary();
			}


			TextView txt_action = (TextView)convertView.findViewById(R.id.activityAction);
			TextView txt_summary = (TextView)convertView.findViewById(R.id.activitySumamry);
			TextView txt_date = (TextView)convertView.findViewById(R.id.activityDate);

			txt_action.setText(action);
			txt_date.setText(date);	
			txt_summary.setText(summary);

			convertView.setTag(position);
			// show the arrow only for items that open a details screen
			TimeLineAction gr = (TimeLineAction)timeLine.get(position);
			// The arrow marks rows that onTimeLineAcitvity can open: those with installs or
			// updates, a ticket id, or an alert description together with a device id. The values
			// 0 and 4 are View.VISIBLE and View.INVISIBLE. The item click listener relies on this
			// arrow, so these tests must match onTimeLineAcitvity.
			if((gr.getProp_installable_names()!= null && gr.getProp_installable_names().size()>0)||(gr.getProp_updates()!= null && gr.getProp_updates().size()>0)||(gr.getProp_ticket_id() != null && gr.getProp_ticket_id().length()>0)||
					((gr.getProp_alert_description()!= null && gr.getProp_alert_description().length()>0) && (gr.getProp_device_id()!= null && gr.getProp_device_id().length()>0))){

				ImageView img = (ImageView)convertView.findViewById(R.id.arrow);
				img.setVisibility(0);
			}
			else{
				ImageView img = (ImageView)convertView.findViewById(R.id.arrow);
				img.setVisibility(4);
			}
			return convertView;

		}
	}

	/**
	 * This handler is created on the main thread, so API messages are handled there and may touch
	 * views. The what codes are -1 for an error, 0 for no data and 1 for loaded data.
	 */
	private Handler handler = new Handler() {	
		@Override
		public void handleMessage(Message msg){
			try 
			{
				switch(msg.what)
				{
				//Error
				case -1:	
					Cache.getInstance().setTimeLine( null);
					handleError(msg);
					showMsgForNoData();
					break;
					//No data found
				case 0:
					showMsgForNoData();
					break;
					//Data handling
				case 1:
					Cache.getInstance().setTimeLine(api.getTimeLine());	
					handleSuccess();
					break;
				}
				// Runs after every handled code, and More is enabled only while the api reports
				// more items. An exception above skips these lines and is only logged.
				findViewById(R.id.quick_btnReload).setEnabled(true);
				findViewById(R.id.quick_btnMore).setEnabled(api.canFetchMoreItems());
			}
			catch(Exception e)
			{
				Log.e("Tickets", "Error handling api's reponse");
			}
		}

		public void handleError(Message msg){
			if(msg!=null&&msg.getData()!=null){
				Bundle bundle =msg.getData();
				String errorMsg;
				// A missing ERROR_MESSAGE becomes an empty string. A missing or empty
				// EXTRA_ERROR_MESSAGE selects the plain alert; anything else selects the dialog
				// with the extra detail.
				if (bundle.getString("ERROR_MESSAGE") == null)
					errorMsg = "";
				else 
					errorMsg = bundle.getString("ERROR_MESSAGE");
				String extraMsg = bundle.getString("EXTRA_ERROR_MESSAGE");
				if ((extraMsg == null)
						|| (extraMsg.compareTo("")) == 0) {
					showAlertMessage("Error" , errorMsg);
				} else {
					showErrorMessage("Error" , errorMsg,
							 extraMsg);				
				}
			}

		}

		public void handleSuccess(){
			// Takes the api's latest list, and populate then rebuilds the whole adapter from it
			// after a reload or a fetch.
			timeLine=api.getTimeLine();
			if (timeLine == null || timeLine.size() <= 0) {
				showMsgForNoData();
			} else {
				populate();

			}
		}

	};

	/**
	 * Populates the timeline activities into a list view
	 */
	public void populate() {
		lv = (ListView)findViewById(android.R.id.list);
		// disabling more button if list reached to its end
		endOfTheList();
		adapter = new MyCustomAdapter(this, R.layout.activity_item,timeLine);
		lv.setAdapter(adapter);
		//set on item clicked listener
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,int position, long arg3) {
				// The footer row sits at position timeLine.size(), so the bounds check stops it
				// from being indexed. Rows without a visible arrow have no target and are ignored.
				if(position < timeLine.size() && view.findViewById(R.id.arrow).getVisibility() ==0){
				onTimeLineAcitvity(position);
			}}});
		//Hide spinner and display ListBox
		lv.setVisibility(View.VISIBLE);
		//scroll so that the last 50 items are shown
		lv.setSelectionFromTop(timeLine.size()-50-1, 0);
		removeLoadingIcon();
	}

	/**
	 * It opens the proper activity from the activity list
	 */
	private void onTimeLineAcitvity(int position) {
		// Targets are tried in order: installs or updates open DeviceTimeLineActivity, then a
		// ticket id opens TicketDetails, then an alert with a device id opens DeviceDetails. An
		// entry that matches several targets uses the first.
		TimeLineAction gr = (TimeLineAction)timeLine.get(position); 
		if((gr.getProp_installable_names()!= null && gr.getProp_installable_names().size()>0)||(gr.getProp_updates()!= null && gr.getProp_updates().size()>0)){
			//open software installation/updates

			Intent intent = new Intent(this ,DeviceTimeLineActivity.class);
			intent.putExtra("Time_line" ,gr);
			startActivity(intent);
		}
		else if(((gr.getProp_ticket_id() != null) && (gr.getProp_ticket_id().length()>0))){
			//start new activity for the selected Ticket		

			Ticket ticket = new Ticket();			
			ticket.setTicketId(gr.getProp_ticket_id());
			ticket.setTicketDescription(gr.getProp_ticket_description());
			// The ticket is built only from timeline fields, and the same person is recorded as
			// both assignee and owner.
			ticket.setTicketAsignee(gr.getProp_by());
			ticket.setTicketOwner(gr.getProp_by());
			ticket.setTicketSummary(gr.getProp_summary());

			Intent intent = new Intent(this, TicketDetails.class);					
			intent.putExtra("ticket", ticket);					
			startActivity(intent);
		}
		else if((gr.getProp_alert_description()!= null && gr.getProp_alert_description().length()>0) && (gr.getProp_device_id()!= null && gr.getProp_device_id().length()>0)){

			//Open device Details Activity for alerts

			GroupInventory device = new GroupInventory();
			device.setProp_id(gr.getProp_device_id());
			device.setProp_name(gr.getProp_device_name());
			Intent intent = new Intent(this ,DeviceDetails.class);
			intent.putExtra("device" ,device);
			startActivity(intent);

		}
	}

	/**
	 * Shows message when in case of the device has no timeline activity
	 */
	public void showMsgForNoData() {
		RelativeLayout msgNoData = (RelativeLayout)findViewById(R.id.msgNoData);
		msgNoData.setVisibility(View.VISIBLE);
		TextView lblTitle = (TextView)findViewById(R.id.lblNoDataTitle);
		lblTitle.setText("No Timeline Found");
		removeLoadingIcon();
	}

	/**
	 * Fetches and populate more timeline items
	 */
	public void fetchMore()
	{
		// check if we can fetch more items
		Boolean canFetch = api.canFetchMoreItems();

		// If nothing more can be fetched, nothing happens. Otherwise the list is hidden until the
		// handler's response repopulates it.
		if(canFetch)
		{
			ListView list = (ListView)findViewById(android.R.id.list);

			list.setVisibility(View.INVISIBLE);

			showLoadingIcon();

			api.fetchMoreItems();

		}

	}

	/**
	 * Checks if end of list achieved or not
	 */
	public void endOfTheList() {
		/* enable fetch button */
		Boolean canFetch = api.canFetchMoreItems();
		Button btnmore = (Button)findViewById(R.id.quick_btnMore);
		btnmore.setEnabled(canFetch);
		ListView lv = (ListView)findViewById(android.R.id.list);

		// At the end of the list, More gets the disabled background and an end_list footer is
		// added. The footer count check keeps repeated populate calls from stacking footers.
		if (canFetch == false) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			btnmore.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fetch_disabled));
			View noMoreItems = inflater.inflate(R.layout.end_list, null);

			if(lv.getFooterViewsCount()==0)
			{
				lv.addFooterView(noMoreItems);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		api = null;
		timeLine = null;
		device = null;
		lv = null;
		adapter = null;
	}

}
