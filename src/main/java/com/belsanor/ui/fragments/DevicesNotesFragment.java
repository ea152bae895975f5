/*
 * Shows one device's notes in two modes: a read-only view and an edit mode. The device comes from
 * the arguments or from saved state, and fresh details are fetched through DeviceDetailsService.
 * Adding or editing swaps the two scroll views and, through showCustomBar, replaces the action bar
 * with a cancel/save bar. Saving posts the edited text, and on success fetches the details again
 * so loadInfo redraws from the returned copy. The Device field, the kept Menu and the view
 * visibilities are state that every path updates, and Device must be set before requestNotes or
 * the edit handlers run. A soft-keyboard listener hides the banners and adjusts the edit view's
 * margins, but ignores the first keyboard event after a configuration change.
 */
package com.belsanor.ui.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belsanor.R;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;
import com.belsanor.models.Device;
import com.belsanor.services.DeviceDetailsService;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.ui.activities.BaseActivity;
import com.belsanor.ui.layout.SpecialLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import okhttp3.ResponseBody;

public class DevicesNotesFragment extends Fragment {

	@BindView(R.id.RV_Device_Notes)SpecialLayout layout;
	@BindView(R.id.bottomBanners) ViewGroup banners;
	@BindView(R.id.scrollViewEdit)View scrollViewEdit;
	@BindView(R.id.toolbar_cancel_accept)Toolbar toolbar;
	@BindView(R.id.scrollViewView)View scrollViewView;
	@BindView(R.id.showing_loading_text)View loading;
	@BindView(R.id.msgNoData)View msgNoData;
	@BindView(R.id.txtNotesViewEdit)EditText txtNotesViewEdit;
	@BindView(R.id.lblNoDataTitle)TextView lblNoDataTitle;
	@BindView(R.id.txtNotesView)TextView txtNotesView;
	@BindView(R.id.customToolBarViewCancelAccept)View customToolBarViewCancelAccept;
	@BindView(R.id.btnSave)ImageButton btnSave;
	@BindView(R.id.btnCancel)ImageButton btnCancel;
	@BindView(R.id.title)TextView titleView;

