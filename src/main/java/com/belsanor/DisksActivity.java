/*
 * Lists the disks of one device, each with its name, file system, free space and a coloured usage
 * bar. DisksAPI loads disks on a background thread and reports back through the handler: 1 for
 * success, -1 for an error, 0 for no data. On success the disks go to the Cache and to the disks
 * field, and populate rebuilds the adapter. The Reload and More buttons disable themselves and ask
 * the API to reload or fetch further items, and the handler enables them again when the response
 * arrives. Saved state keeps the device and the loaded disks, so a recreated screen can show them
 * without a new fetch.
 */
package com.belsanor;

import android.content.Context;
import android.graphics.Rect;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsanor.api.DisksAPI;
import com.belsanor.common.Cache;
import com.belsanor.models.Device;
import com.belsanor.models.Disk;

import java.util.ArrayList;
import java.util.List;

public class DisksActivity extends GeneralView {
	private static final String PARAM_DEVICE = "device";
	private static final String PARAM_DISKS = "disks";
	private static final String TITLE_SCREEN_GROUP = "Disks";

	private MyCustomAdapter adapter;
	private DisksAPI api;
	private Device device;
	private ArrayList<Disk> disks = null;

	/**
	 * Created while the activity is constructed, so messages from the loading thread are handled
	 * on the main thread, where views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Code 1 is success, -1 an error carrying text in its data, 0 no data.
				switch (msg.what) {
				case 1:
					handleSuccess();
					break;
				case -1:
					handleError(msg);
					showMsgForNoData();
					removeLoadingIcon();
					break;
				case 0:
					showMsgForNoData();
					break;
				}
				// After any response Reload is enabled again, and More only while the API reports
				// more items; exceptions here, such as api being null after onDestroy, are caught
				// and logged.
				findViewById(R.id.quick_btnReload).setEnabled(true);
				findViewById(R.id.quick_btnMore).setEnabled(api.canFetchMoreItems());
			} catch (Exception e) {
				Log.e("DisksActivity", "Error handling api's reponse");
			}
		}

		public void handleError(Message msg) {
			// An error clears the cached disks so no stale list stays in the Cache.
			Cache.getInstance().setDisks(null);
			if (msg != null && msg.getData() != null) {
				Bundle bundle = msg.getData();

				String errorMsg;
				// A missing error message is shown as an empty string.
				if (bundle.getString("ERROR_MESSAGE") == null) {
					errorMsg = "";
				} else {
					errorMsg = bundle.getString("ERROR_MESSAGE");
				}

				String extraMsg = bundle.getString("EXTRA_ERROR_MESSAGE");
				// A non-empty extra message selects the error dialog that also shows details;
				// otherwise a plain alert is used.
				if (extraMsg != null && extraMsg.compareTo("") != 0) {
					showErrorMessage("Error", errorMsg, extraMsg);
				} else {
					showAlertMessage("Error", errorMsg);
				}
			}
		}

		public void handleSuccess() {
			if (api != null) {
				Cache.getInstance().setDisks(api.getDisks());
				disks = api.getDisks();
				// A null result leaves the list untouched.
				if (disks != null) {
					populate();
				}
			} else {
				showMsgForNoData();
			}
		}
	};

	private View.OnClickListener onReloadGroupClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The button stays disabled until the handler receives the next response, so taps
			// cannot start overlapping reloads.
			v.setEnabled(false);
			showLoadingIcon();
			((ListView) findViewById(android.R.id.list)).setVisibility(View.INVISIBLE);
			api.reload();
		}
	};

	private View.OnClickListener onMoreItemsClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setEnabled(false);
			fetchMore();
		}
	};

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		Cache.getInstance().getTracker().startNewSession("UA-XXXXXX-XX", getApplication());

		// Runs only when onCreate, which skips setup when a bundle exists, has not set the device;
		// a missing device in the bundle would throw on getId.
		if (device == null) {
			device = (Device) savedInstanceState.getParcelable(PARAM_DEVICE);

			api = new DisksAPI(this, handler, device.getId());
			showLoadingIcon();
			// Disks saved before recreation are shown directly; only when none were saved is a new
			// load started.
			disks = savedInstanceState.getParcelableArrayList(PARAM_DISKS);
			if (disks != null) {
				Cache.getInstance().setDisks(disks);
				populate();
			} else {
				api.disksThread.start();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList(PARAM_DISKS, disks);
		outState.putParcelable(PARAM_DEVICE, device);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addLayoutWithActionBar(R.layout.listview);
		setOnlyTitleOnActionBar(TITLE_SCREEN_GROUP);

		showBtnReload();

		Button btnmore = (Button) findViewById(R.id.quick_btnMore);
		btnmore.setVisibility(View.VISIBLE);
		btnmore.setOnClickListener(onMoreItemsClicked);

		Button btnReload = (Button) findViewById(R.id.quick_btnReload);
		btnReload.setOnClickListener(onReloadGroupClicked);

		// Only a fresh start tracks the page and reads the device from the intent; without a
		// device the screen closes.
		if (savedInstanceState == null) {
			Cache.getInstance().getTracker().trackPageView("/inventory/detail/disks");
			Cache.getInstance().getTracker().dispatch();

			device = (Device) getIntent().getParcelableExtra(PARAM_DEVICE);
			if (device != null) {
				api = new DisksAPI(this, handler, device.getId());
				showLoadingIcon();
				api.disksThread.start();
			} else {
				finish();
			}
		}
	}

	/**
	 * Colours the row's bar by free space and fills it with the used share. Example: 40 free of
	 * 100 gives 0.4, so 40 percent; that is not over 50 but is over 30, so yellow is used and the
	 * bar shows 60.
	 */
	private void setBarsDisk(View convertView, int position) {

		Disk disk = disks.get(position);

		ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressbarHorizontal);

