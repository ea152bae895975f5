/*
 * Shows the inventory groups as a tappable list, taking them from the shared Cache when present
 * and otherwise fetching them through GroupsAPI on a background thread. The fetch reports back
 * through the handler, whose message code selects between filling the list, clearing the cache and
 * showing an error, or showing the no-data panel. On success the fetched list goes into the Cache
 * and into listGroup, and populate() builds a fresh adapter over it. The list is saved in the
 * instance-state bundle and read again from the Cache on every resume, so it survives recreation
 * and picks up changes made elsewhere. Tapping a row opens GroupInventoryActivity with that Group
 * as an extra.
 */
package com.belsanor;

import android.app.Activity;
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

import com.belsanor.api.GroupsAPI;
import com.belsanor.common.Cache;
import com.belsanor.models.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupListActivity extends GeneralView {

	/**
	 * Null means no list is loaded yet; the adapter, the row click listener and the save/restore
	 * path all read this same list.
	 */
	private ArrayList<Group> listGroup = null;
	private GroupsAPI api;
	private MyCustomAdapter adapter;
	private static final String PARAM_GROUP_LIST = "group_list";
	private static final String TITLE_SCREEN_GROUP = "Inventory";
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs only when onCreate found nothing in the Cache. A list from the bundle is put back
		// into the Cache first, so the onResume that follows finds it there as well.
		if(listGroup==null){
			listGroup = savedInstanceState.getParcelableArrayList(PARAM_GROUP_LIST);
			if(listGroup!=null){
				Cache.getInstance().setGroupList(listGroup);
				populate();
			}else{
				// Neither the Cache nor the saved state held a list, so a fetch is started.
				api.groupListThread.start();
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving the list lets a recreated activity rebuild the screen in onRestoreInstanceState
		// without fetching again.
		outState.putParcelableArrayList(PARAM_GROUP_LIST, listGroup);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any start() call; its thread posts results to the handler below.
		api = new GroupsAPI(this, handler);

		addLayoutWithActionBar(R.layout.listview);
		setOnlyTitleOnActionBar(TITLE_SCREEN_GROUP);
		addingBanners(android.R.id.list);
		
		showBtnReload();
		showLoadingIcon();
		((Button)findViewById(R.id.quick_timeline)).setVisibility(RelativeLayout.VISIBLE);
		Button btnReload=((Button) findViewById(R.id.quick_btnReload));
		btnReload.setOnClickListener(onReloadGroupClicked);
		btnReload.setVisibility(RelativeLayout.VISIBLE);
		
		listGroup = Cache.getInstance().getGroupList();
		
		// Fetches only on a fresh start with an empty Cache. When saved state exists,
		// onRestoreInstanceState decides whether to fetch.
		if(listGroup == null && savedInstanceState==null){
			api.groupListThread.start();
		}else if(savedInstanceState!=null){
			Cache.getInstance().getTracker().startNewSession("UA-000000-0",this.getApplication());
		}
		
		Cache.getInstance().getTracker().trackPageView("/inventory");
		Cache.getInstance().getTracker().dispatch();
	}
	
	public void onTimeLineClick(View v){
    	Intent intent = new Intent(this, TimeLineActivity.class);
    	startActivity(intent);
    }
	
	public void populate(){
		// A null or empty list changes nothing, and the loading icon stays. The no-data panel is
		// shown only by the handler.
		if(listGroup!=null&& listGroup.size() > 0 ){
			ListView lv = (ListView) findViewById(android.R.id.list);
			// A new adapter is built on each call, bound to whatever list listGroup holds at that
			// moment.
			adapter = new MyCustomAdapter(this,
					R.layout.group_item, listGroup);
	
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            public void onItemClick(AdapterView<?> arg0, View arg1,
	                    int position, long arg3) {
	            	Intent intent = new Intent(GroupListActivity.this, GroupInventoryActivity.class);
	            	// The position indexes listGroup, the same list the adapter was built over.
	            	Group gr = listGroup.get(position);
	            	intent.putExtra("com.belsanor.models", gr);
	                startActivity(intent);        
	            }
	        });
			
			((RelativeLayout)findViewById(R.id.msgNoData)).setVisibility(RelativeLayout.INVISIBLE);
			lv.setVisibility(ListView.VISIBLE);
			removeLoadingIcon();
		}
	}
	
	public void showMsgForNoData(){
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setVisibility(ListView.INVISIBLE);
		((RelativeLayout)findViewById(R.id.msgNoData)).setVisibility(RelativeLayout.VISIBLE);
		((TextView)findViewById(R.id.lblNoDataTitle)).setText("No Inventory Found");
		removeLoadingIcon();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only the pair requestCode 200 with resultCode 100 reloads from the Cache. Any other
    	// result equal to RESULT_OK interrupts the fetch thread instead.
    	if(requestCode == 200 && resultCode == 100){
    		listGroup = Cache.getInstance().getGroupList();
    		if(listGroup!=null){
    			populate();
    		}
    	}else if(resultCode == Activity.RESULT_OK){
    		api.groupListThread.interrupt();
    	}
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// The Cache is read again on every resume, so a list stored while the screen was away is
		// shown on return.
		listGroup = Cache.getInstance().getGroupList();
		if(listGroup!=null){
			populate();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		api = null;
		listGroup = null;
		adapter = null;
	}
	
	private View.OnClickListener onReloadGroupClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button stays disabled until the handler re-enables it after the next message.
			v.setEnabled(false);
			showLoadingIcon();
			// The previous fetch thread is interrupted before it is replaced.
			if(api.groupListThread !=null && !api.groupListThread.isInterrupted()){
				api.groupListThread.interrupt();				
			}
			// A new GroupsAPI supplies a fresh thread for the fetch, since a started Thread cannot
			// be restarted.
			api = new GroupsAPI(GroupListActivity.this, handler);
			api.groupListThread.start();
		}
	};
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				// Codes from GroupsAPI: 1 means a list is ready, -1 means an error with details in
				// the bundle, 0 means no data. Other codes only re-enable the reload button.
				switch (msg.what) {
				case 1: // success
					findViewById(R.id.msgNoData).setVisibility(RelativeLayout.INVISIBLE);
					handleSuccess();
					break;
				case -1: // error
					// Clearing the Cache makes the next onResume skip populate() instead of
					// showing an old list.
					Cache.getInstance().setGroupList(null);
					showMsgForNoData();
					handleError(msg);
					break;
				case 0: // no data
					showMsgForNoData();
					break;
				default:
					break;
				}
				// Runs after every code that completes without throwing, so the reload button is
				// enabled again.
				findViewById(R.id.quick_btnReload).setEnabled(true);
			} catch (Exception e) {
				Log.e("GroupListActivity", "Error handling api's response");				
			}

		}

		
		public void handleError(Message msg){
			if( msg != null && msg.getData() != null ){
				Bundle bundle = msg.getData();
				String errorMsg = "";
				// A missing ERROR_MESSAGE becomes an empty string.
				if(bundle.getString("ERROR_MESSAGE")==null){
					errorMsg = "";
				}else{
					errorMsg = bundle.getString("ERROR_MESSAGE");
				}
				String extraMsg = bundle.getString("EXTRA_ERROR_MESSAGE");
				// A non-empty extra message selects the dialog that carries details; null or ""
				// selects the plain alert.
				if(extraMsg!=null && extraMsg.compareTo("")!=0 )
					showErrorMessage("Error", errorMsg, extraMsg);
				else
					showAlertMessage("Error",errorMsg);
			}
		}
		
		public void handleSuccess(){ 
           // api is null after onDestroy; in that case the no-data panel is shown.
           if(api!=null){
        	  Cache.getInstance().setGroupList(api.getGroupList());
	          listGroup = api.getGroupList();
	          if(listGroup!=null)
	        	  populate();
     	   }else{
     		  showMsgForNoData();
     	   }
		}
		
	};
	
	public class MyCustomAdapter extends ArrayAdapter<Group> {

		public MyCustomAdapter(Context context, int textViewResourceId,
				List<Group> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = GroupListActivity.this.getLayoutInflater().inflate(R.layout.group_item, parent, false);
			}

			String name = listGroup.get(position).getProp_name();
			String img_name = listGroup.get(position).getProp_image_for_icon();
			String constraint = "_2x";
			// For example, an icon name "box" becomes "box_2x". That name is looked up as a
			// drawable in the package com.belsanor.
			img_name = img_name + constraint;
			ImageView img=(ImageView) convertView.findViewById(R.id.img_group_image);
			if (!img_name.equals("")) {
				int path = getResources().getIdentifier(img_name, "drawable",
						"com.belsanor");
				// getIdentifier returns 0 when no such drawable exists; the unknown_2x image is
				// then used.
				if (path != 0) {
					Drawable drawFromPath = getResources().getDrawable(path);
					img.setBackgroundDrawable(drawFromPath);
				}else{
					img.setBackgroundDrawable(getResources().getDrawable(R.drawable.unknown_2x));	
				}
			}else{
				img.setBackgroundDrawable(getResources().getDrawable(R.drawable.unknown_2x));
			}
			
			TextView txtName = (TextView) convertView.findViewById(R.id.txt_group_name);
			txtName.setText(name);

			return convertView;

		}

	}


}
