/*
 * Shows a form that adds a purchase to a ticket. Its purchase, quantity and price fields each have
 * an error icon, which text watchers show while that field is empty. onCreateView inflates the
 * layout that onActivityCreated later searches for fields, toolbar and buttons, so that order is
 * required. Save checks all three fields, disables the button, shows the loading view and sends
 * the values with the ticket id through PurchasesService. The callback then either hides the
 * keyboard and finishes the activity with RESULT_FIRST_USER, or restores the form and shows an
 * error dialog.
 */
package com.belsanor.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.models.ProfileUser;
import com.belsanor.models.Ticket;
import com.belsanor.services.PurchasesService;
import com.belsanor.services.callbacks.BaseCallback;
import com.belsanor.services.exceptions.ServiceException;
import com.belsanor.ui.activities.BaseActivity;

import java.util.Map;

public class NewPurchaseFragment extends Fragment {

	private ImageButton btnSave;
	private View mViewNewPurchases;
	private EditText txtPurchase;
	private EditText txtQuantity;
	private EditText txtPrice;
	private View imgErrorPurchase;
	private View imgErrorQuantity;
	private View imgErrorPrice;
	/**
	 * Dialog title and messages, filled with fixed text in onActivityCreated; TITLE_DIALOG is also
	 * used as the form's title.
	 */
	private String MSG_DIALOG_SUCCESSFULLY;
	private String MSG_DIALOG_FAILED;
	private String TITLE_DIALOG;
	private ProfileUser currentUser;
	/**
	 * Ticket the purchase belongs to, taken from the TICKET_DETAIL argument or from saved state;
	 * its id is read when the request is sent, so it must be set before save.
	 */
	private Ticket ticket = null;
	private Menu menu;
	public PurchasesService mPurchasesService;

	
	/**
	 * Passed to each create call; forwards the service result to the success and failure handlers
	 * below.
	 */
	BaseCallback<Map<String, String>> handlerServiceResponseForAddPurchase = new BaseCallback<Map<String, String>> () {

		@Override
		public void onSuccess(Map<String, String> statusPurchase) {
			handleSuccessResponseForAddPurchase(statusPurchase);
		}

		@Override
		public void onFailure(ServiceException exception) {
			handleFailureResponseForAddPurchase(exception);
		}
		
	};

