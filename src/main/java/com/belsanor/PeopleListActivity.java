package com.belsanor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.belsanor.api.PeopleAPI;
import com.belsanor.common.Cache;
import com.belsanor.models.MyNameComparable;
import com.belsanor.models.Person;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Lists the people from the server, sorted by name, with fast scrolling by last-name initial;
 * tapping a row opens that person's details.
 */
public class PeopleListActivity extends GeneralView {
	
	/**
	 * Saved state key and screen title
	 */
	private static final String PARAM_PEOPLE_LIST = "people_list";
	private static final String TITLE_SCREEN_PEOPLE = "People";
	/**
	 * People array list
	 */
	private ArrayList<Person> listPeople = null;
	private PeopleAPI api;
	private MyCustomAdapter adapter;
	// saved the last position in the list view to restore it when the Activity is show
	int savedPosition = 0;
	
	/**
	 * Handler: Manage the peoples request, if it gets the people list or if fails
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {

				/*
				 * Handle error or connections problem
				 */
				case -1:
					Cache.getInstance().setPeopleList(null);
					showMsgForNoData();
					handleError(msg);
					break;

				/*
				 * Handle valid response
				 */
				case 1:
					handleSuccess();
					break;
				}

				// Reload stays disabled from the click until some reply arrives here.
				findViewById(R.id.quick_btnReload).setEnabled(true); 
			}
			catch (Exception e) {
				Log.e("PeopleList", "Error handling api's reponse");
			}
		}
		
		/**
		 * Handle Success event
		 */
		public void handleSuccess() {
			if (api != null) {
				
				// Sort array list
				Collections.sort(api.getPeopleList(), new MyNameComparable());
				// Save a copy to memory
				Cache.getInstance().setPeopleList(api.getPeopleList());
				// Extract info
				listPeople = api.getPeopleList();
				if(listPeople != null){
					populate(); // Fill the list with people
				}else
					 showMsgForNoData();

			} else {
				showMsgForNoData();
			}
			
		}

		/**
		 * Handle an error message
		 */
		public void handleError(Message msg) {
        	if(msg != null && msg.getData()!=null) {
        		Bundle bundle = msg.getData();
        		// A missing ERROR_MESSAGE is shown as an empty string; the extra text is only used
        		// when it is non-empty.
        		String errorMsg = bundle.getString("ERROR_MESSAGE") == null ? "" : bundle.getString("ERROR_MESSAGE");
        		String extraErrorMsg = bundle.getString("EXTRA_ERROR_MESSAGE");

        		if(extraErrorMsg != null && !extraErrorMsg.equals(""))
        			showErrorMessage("Error", errorMsg, extraErrorMsg);
        		else
        			showAlertMessage("Error", errorMsg);
        	}
		}
	};
	
	/**
	 * Add people onCreate() event
	 */	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedPosition = 0;
		api = new PeopleAPI(this, handler);
		
		/**
		 * configuration of the visual components
		 */
		addLayoutWithActionBar(R.layout.listview);
		setOnlyTitleOnActionBar(TITLE_SCREEN_PEOPLE);
		addingBanners(android.R.id.list);
		showBtnReload();
		showLoadingIcon();
		Button btnReload =((Button) findViewById(R.id.quick_btnReload));
		btnReload.setOnClickListener(onReloadPeopleClicked);
		
		/**
		 * Sending People request to the handler.
		 */
		if (savedInstanceState == null && listPeople == null){
			api.peopleListThread.start();
		}else {
			restoreActivity(savedInstanceState);
		}
		
		Cache.getInstance().getTracker().trackPageView("/people");
		Cache.getInstance().getTracker().dispatch();
	}
	
	/**
	 * To update the people's list. 
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Picks up any change other screens made to the cached list while this one was hidden.
		listPeople = Cache.getInstance().getPeopleList();
		if(listPeople != null)
			populate();
		
		savedPosition = 0;
	}
	
	/**
	 * Shows a message when the api didn't return people.
	 */
	public void showMsgForNoData(){
		((ListView) findViewById(android.R.id.list)).setVisibility(View.INVISIBLE);
		
		RelativeLayout msgNoData = (RelativeLayout)findViewById(R.id.msgNoData);
		msgNoData.setVisibility(View.VISIBLE);
		
		TextView lblNoDataTitle = (TextView)findViewById(R.id.lblNoDataTitle);
		lblNoDataTitle.setText("No People Found");
		
		removeLoadingIcon();
	}
	
	/**
	 * Handle action after the screen is rotated
	 * 
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (listPeople == null){
			listPeople = savedInstanceState.getParcelableArrayList(PARAM_PEOPLE_LIST);
			Cache.getInstance().setPeopleList(listPeople);
			// if listPeople is null call api again
			if(listPeople == null && api.peopleListThread.getState() == Thread.State.NEW)
				api.peopleListThread.start();
		}
	}
	
	/**
	 * Take action before the screen is rotated
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList(PARAM_PEOPLE_LIST, listPeople);
		super.onSaveInstanceState(outState);
	}
	 
	/**
	 * Restore activity
	 * 
	 * @param savedInstanceState
	 */
	private void restoreActivity(Bundle savedInstanceState){
		// The saved state was recreated, so the analytics tracker session is started again before
		// use.
		Cache.getInstance().getTracker().startNewSession("UA-000000-00", getApplication());
		
		listPeople = savedInstanceState.getParcelableArrayList(PARAM_PEOPLE_LIST);
		Cache.getInstance().setPeopleList(listPeople);
		
		if(listPeople == null)
			api.peopleListThread.start();
	}

	/**
	 * Populate the list view with people's data
	 */	
	public void populate() {
		// An empty list leaves the view as it is, including the loading icon.
		if (listPeople != null && listPeople.size() > 0) {
			// show data in the ListView
			ListView lv = ((ListView) findViewById(android.R.id.list));
			adapter = new MyCustomAdapter(this, R.layout.people_item, listPeople);
			lv.setAdapter(adapter);
			// set the position in the listview from savedPosition
			lv.setSelection(savedPosition);
			lv.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {	
					// Get current position in the list
					ListView lv = ((ListView) findViewById(android.R.id.list));
					savedPosition = lv.getFirstVisiblePosition();
					
					Intent intent = new Intent(PeopleListActivity.this, PersonDetailActivity.class);
					Person per = listPeople.get(position);
					intent.putExtra("com.belsanor.models",per);
					startActivity(intent);
				}
			});
			
			RelativeLayout msgNoData = (RelativeLayout)findViewById(R.id.msgNoData);
			msgNoData.setVisibility(View.INVISIBLE);
			lv.setVisibility(View.VISIBLE);
			
			removeLoadingIcon();
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode 200 with result 100 means the cached list changed, so the view is rebuilt
		// from the cache.
		if (requestCode == 200 && resultCode == 100) {
			listPeople = Cache.getInstance().getPeopleList();
			if(listPeople != null)
				populate();
		}
		else if (resultCode == RESULT_OK && api != null) {
			if (api.peopleListThread != null && !api.peopleListThread.isInterrupted()) {
				api.peopleListThread.interrupt();
			}
		}
		
	}
	
	/**
	 * OnClick() for the btnReload
	 */
	private OnClickListener onReloadPeopleClicked = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			v.setEnabled(false);
			
			showLoadingIcon(); // Shows the progress bar and a message
			
			if (api.peopleListThread != null && !api.peopleListThread.isInterrupted()) {
				api.peopleListThread.interrupt();
			}
			// A new request is created, since a finished Thread cannot be started twice.
			api = new PeopleAPI(PeopleListActivity.this, handler);
			api.peopleListThread.start();

			
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		api = null;
		adapter = null;
		listPeople = null;
	}
	
	
	/**
	 * Extend the ArrayAdapter to create custom Adapter
	 * implemented interface SectionIndexer to index by the first letter of the last name 
	 */
	public class MyCustomAdapter extends ArrayAdapter<Person> implements SectionIndexer{
		String[] sections;
		
		public final Map<String, Adapter> sections2=new LinkedHashMap<String, Adapter>();
		public final ArrayAdapter<String> headers;
		
		// Index with the first letter of the last names and the first position of each letter in the list of people
		HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

		public MyCustomAdapter(Context context, int textViewResourceId,
				List<Person> objects) {
			super(context, textViewResourceId, objects);
			
			headers=new ArrayAdapter<String>(context, R.layout.people_item);
			
			//add a key/pair in alphaIndexer with the first position of the People by the same last name initial
			for (int i = listPeople.size()-1; i >=0; i--) {
				// Empty last names have no initial and so get no section.
				if(!listPeople.get(i).getLast_name().equals("")){
					String name = listPeople.get(i).getLast_name();
					alphaIndexer.put(name.substring(0, 1), i);
				}
			}
			prepareAlphabet(); // prepare the Alphabet with the alphaIndexer 
		}//MyCustomAdapter

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				LayoutInflater inf = getLayoutInflater();
				convertView = inf.inflate(R.layout.people_item, parent, false);
			}

			
			
			String name = listPeople.get(position).getName();
			String lastName = listPeople.get(position).getLast_name();
			String email = listPeople.get(position).getEmail();
			String department = listPeople.get(position).getDepartment();
			//last name first, joined with ", " to the name when both are present
			String completeName = lastName.length() > 0 ?  lastName : ""; 
			// For example, last "Smith" and name "Ann" gives "Smith, Ann"; when only one is
			// present it is shown alone, and with neither the email is shown instead.
			completeName = name.length() > 0 ?   (completeName.length() > 0 ? completeName + ", " + name : name) : completeName;
			
			//Title	Peoples names
			TextView listTitle = (TextView)convertView.findViewById(R.id.peopleName);
			if(completeName.length() < 1 )
				listTitle.setText(email);
			else
				listTitle.setText(completeName);
			
			//Department
			TextView listDepartment = (TextView)convertView.findViewById(R.id.peopleDeparment);
			if(department.equals("")){
				listDepartment.setVisibility(View.INVISIBLE);
			}else{
				listDepartment.setVisibility(View.VISIBLE);
				listDepartment.setText(department);
			}

			return convertView;
			
		}
		
		// build the sorted sections from the first letters of the last names
		public void prepareAlphabet() {
		    Set<String> keys = alphaIndexer.keySet();
		    Iterator<String> it = keys.iterator();
		    ArrayList<String> keyList = new ArrayList<String>();
		    while (it.hasNext()) {
		        String key = it.next();
		        keyList.add(key);
		    } 
		    Collections.sort(keyList); //sort the key's array list
		    sections = new String[keyList.size()]; // simple conversion to an array of object
		    keyList.toArray(sections);
		}

		@Override
		public int getPositionForSection(int section) {
			String letter = sections[section];
	        // Every section key came from alphaIndexer, so this lookup never returns null for an
	        // index inside the sections array.
	        return alphaIndexer.get(letter);
	    }

		@Override
		public int getSectionForPosition(int position) {
			// Every position is reported as section 0.
			return 0;
		}

		@Override //get an array with the possible section
		public Object[] getSections() {
			 return sections;
		}

	

	}//MyCustomAdapter
	
}
