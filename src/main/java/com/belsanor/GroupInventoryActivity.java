/*
 * Shows the inventory list of one group. The group arrives as a parcelable extra, and a
 * GroupInventoryAPI background thread fetches its items and reports back through the handler. The
 * message code then decides whether to fill the list, show the no-data panel or show an error
 * dialog. The group and the fetched list are kept in the saved state, so a recreated activity can
 * rebuild its rows without fetching again. A reload disables its button and shows GeneralView's
 * loading dialog; the handler re-enables the button, and every result path dismisses the dialog.
 */
package com.belsanor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsanor.api.GroupInventoryAPI;
import com.belsanor.common.Cache;
import com.belsanor.models.Group;
import com.belsanor.models.GroupInventory;

import java.util.ArrayList;
import java.util.List;

public class GroupInventoryActivity extends GeneralView  {	
	private static final String PARAM_GROUP = "group";
	private static final String PARAM_LIST_GROUP = "list_group";
	/**
	 * Backing list for the adapter; getView and the item click listener read this field by
	 * position rather than the adapter's own copy.
	 */
	private ArrayList<GroupInventory> listGroup = null;
	/**
	 * Used both as the action-bar title and inside the no-data heading; it stays empty when no
	 * group extra was passed, which keeps the logo visible because setOnlyTitleOnActionBar hides
	 * it only for a non-empty title.
	 */
	private String TITLE_SCREEN_GROUP = "";
	private Group group;
	private GroupInventoryAPI api;
	private MyCustomAdapter adapter;
	/*
	 * Opens the timeline of the current group
	 */
	public void onTimeLineClick(View v){
		Intent intent = new Intent(this, TimeLineActivity.class);
		intent.putExtra(PARAM_GROUP, group);
		startActivity(intent);		
	}
	/* (non-Javadoc)
	 * @see com.belsanor.GeneralView#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		group = savedInstanceState.getParcelable(PARAM_GROUP);
		// A saved list means an earlier fetch finished, so the rows are rebuilt from it; a null
		// list starts the fetch again for the same group.
		listGroup = savedInstanceState.getParcelableArrayList(PARAM_LIST_GROUP);
		if (listGroup != null)
			populate();
		else{
			api = new GroupInventoryAPI(this, handler, group.getProp_id());
			api.groupInventoryListThread.start();
		}
	}

	/* (non-Javadoc)
	 * @see com.belsanor.GeneralView#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(PARAM_GROUP, group);
		// The list is null until a fetch succeeds, and onRestoreInstanceState uses that null to
		// decide whether to fetch again.
		outState.putParcelableArrayList(PARAM_LIST_GROUP, listGroup);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		addLayoutWithActionBar(R.layout.listview);	
		// Passes the list's id so that, once the banner page finishes loading, the list is laid
		// out above the banner strip.
		addingBanners(android.R.id.list);
		
		if (savedInstanceState==null){
			// Without this extra no fetch starts and the title stays empty.
			group = (Group)getIntent().getParcelableExtra("com.belsanor.models");
			if (group!=null){			
				TITLE_SCREEN_GROUP = group.getProp_name();
				//This is the first time when the activity is created
				api = new GroupInventoryAPI(this, handler, group.getProp_id());
				showLoadingIcon();
				api.groupInventoryListThread.start();
			}
		}else{
			//It restores a current saved activity because was rotated or a soft button for orientation was turned on
			group = savedInstanceState.getParcelable(PARAM_GROUP);
			// No fetch here on recreation; onRestoreInstanceState runs after onCreate and either
			// repopulates or fetches again.
			TITLE_SCREEN_GROUP = group.getProp_name();
			Cache.getInstance().getTracker().startNewSession("GAWebProp", getApplication());
		}
		
		setOnlyTitleOnActionBar(TITLE_SCREEN_GROUP);
		
		//Time Line Button
		Button timeLine = (Button)findViewById(R.id.quick_timeline);
		timeLine.setVisibility(View.VISIBLE);
		
		Button btnReload = (Button) findViewById(R.id.quick_btnReload);
		btnReload.setVisibility(View.VISIBLE);	
		btnReload.setOnClickListener( onReloadGroupClicked );
		Cache.getInstance().getTracker().trackPageView("/inventory/group");
		Cache.getInstance().getTracker().dispatch();
	}

	public void populate(){
		ListView lv = (ListView)findViewById(android.R.id.list);
		// A new adapter is built on each run, so it wraps whatever list listGroup holds at that
		// moment.
		adapter = new MyCustomAdapter(this, R.layout.group_item, listGroup);
		
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,  int position, long arg3) {
				Intent intent = new Intent(GroupInventoryActivity.this, DeviceDetails.class);

				GroupInventory gr = listGroup.get(position);
				intent.putExtra("device", gr);

				startActivity(intent);
			}
		});

		// populate ends the success path, so the loading dialog is dismissed here.
		removeLoadingIcon();

	}

	public class MyCustomAdapter extends ArrayAdapter<GroupInventory> {

		public MyCustomAdapter(Context context, int textViewResourceId,
				List<GroupInventory> list) {
			super(context, textViewResourceId, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null){
				// A view is inflated only when the list offers no recycled row; attachToRoot is
				// false because the ListView attaches rows itself.
				convertView = getLayoutInflater().inflate(R.layout.group_item, parent, false);
			}
			
			String name = listGroup.get(position).getProp_name();
			String img_name = listGroup.get(position).getProp_icon();
			// An icon named "router", for example, is looked up as drawable "router_2x".
			img_name = img_name + "_2x";
			
			//Loading the right image name
			ImageView img = (ImageView)convertView.findViewById(R.id.img_group_image);
			if (!img_name.equals("")){
				// getIdentifier returns 0 when no drawable has that name; clearing the background
				// then keeps a recycled row from showing the previous row's icon.
				int path = getResources().getIdentifier(img_name, "drawable", "com.belsanor");
				if (path != 0){
					Drawable drawFromPath = getResources().getDrawable(path);
					img.setBackgroundDrawable(drawFromPath);
				}else{
					img.setBackgroundDrawable(null);
				}	
			}else{
				img.setBackgroundDrawable(null);
			}

			TextView txtName = (TextView) convertView.findViewById(R.id.txt_group_name);
			
			txtName.setText(name);

			return convertView;
		}

	}


	/**
	 * Created on the main thread, so handleMessage runs on the UI thread and can touch views
	 * directly.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg){

			try {

				switch (msg.what) {
				case -1:
					//Call failed
					handleError(msg);

					showMsgForNoData();
					removeLoadingIcon();
					break;

				case 1:
					//Call was successful
					findViewById(R.id.msgNoData).setVisibility(View.INVISIBLE);
					handleSuccess();
					break;

				// Code 0 means the call returned no data.
				case 0:
					showMsgForNoData();
					removeLoadingIcon();
					break;								

				}
				// Re-enables the reload button that the reload listener disabled; an exception
				// thrown earlier skips this step and is only logged.
				findViewById(R.id.quick_btnReload).setEnabled(true);
				} catch (Exception e) {
					Log.e("GroupInventory","Error handling api's reponse");
				}

		}

		public void handleError (Message msg){
			if (msg !=null && msg.getData()!=null){

				Bundle bundle = msg.getData();				
				String errorMsg, extraMsg;

				// A missing message becomes an empty string; a non-empty extra message selects the
				// dialog with expandable details and a clipboard button.
				if (bundle.getString("ERROR_MESSAGE")==null)
					errorMsg = "";
				else 
					errorMsg = bundle.getString("ERROR_MESSAGE");

				extraMsg = bundle.getString("EXTRA_ERROR_MESSAGE");

				if (extraMsg!=null && extraMsg.compareTo("")!=0)
					showErrorMessage("Error", errorMsg, extraMsg);
				else
					showAlertMessage("Error", errorMsg);
			}
		}

		public void handleSuccess(){
			if (api!=null){
				listGroup = api.getGroupInventoryList();

				// A null list and an empty list both lead to the no-data panel.
				if (listGroup!=null && listGroup.size()>0){
					populate();	
				}else{					
					showMsgForNoData();
				}
			}else{
				showMsgForNoData();
			}
		}
	};

	public void showMsgForNoData(){
		RelativeLayout msgNoData = (RelativeLayout) findViewById(R.id.msgNoData);
		msgNoData.setVisibility(View.VISIBLE);

		TextView lb_Title = (TextView)findViewById(R.id.lblNoDataTitle);
		TextView lb_Description = (TextView)findViewById(R.id.lblNoDataDescription);

		// A group named "Printers" gives "No Printers Found".
		lb_Title.setText("No "+ TITLE_SCREEN_GROUP +" Found");
		lb_Description.setText("Have you scanned your network yet?");

		removeLoadingIcon();
	}

	/* (non-Javadoc)
	 * @see com.belsanor.GeneralView#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		api = null;
		listGroup = null;
		group = null;
		adapter = null;
	}
	
	/**
	 *  Reloads the inventory list of the group
	 */
	private View.OnClickListener onReloadGroupClicked = new View.OnClickListener() {
		public void onClick(View v)  {
			v.setEnabled(false);
			showLoadingIcon();
			
			// Starts a fresh load on a background thread.
			// It throws an exception if group is null, which is the case when no group was
			// passed in.
			if(api != null && api.groupInventoryListThread != null && !api.groupInventoryListThread.isInterrupted())
				api.groupInventoryListThread.interrupt();
			
			api = new GroupInventoryAPI(GroupInventoryActivity.this, handler, group.getProp_id());
			api.groupInventoryListThread.start();		
		}

	};
		
}