	/**
	 * Created in onActivityCreated and cancelled in onDestroy; requestNotes and the save path both
	 * go through it.
	 */
	public DeviceDetailsService mDeviceDetailsService;
	/**
	 * The device on screen. It is read from the arguments on a first creation and from saved state
	 * on recreation, and it is replaced by the first element of each details response.
	 */
	private Device Device;
	private Menu menu;
	/**
	 * Set by onConfigurationChanged and cleared by the next keyboard callback, so the first shown
	 * or hidden event after a rotation leaves the banners and margins alone.
	 */
	private boolean orientationChanged;
	/**
	 * The text from the last save; executeRequestCallForDeviceNotes sends this value, not the edit
	 * field's current text.
	 */
	private String Notes;
	/**
	 * Today's date as yyyy-MM-dd, computed once per fragment instance and used to stamp new note
	 * entries.
	 */
	private final String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Built before requestNotes runs, because that call dereferences the service at once.
		mDeviceDetailsService = new DeviceDetailsService(getContext());
		if (getActivity() != null)
			AnalyticsUtils.trackPageView(((AnalyticsApplication)getActivity().getApplication()), "/inventory/device/notes");
		// Only on a fresh creation does the fragment read the argument and fetch details; on
		// recreation, onViewStateRestored restores Device and redraws without a request.
		if (savedInstanceState == null) {
			if (getArguments() != null)
				Device = getArguments().getParcelable("DEVICE");
			requestNotes();
		}
		layout.setOnSoftKeyboardListener(keyboardListener);
		((BaseActivity)getActivity()).addingBanners(R.id.scrollViewView, banners);
		((BaseActivity) getActivity()).setSupportActionBar(toolbar);
		// Called after setSupportActionBar, so that getSupportActionBar returns this toolbar and
		// the normal titled bar with an up arrow is shown.
		showCustomBar(false);
		ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle("Notes");
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowTitleEnabled(true);
		}
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View phoneLayout = inflater.inflate(R.layout.device_notes, container, false);
		ButterKnife.bind(this, phoneLayout);
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
		// this fragment.
		setHasOptionsMenu(true);
		return phoneLayout;
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		orientationChanged = true;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		// Fills Device only when onActivityCreated left it unset, which means a recreation;
		// loadInfo then draws from the restored copy.
		if (savedInstanceState != null && Device == null) {
			Device = savedInstanceState.getParcelable("DEVICE");
			loadInfo();
		}
		super.onViewStateRestored(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		// Storing the current device here lets onViewStateRestored rebuild the screen after
		// recreation.
		outState.putParcelable("DEVICE", Device);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_notes_edit, menu);
		// The menu is kept so that the edit, cancel and save paths can toggle the Add and Edit
		// items directly.
		this.menu = menu;
		if (Device != null) {
			// Empty text or the literal string "null" counts as no notes: Add is shown and Edit is
			// hidden, otherwise the reverse. While Device is null, the menu resource's defaults
			// are left as they are.
			if (Device.getNotes().equals("") || Device.getNotes().equals("null")) {
				this.menu.findItem(R.id.quick_btnAddNote).setVisible(true);
				this.menu.findItem(R.id.quick_btnEdit).setVisible(false);
			} else {
				this.menu.findItem(R.id.quick_btnAddNote).setVisible(false);
				this.menu.findItem(R.id.quick_btnEdit).setVisible(true);
			}
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.quick_btnAddNote:
				addNotes();
				break;
			case R.id.quick_btnEdit:
				editNotes();
				break;
			case android.R.id.home:
				if (getActivity() != null)
					getActivity().onBackPressed();
				break;
		}
		// Returns true for every item, including ids this switch does not handle.
		return true;
	}

	@Override
	public void onDestroy() {
		// Cancels pending service work so that no callback runs against a destroyed fragment.
		if (mDeviceDetailsService != null)
			mDeviceDetailsService.cancel();
		super.onDestroy();
	}

	public void executeRequestCallForDeviceNotes() {
		// Skips the request when there is no device or service yet. The loading view is shown only
		// after the post has been queued.
		if (Device != null && mDeviceDetailsService != null) {
			mDeviceDetailsService.postDeviceNotes(handlerServiceResponseForDeviceNotes,
					Device.getId(), Device.getClassT(), Notes);
			showLoadingIcon();
		}
	}

	private void handleSuccessResponseForDeviceNotes(ResponseBody response) {
		// The response body is not read; the device is fetched again so the displayed notes match
		// what the service now holds.
		requestNotes();
	}

	private void requestNotes() {
		// Fetches details for Device's id, so Device must already be non-null. Only the first
		// element is used, and an empty list leaves the loading view in place; a failure just
		// removes the loading view, with no message.
		mDeviceDetailsService.getDeviceDetails(new BaseCallback<ArrayList<Device>>() {
			@Override
			public void onSuccess(ArrayList<Device> deviceArrayList) {
				if (deviceArrayList.size() > 0) {
					removeLoadingIcon();
					Device = deviceArrayList.get(0);
					loadInfo();
				}
			}

			@Override
			public void onFailure(ServiceException error) {
				removeLoadingIcon();
			}
		}, Device.getId());
	}

	private BaseCallback<ResponseBody> handlerServiceResponseForDeviceNotes = new BaseCallback<ResponseBody>() {
		@Override
		public void onSuccess(ResponseBody response) {
			handleSuccessResponseForDeviceNotes(response);
		}

		@Override
		public void onFailure(ServiceException error) {
			handleFailureResponseGeneral(error);
		}
	};

	/**
	 * Restores the read-only view and, if the fragment is still attached, shows the error through
	 * BaseActivity's dialog.
	 */
	private void handleFailureResponseGeneral(ServiceException error) {
		removeLoadingIcon();
		if (getActivity() != null)
			((BaseActivity) getActivity()).showDialogError(error);
	}

	public void showLoadingIcon() {
		// Both scroll views become INVISIBLE rather than GONE, so the layout keeps their space
		// while loading.
		scrollViewView.setVisibility(View.INVISIBLE);
		scrollViewEdit.setVisibility(View.INVISIBLE);
		loading.setVisibility(View.VISIBLE);
	}

	/**
	 * Restores only the read-only view; the edit view stays hidden until editNotes or addNotes
	 * shows it.
	 */
	public void removeLoadingIcon() {
		scrollViewView.setVisibility(View.VISIBLE);
		loading.setVisibility(View.INVISIBLE);
	}

	private void loadInfo() {
		// Does nothing unless both a device and an attached activity are present.
		if (Device != null & getActivity() != null) {
			// notes section
			if (Device.getNotes().equals("") || Device.getNotes().equals("null")) {
				msgNoData.setVisibility(View.VISIBLE);
				lblNoDataTitle.setText("No notes for this asset");
				scrollViewView.setVisibility(View.GONE);
				scrollViewEdit.setVisibility(View.GONE);
			} else {
				msgNoData.setVisibility(View.GONE);
				scrollViewView.setVisibility(View.VISIBLE);
				scrollViewEdit.setVisibility(View.GONE);
				txtNotesViewEdit.setText(Device.getNotes());
				txtNotesView.setText(Device.getNotes());
			}
			// Rebuilding the menu makes onCreateOptionsMenu choose Add or Edit again from the
			// newly loaded notes.
			getActivity().invalidateOptionsMenu();
			removeLoadingIcon();
		}
	}

	void editNotes() {
		banners.setVisibility(View.GONE);
		// A new dated entry is appended only when today's date is not already in the notes. For
		// example, notes "first" become "first\n\n<today> - ", while a second edit on the same day
		// keeps the text that loadInfo placed in the field.
		if (!Device.getNotes().contains(currentDate))
			txtNotesViewEdit.setText(Device.getNotes() + "\n\n" + currentDate + " - ");
		txtNotesView.setText(Device.getNotes());
		msgNoData.setVisibility(View.GONE);
		scrollViewEdit.setVisibility(View.VISIBLE);
		scrollViewView.setVisibility(View.GONE);
		// Requires that onCreateOptionsMenu has already run; menu is dereferenced without a null
		// check.
		menu.findItem(R.id.quick_btnEdit).setVisible(false);
		showCustomBar(true);
	}

	//When a keyboard opens, a scrollview margins its top and bottom according to values stored in dimens
	private final SpecialLayout.OnSoftKeyboardListener keyboardListener = new SpecialLayout.OnSoftKeyboardListener() {
		@Override
		public void onShown() {
			if (!orientationChanged) {
				banners.setVisibility(View.GONE);
				// Keyboard shown: the bottom margin drops to 0 because the banners are hidden.
				setMargins(scrollViewEdit, (int)getResources().getDimension(R.dimen.top_devices_notes), 0);
			}
			orientationChanged = false;
		}
		
		@Override
		public void onHidden() {
			if (!orientationChanged) {
				banners.setVisibility(View.VISIBLE);
				// Keyboard hidden: the bottom margin is restored to make room for the banners that
				// are shown again.
				setMargins(scrollViewEdit, (int)getResources().getDimension(R.dimen.top_devices_notes), (int)getResources().getDimension(R.dimen.bottom_devices_notes));
			}
			orientationChanged = false;
		}
	};

	/**
	 * Sets only the top and bottom margins and zeroes left and right. A view whose layout params
	 * carry no margins is left unchanged, and requestLayout applies the new values.
	 */
	private static void setMargins (View v, int t, int b) {
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			p.setMargins(0, t, 0, b);
			v.requestLayout();
		}
	}

	/**
	 * Returns early when there is no activity or action bar. With true, it hides the title, logo
	 * and home so only the cancel/save bar shows, hides both menu items and wires the buttons.
	 * With false, it restores the standard bar and invalidates the menu so onCreateOptionsMenu
	 * sets the item visibility again.
	 */
	private void showCustomBar(boolean isBarShown) {
		if (getActivity() == null) return;
		ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
		if (actionBar == null) return;

		if (isBarShown) {
			customToolBarViewCancelAccept.setVisibility(View.VISIBLE);

			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			if (menu != null) {
				menu.findItem(R.id.quick_btnAddNote).setVisible(false);
				menu.findItem(R.id.quick_btnEdit).setVisible(false);
			}

			titleView.setText("Notes");
			btnCancel.setOnClickListener(cancelNotesListener);
			btnSave.setOnClickListener(saveNotesListener);
		} else {
			customToolBarViewCancelAccept.setVisibility(View.GONE);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setTitle("Notes");
			getActivity().invalidateOptionsMenu();
		}
	}

	/**
	 * Discards the edit: the screen returns to read mode based on Device's stored notes, and both
	 * text views are rewritten from Device so any typed text is lost.
	 */
	private View.OnClickListener cancelNotesListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// change visibilities
			showCustomBar(false);
			banners.setVisibility(View.VISIBLE);
			if (Device.getNotes().equals("") || Device.getNotes().equals("null")) {
				msgNoData.setVisibility(View.VISIBLE);
				menu.findItem(R.id.quick_btnAddNote).setVisible(true);
				menu.findItem(R.id.quick_btnEdit).setVisible(false);
			} else {
				scrollViewView.setVisibility(View.VISIBLE);
				menu.findItem(R.id.quick_btnAddNote).setVisible(false);
				menu.findItem(R.id.quick_btnEdit).setVisible(true);
			}
			scrollViewEdit.setVisibility(View.GONE);

			// fill data
			if (txtNotesView.getText().equals(""))
				txtNotesViewEdit.setText("");
			txtNotesView.setText(Device.getNotes());
			txtNotesViewEdit.setText(Device.getNotes());
			hideKeyboard();
		}
	};

	private View.OnClickListener saveNotesListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			banners.setVisibility(View.VISIBLE);
			showLoadingIcon();
			// The edited text is saved into Notes before the request, because the post reads that
			// field.
			String newNotes = txtNotesViewEdit.getText().toString();
			Notes = newNotes;
			txtNotesView.setText(Notes);
			// The menu and views are updated before the post completes. Empty text is treated as
			// deleting the notes, so the no-data message is shown at once.
			if (newNotes.equals("")) {                         // delete case
				menu.findItem(R.id.quick_btnAddNote).setVisible(true);
				menu.findItem(R.id.quick_btnEdit).setVisible(false);
				scrollViewEdit.setVisibility(View.INVISIBLE);
				scrollViewView.setVisibility(View.INVISIBLE);
				msgNoData.setVisibility(View.VISIBLE);
			} else {                                           // other case
				menu.findItem(R.id.quick_btnAddNote).setVisible(false);
				menu.findItem(R.id.quick_btnEdit).setVisible(true);
			}
			// After a success, the refetch through requestNotes calls loadInfo, which redraws from
			// the returned device.
			executeRequestCallForDeviceNotes();
			hideKeyboard();
			showCustomBar(false);
		}
	};

	void addNotes() {
		banners.setVisibility(View.GONE);
		// Starts the editor with only today's date stamp, replacing whatever the edit field held.
		txtNotesViewEdit.setText(currentDate + " - ");
		msgNoData.setVisibility(View.GONE);
		scrollViewEdit.setVisibility(View.VISIBLE);
		scrollViewView.setVisibility(View.GONE);
		// Both menu items are hidden inside showCustomBar(true), because this path does not touch
		// the menu itself.
		showCustomBar(true);
	}

	void hideKeyboard() {
		if (getActivity() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null)
				inputMethodManager.hideSoftInputFromWindow(txtNotesViewEdit.getWindowToken(), 0);
		}
	}
}