	/**
	 * Shows the purchase error icon while the field is empty and hides it once it has text. For
	 * example, deleting the last character leaves length 0 and the icon reappears. The quantity
	 * and price watchers below do the same for their own fields.
	 */
	final TextWatcher purchaseTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 0) {
				imgErrorPurchase.setVisibility(View.INVISIBLE);
			}
			else {
				imgErrorPurchase.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};

	final TextWatcher quantityTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 0) {
				imgErrorQuantity.setVisibility(View.INVISIBLE);
			}
			else {
				imgErrorQuantity.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};

	final TextWatcher priceTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() > 0) {
				imgErrorPrice.setVisibility(View.INVISIBLE);
			}
			else {
				imgErrorPrice.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A new service is made on each activity creation; onDestroy cancels it.
		mPurchasesService = new PurchasesService(getContext());
		
		// mViewNewPurchases was set in onCreateView, which runs before this method, so these
		// lookups search the inflated form.
		txtPurchase = (EditText) mViewNewPurchases.findViewById(R.id.txtPurchase);
		txtQuantity = (EditText) mViewNewPurchases.findViewById(R.id.txtQuantity);
		txtPrice = (EditText) mViewNewPurchases.findViewById(R.id.txtPrice);
		
		imgErrorPurchase = mViewNewPurchases.findViewById(R.id.imgErrPurchase);
		imgErrorQuantity = mViewNewPurchases.findViewById(R.id.imgErrQuantity);
		imgErrorPrice = mViewNewPurchases.findViewById(R.id.imgErrPrice);
		
		txtPurchase.addTextChangedListener(purchaseTextWatcher);
		txtQuantity.addTextChangedListener(quantityTextWatcher);
		txtPrice.addTextChangedListener(priceTextWatcher);
		txtPurchase.requestFocus();

		// The ticket comes from the arguments when they exist; otherwise it stays null until
		// onViewStateRestored.
		if (getArguments() != null) {
			ticket = getArguments().getParcelable("TICKET_DETAIL");
		}
		
		TITLE_DIALOG = "New purchase";
		MSG_DIALOG_SUCCESSFULLY = "Purchase created successfully";
		MSG_DIALOG_FAILED = "Failed to create the purchase";
		
		Toolbar toolbar = (Toolbar)mViewNewPurchases.findViewById(R.id.toolbar_cancel_accept);
		
		// A true NO_TOOLBAR argument hides the toolbar. Otherwise the toolbar becomes the host's
		// action bar with title, logo and home elements turned off. The casts require a
		// BaseActivity host.
		if(getArguments() != null && getArguments().getBoolean("NO_TOOLBAR")) {
			toolbar.setVisibility(View.GONE);
		} else if (getActivity() != null) {
			if (toolbar != null) {
				((BaseActivity)getActivity()).setSupportActionBar(toolbar);
			}
			ActionBar actionBar = ((BaseActivity)getActivity()).getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayShowCustomEnabled(true);
				actionBar.setDisplayShowTitleEnabled(false);
				actionBar.setDisplayUseLogoEnabled(false);
				actionBar.setDisplayHomeAsUpEnabled(false);
				actionBar.setDisplayShowHomeEnabled(false);
			}
		}
		
		btnSave = (ImageButton) mViewNewPurchases.findViewById(R.id.btnSave);
		ImageButton btnCancel	= (ImageButton) mViewNewPurchases.findViewById(R.id.btnCancel);
		((TextView)mViewNewPurchases.findViewById(R.id.title)).setText(TITLE_DIALOG);
				
		// Cancel behaves like the back key, so the host activity's own back handling closes the
		// form.
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivity() != null){
					getActivity().onBackPressed();
				}
			}
		});

		
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onSaveClicked();
			}
		});
		
		// Setup ends with the form visible and the loading view hidden.
		removeLoadingIcon();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewNewPurchases = (View) inflater.inflate(R.layout.add_purchase, container, false);
		// Lets the fragment take part in its host's options menu.
		setHasOptionsMenu(true);
		return mViewNewPurchases;
	}
	
	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {

		if (savedInstanceState != null) {

			// Restores only while ticket is still null, that is, when onActivityCreated (which
			// runs first) got no TICKET_DETAIL argument. The three field texts are restored only
			// inside this same branch.
			if (ticket == null) {
				ticket = savedInstanceState.getParcelable("TICKET_DETAIL");

				if (txtPurchase != null) {
					txtPurchase.setText(savedInstanceState.getString("PURCHASE"));
				}

				if (txtQuantity != null) {
					txtQuantity.setText(savedInstanceState.getString("PURCHASE_QUANTITY"));
				}

				if (txtPrice != null) {
					txtPrice.setText(savedInstanceState.getString("PURCHASE_PRICE"));
				}

			}
		}

		super.onViewStateRestored(savedInstanceState);
	}

	@SuppressWarnings({"ConstantConditions", "Null"})
	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		// Keys match the ones read in onViewStateRestored; a field's text is saved only when its
		// EditText reference exists.
		outState.putParcelable("TICKET_DETAIL", ticket);

		if (txtPurchase != null) {
			outState.putString("PURCHASE", txtPurchase.getText().toString());
		}

		if (txtQuantity != null) {
			outState.putString("PURCHASE_QUANTITY", txtQuantity.getText().toString());
		}

		if (txtPrice != null) {
			outState.putString("PURCHASE_PRICE", txtPrice.getText().toString());
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mPurchasesService != null) {
			mPurchasesService.cancel();
		}
	}
	
	private void executeRequestCallForAddPurchase(String purchase,String quantity, String price) {
		
		if(mPurchasesService != null){
			// Quantity and price are passed to the service as the typed strings; nothing here
			// parses them.
			mPurchasesService.create(handlerServiceResponseForAddPurchase, ticket.getId(), purchase, quantity,price);
		}
	}

	
	private void handleSuccessResponseForAddPurchase(Map<String, String> statusPurchase) {
		
		// Save is re-enabled and the loading view removed on both outcomes, which undoes what
		// startSavingPurchase set up.
		if (btnSave != null)
			btnSave.setEnabled(true);
		
		removeLoadingIcon();
		
		if(getActivity()!= null) {
			
			if (txtPurchase != null) {

				// Hides the soft keyboard using the purchase field's window token before the
				// activity closes.
				InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);

				if (inputMethodManager != null) {
					inputMethodManager.hideSoftInputFromWindow(txtPurchase.getWindowToken(), 0);
				}
			}
			
			Intent intent = new Intent();
			// RESULT_FIRST_USER with an empty intent is the result the calling activity receives
			// after a successful create; the activity then finishes.
			getActivity().setResult(Activity.RESULT_FIRST_USER, intent);
			getActivity().finish();
		}
	}
	
	private void handleFailureResponseForAddPurchase(ServiceException exception) {
		
		if (btnSave != null)
			btnSave.setEnabled(true);
		
		removeLoadingIcon();

		// Showing the error is left to the host BaseActivity, and the form stays open with save
		// enabled again.
		if(getActivity()!= null) {
			   (	(BaseActivity)getActivity()).showDialogError(exception);
		   }

	}
	
	public void reloadActivity() {
		if (getActivity() != null){
			// Starts the host again with its own intent and finishes the current instance.
			Intent intent = getActivity().getIntent();
			startActivity(intent);
			getActivity().finish();
		}
	}
	
	public void showAlertMessage(String title, String message) {
			
			AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
			alert.setTitle(title);
			alert.setMessage(message);
			// The only button sits in the negative slot, and its listener cancels the dialog and
			// reloads the activity.
			alert.setButton(AlertDialog.BUTTON_NEGATIVE,getString(R.string.option_ok),
							listenerAlertCancelReload);
			alert.setIcon(R.drawable.icon);
			alert.show();
	}
	
	DialogInterface.OnClickListener listenerAlertCancelReload = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
			reloadActivity();
		}
	};
	
	public void onSaveClicked() {
		
		// Reads all three texts, then checks each field on its own, so every empty field shows its
		// icon, not just the first. Example: purchase "Pens", quantity "", price "3" marks only
		// quantity and sends nothing. A text of spaces counts as filled.
		String newPurchase = txtPurchase.getText().toString();
		String quantity = txtQuantity.getText().toString();
		String price = txtPrice.getText().toString();
		boolean flagError = false;
		
		if (txtPurchase == null || newPurchase.equals("")) {
			flagError = true;
			imgErrorPurchase.setVisibility(View.VISIBLE);
		}
		
		if (txtQuantity == null || quantity.equals("")) {
			flagError = true;
			imgErrorQuantity.setVisibility(View.VISIBLE);
		}
		
		if (txtPrice == null || price.equals("")) {
			flagError = true;
			imgErrorPrice.setVisibility(View.VISIBLE);
		}
		

		if (!flagError) {
			startSavingPurchase(newPurchase,quantity, price);
		}
	}
	
	public void showLoadingIcon() {
		// Swaps the form out for the loading view; removeLoadingIcon does the reverse.
		mViewNewPurchases.findViewById(R.id.showing_loading_text).setVisibility(View.VISIBLE);
		mViewNewPurchases.findViewById(R.id.RV_Add_Purchase).setVisibility(View.INVISIBLE);
	}

	public void removeLoadingIcon() {
		mViewNewPurchases.findViewById(R.id.showing_loading_text).setVisibility(View.INVISIBLE);
		mViewNewPurchases.findViewById(R.id.RV_Add_Purchase).setVisibility(View.VISIBLE);
	}
	
	private void startSavingPurchase(String purchase, String quantity,String price) {

		// Disabling save first stops a second tap from sending a duplicate request until a
		// response handler enables it again.
		btnSave.setEnabled(false);
		showLoadingIcon();
		executeRequestCallForAddPurchase(purchase,quantity, price);

	}
}
