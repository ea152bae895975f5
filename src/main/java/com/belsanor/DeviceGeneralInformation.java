/*
 * Shows one device's details as labelled rows in a scrolling layout, dropping any row whose value
 * is missing. The Device comes from the launching intent on a fresh start, or from the saved
 * bundle after recreation; both paths end in loadInfo, which fills each value label or removes it
 * together with its title. onSaveInstanceState writes the device under the same DEVICE key that
 * both paths read. A managed dialog with id 2 shows an error alert built from error_message.
 */
package com.belsanor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belsanor.models.Device;

public class DeviceGeneralInformation extends GeneralView {
	/**
	 * Text that counts as an absent value; it is compared ignoring case, so "NULL" or "Null" also
	 * hides a row.
	 */
	private final static String NULL_VALUE = "null";
	public final static String DEVICE = "device";
	private static final String error_message = "";
	private Device device;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// onCreate skips loading whenever a bundle exists, so a recreated screen is filled here;
		// the null check keeps a device already set from being read and loaded twice.
		if (device == null) {
			device = (Device) savedInstanceState.getParcelable(DEVICE);

			loadInfo();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(DEVICE, this.device);

		super.onSaveInstanceState(outState);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		addLayoutWithActionBar(R.layout.device_general_info);

		// Only a fresh start reads the intent; after recreation the device is filled in by
		// onRestoreInstanceState, which runs after onCreate.
		if (savedInstanceState == null) {
			this.device = getIntent().getParcelableExtra(DEVICE);

			loadInfo();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void loadInfo() {
		// With no device the inflated layout is left as is, with every row still present, and no
		// banners are added.
		if (this.device != null) {
			setOnlyTitleOnActionBar(device.getName());

			final LinearLayout layout = (LinearLayout) findViewById(R.id.scrollable);
			String tmp;

			// Site
			tmp = device.getSiteName();
			// A value is shown only if it is non-empty and not the text "null"; for example "" or
			// "NULL" removes both views. length() is called on the getter's result, so a null from
			// the getter would throw here.
			if ((tmp.length() > 0) && !(tmp.equalsIgnoreCase(NULL_VALUE))) {
				((TextView) findViewById(R.id.lblDeviceSiteName)).setText(tmp);
			} else {
				// The title goes with its value so no heading is left standing without data.
				layout.removeView(findViewById(R.id.lblDeviceSiteName));
				layout.removeView(findViewById(R.id.lblDeviceSiteNameTitle));
			}

			// Manufacturer
			tmp = device.getManufacturer();
			if ((tmp.length() > 0) && !(tmp.equalsIgnoreCase(NULL_VALUE))) {
				((TextView) findViewById(R.id.lblDeviceManufacturer))
						.setText(tmp);
			} else {
				layout.removeView(findViewById(R.id.lblDeviceManufacturer));
				layout
						.removeView(findViewById(R.id.lblDeviceManufacturerTitle));
			}

			// Model
			tmp = device.getModel();
			if ((tmp.length() > 0) && !(tmp.equalsIgnoreCase(NULL_VALUE))) {
				((TextView) findViewById(R.id.lblDeviceModel)).setText(tmp);
			} else {
				layout.removeView(findViewById(R.id.lblDeviceModel));
				layout.removeView(findViewById(R.id.lblDeviceModelTitle));
			}

			// IP
			tmp = device.getIp();
			if ((tmp.length() > 0) && !(tmp.equalsIgnoreCase(NULL_VALUE))) {
				((TextView) findViewById(R.id.lblDeviceIP)).setText(tmp);
			} else {
				layout.removeView(findViewById(R.id.lblDeviceIP));
				layout.removeView(findViewById(R.id.lblDeviceIPTitle));
			}

			// Memory
			if (device.getMemory() > 0) {
				((TextView) findViewById(R.id.lblDeviceMemory))
						.setText(convert((device.getMemory()), false));
			} else {
				layout.removeView(findViewById(R.id.lblDeviceMemory));
				layout.removeView(findViewById(R.id.lblDeviceMemoryTitle));
			}

			// Processor
			tmp = device.getProcessor();
			if ((tmp.length() > 0) && !(tmp.equalsIgnoreCase(NULL_VALUE))) {
				((TextView) findViewById(R.id.lblDeviceProcessor)).setText(tmp);
			} else {
				layout.removeView(findViewById(R.id.lblDeviceProcessor));
				layout.removeView(findViewById(R.id.lblDeviceProcessorTitle));
			}

			// Owner
			tmp = device.getOwner();
			if ((tmp.length() > 0) && !(tmp.equalsIgnoreCase(NULL_VALUE))) {
				((TextView) findViewById(R.id.lblDevicePrimaryOwner))
						.setText(tmp);
			} else {
				layout.removeView(findViewById(R.id.lblDevicePrimaryOwner));
				layout
						.removeView(findViewById(R.id.lblDevicePrimaryOwnerTitle));
			}

			// S/N
			tmp = device.getSn();
			if ((tmp.length() > 0) && !(tmp.equalsIgnoreCase(NULL_VALUE))) {
				((TextView) findViewById(R.id.lblDeviceSerialNumber))
						.setText(tmp);
			} else {
				layout.removeView(findViewById(R.id.lblDeviceSerialNumber));
				layout
						.removeView(findViewById(R.id.lblDeviceSerialNumberTitle));
			}

			// Tag
			tmp = device.getAssetTag();
			if ((tmp.length() > 0) && !(tmp.equalsIgnoreCase(NULL_VALUE))) {
				((TextView) findViewById(R.id.lblDeviceAssetTag)).setText(tmp);
			} else {
				layout.removeView(findViewById(R.id.lblDeviceAssetTag));
				layout.removeView(findViewById(R.id.lblDeviceAssetTagTitle));
			}

			// OS
			tmp = device.getOs();
			if ((tmp.length() > 0) && !(tmp.equalsIgnoreCase(NULL_VALUE))) {
				((TextView) findViewById(R.id.lblDeviceOS)).setText(tmp);
			} else {
				layout.removeView(findViewById(R.id.lblDeviceOS));
				layout.removeView(findViewById(R.id.lblDeviceOSTitle));
			}
			
			// Banners go into the scroll background only after every row has been filled or
			// removed.
			addingBanners(R.id.backgroundScroll);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);

		Dialog dialog = null;
		switch (id) {
		// Builds the error alert; its OK button calls removeDialog so the next request for id 2
		// creates a fresh dialog instead of reusing the managed one.
		case 2:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle("Error")
					.setMessage(error_message)
					.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(2);
								}
							}).create();

			break;
		}

		// Any id other than 2 yields null.
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		this.device = null;
	}
}