		// The bounds are saved before the drawable is swapped and put back afterwards, so the
		// borrowed drawable is drawn at this bar's size.
		Rect bounds = progressBar.getProgressDrawable().getBounds();

		ProgressBar progressBar_green = (ProgressBar) convertView.findViewById(R.id.progressbarHorizontal_green);

		ProgressBar progressBar_yellow = (ProgressBar) convertView.findViewById(R.id.progressbarHorizontal_yellow);

		ProgressBar progressBar_red = (ProgressBar) convertView.findViewById(R.id.progressbarHorizontal_red);

		// Both values are parsed from their string form into doubles before dividing.
		Double free_space = Double.parseDouble(disk.getProp_free_space().toString());

		Double size = Double.parseDouble(disk.getProp_size().toString());

		Double freePercent = ((free_space / size));
		int freePercent_int = (int) (100 * freePercent);

		// The green, yellow and red drawables are borrowed from three template bars in the same
		// row layout.
		if (freePercent_int > 50) {
			progressBar.setProgressDrawable(progressBar_green.getProgressDrawable());
		} else if (freePercent_int > 30) {
			progressBar.setProgressDrawable(progressBar_yellow.getProgressDrawable());
		} else {
			progressBar.setProgressDrawable(progressBar_red.getProgressDrawable());
		}

		// The bar shows the used share, the complement of the free percentage.
		freePercent_int = 100 - freePercent_int;
		progressBar.setProgress(freePercent_int);
		progressBar.getProgressDrawable().setBounds(bounds);

	}

	public void showMsgForNoData() {
		((RelativeLayout) findViewById(R.id.msgNoData)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.lblNoDataTitle)).setText("No Disks Found");
		removeLoadingIcon();
	}

	public void populate() {
		ListView lv = (ListView) findViewById(android.R.id.list);
		// Runs first so the More button and end-of-list footer match the API state before the
		// adapter is set.
		endOfTheList();

		adapter = new MyCustomAdapter(this, R.layout.disk_item, disks);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}

		});
		// Scrolls so the row just before the last 25 sits at the top; with 60 disks that is
		// position 34, right above rows 35 to 59.
		lv.setSelectionFromTop(disks.size() - 25 - 1, 0);
		lv.setVisibility(View.VISIBLE);
		removeLoadingIcon();

		addingBanners(android.R.id.list);

	}

	public void fetchMore() {

		// When no more items can be fetched nothing happens and the More button stays disabled.
		Boolean canFetch = api.canFetchMoreItems();
		if (canFetch) {
			((ListView) findViewById(android.R.id.list)).setVisibility(View.INVISIBLE);
			showLoadingIcon();
			api.fetchMoreItems();
		}

	}

	/**
	 * Enables More only while the API can fetch more; otherwise it gives the button its disabled
	 * background and adds an end-of-list footer. The footer count check keeps repeated populate
	 * calls from adding more than one footer.
	 */
	public void endOfTheList() {

		Boolean canFetch = api.canFetchMoreItems();
		Button btnmore = (Button) findViewById(R.id.quick_btnMore);
		btnmore.setEnabled(canFetch);
		ListView lv = (ListView) findViewById(android.R.id.list);

		if (!canFetch) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			btnmore.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_fetch_disabled));
			View noMoreItems = inflater.inflate(R.layout.end_list, null);

			if (lv.getFooterViewsCount() == 0) {
				lv.addFooterView(noMoreItems);

			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		this.api = null;
		this.disks = null;
		this.adapter = null;
		this.device = null;
	}

	public class MyCustomAdapter extends ArrayAdapter<Disk> {

		public MyCustomAdapter(Context context, int textViewResourceId, List<Disk> list) {
			super(context, textViewResourceId, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.disk_item, parent, false);
			}

			Disk disk = disks.get(position);

			TextView txt_disk_name = (TextView) convertView.findViewById(R.id.txt_disk_name);
			// The name reads as "name (file system)"; String.valueOf turns a null name into "null"
			// instead of throwing.
			String name = new StringBuilder(String.valueOf(disk.getProp_name())).append(" (")
					.append(disk.getProp_file_system()).append(")").toString();
			txt_disk_name.setText(name);

			TextView txt_description = (TextView) convertView.findViewById(R.id.txt_description);
			// Produces text such as "X of Y free", with both sizes formatted by humanSize with the
			// false flag.
			String description = new StringBuilder(String.valueOf(humanSize(disk.getProp_free_space().longValue(),
					false))).append(" of ").append(humanSize(disk.getProp_size().longValue(), false)).append(" free")
					.toString();
			txt_description.setText(description);

			setBarsDisk(convertView, position);

			return convertView;
		}
	}
}
