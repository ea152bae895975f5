/*
 * Lists the applications attached to one timeline action, in one of two row styles chosen from the
 * action's summary text. A summary containing "application" or "hotfix" selects installable names,
 * where each row shows only a vertically centred name; one containing "attribute" selects updates,
 * where each row shows the name with its new and old values. The choice is stored in
 * isModeInstallablesNames, which the inner adapter reads in getView to pick
 * setModeInstallableNames or setModeUpdates for every row. The action comes from the intent or the
 * saved bundle, and a missing action closes the screen.
 */
package com.belsanor;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsanor.common.Cache;
import com.belsanor.models.Application;
import com.belsanor.models.TimeLineAction;

import java.util.List;

public class DeviceTimeLineActivity extends GeneralView {
	private TimeLineAction action;
	private MyCustomAdapter adapter;
	private List<Application> app_list = null;
	private String TITLE_SCREEN_TIME_LINE = "Timeline";
	private Boolean isModeInstallablesNames = false;
	private static final String TIMELINE = "Time_line";

	/**
	 * Used for every row in installable-names mode: hides the new and old labels and their values,
	 * then centres the capitalised name vertically. The mode is fixed in onCreate, so recycled
	 * rows are always set up in the same style.
	 */
	public void setModeInstallableNames(View row, int position) {

		String appName = app_list.get(position).getTitle_application();
		TextView txt_new_app_value = (TextView) row
				.findViewById(R.id.typeNew_value);
		TextView txt_old_app_value = (TextView) row
				.findViewById(R.id.typeOld_value);
		TextView txt_new = (TextView) row.findViewById(R.id.typeNew);
		TextView txt_old = (TextView) row.findViewById(R.id.typeOld);

		txt_new_app_value.setVisibility(View.INVISIBLE);
		txt_old_app_value.setVisibility(View.INVISIBLE);

		txt_new.setVisibility(View.INVISIBLE);
		txt_old.setVisibility(View.INVISIBLE);

		TextView txt_appName = (TextView) row.findViewById(R.id.deviceName);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txt_appName
				.getLayoutParams();
		// -1 is RelativeLayout.TRUE, so this turns the centre-vertical rule on.
		params.addRule(RelativeLayout.CENTER_VERTICAL, -1);
		txt_appName.setLayoutParams(params);

		txt_appName.setText(capitalize(appName));
	}

	/**
	 * Fills the capitalised name plus the new and old values of the row's Application; the
	 * visibility of the labels is left as the layout defines it.
	 */
	public void setModeUpdates(View row, int position) {
		String appName = app_list.get(position).getTitle_application();
		String new_app = app_list.get(position).getNew_atrribute();
		String old_app = app_list.get(position).getOld_atrribute();

		TextView txt_appName = (TextView) row.findViewById(R.id.deviceName);
		TextView txt_new_app = (TextView) row.findViewById(R.id.typeNew_value);
		TextView txt_old_app = (TextView) row.findViewById(R.id.typeOld_value);

		txt_appName.setText(capitalize(appName));
		txt_new_app.setText(new_app);
		txt_old_app.setText(old_app);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		outState.putParcelable(TIMELINE, this.action);

		super.onSaveInstanceState(outState);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh start reads the action from the intent; a recreated activity reads it from the
		// bundle written by onSaveInstanceState.
		if (savedInstanceState == null) {
			this.action = ((TimeLineAction) getIntent().getParcelableExtra(
					TIMELINE));
		} else {
			this.action = (TimeLineAction) savedInstanceState
					.getParcelable(TIMELINE);

			// The analytics session is restarted only when the activity is recreated.
			Cache.getInstance().getTracker().startNewSession("UA-XXXXXX-XX",
					getApplication());
		}

		if (this.action != null) {
			// The contains checks are case-sensitive and tested in order, so a summary holding
			// both "hotfix" and "attribute" takes this first branch.
			if (action.getSummary().contains("application")
					|| action.getSummary().contains("hotfix")) {
				app_list = action.getProp_installable_names();

				isModeInstallablesNames = true;

				Cache.getInstance().getTracker().trackPageView(
						"/inventory/details/timeline/software");
				Cache.getInstance().getTracker().dispatch();
			} else if (action.getSummary().contains("attribute")) {
				Cache.getInstance().getTracker().trackPageView(
						"/inventory/details/timeline/device_update");
				Cache.getInstance().getTracker().dispatch();

				app_list = action.getProp_updates();
			} else {
				// Any other summary leaves the list null, so populate attaches no adapter and the
				// list stays empty.
				app_list = null;
			}

			// The layout is inflated only here, so the finish branch never sets content.
			addLayoutWithActionBar(R.layout.listview);
			setOnlyTitleOnActionBar(TITLE_SCREEN_TIME_LINE);
			addingBanners(android.R.id.list);

			populate();
		} else {
			finish();
		}
	}

	public void populate() {
		ListView lv = (ListView) findViewById(android.R.id.list);

		// With no list, only the loading icon is removed.
		if (app_list != null) {
			adapter = new MyCustomAdapter(this, R.layout.devices_installed_item,
					app_list);
			lv.setAdapter(adapter);
		}

		removeLoadingIcon();

	}

	/*
	 * Displays a banner telling that there is not data to show
	 */
	public void showMsgForNoData() {
		((RelativeLayout) findViewById(R.id.msgNoData)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.lblNoDataTitle)).setText("No Timeline Found");
		removeLoadingIcon();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		this.app_list = null;
		this.adapter = null;
		this.action = null;
	}

	/**
	 * Rows are read from app_list by position, which is the same list handed to the ArrayAdapter
	 * constructor in populate.
	 */
	public class MyCustomAdapter extends ArrayAdapter<Application> {

		public MyCustomAdapter(Context context, int textViewResourceId,
				List<Application> list) {
			super(context, textViewResourceId, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a row only when there is no recycled view to reuse.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.devices_installed_item, parent, false);
			}

			if (isModeInstallablesNames) {
				setModeInstallableNames(convertView, position);
			} else {
				setModeUpdates(convertView, position);

			}

			return convertView;
		}
	}

}
