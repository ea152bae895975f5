/*
 * Connects DevicesNotesFragment's annotated view fields to views in an inflated layout and clears
 * them again later. The constructor looks up each id in the source view and assigns it, casting
 * where the field type is narrower than View. The required lookups fail with the quoted field name
 * in the message when an id is absent or has the wrong type. unbind nulls the same fields so the
 * fragment holds no views after teardown.
 */
package com.belsanor.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belsanor.R;
import com.belsanor.ui.layout.SpecialLayout;

public class DevicesNotesFragment_ViewBinding implements Unbinder {
	/**
	 * Set by the constructor and cleared by unbind; a null value means the bindings are already
	 * released.
	 */
	private DevicesNotesFragment target;

	@UiThread
	public DevicesNotesFragment_ViewBinding(DevicesNotesFragment target, View source) {
		this.target = target;

		target.layout = Utils.findRequiredViewAsType(source, R.id.RV_Device_Notes, "field 'layout'", SpecialLayout.class);
		target.banners = Utils.findRequiredViewAsType(source, R.id.bottomBanners, "field 'banners'", ViewGroup.class);
		// Fields declared as plain View use findRequiredView, which needs no type check.
		target.scrollViewEdit = Utils.findRequiredView(source, R.id.scrollViewEdit, "field 'scrollViewEdit'");
		target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_cancel_accept, "field 'toolbar'", Toolbar.class);
		target.scrollViewView = Utils.findRequiredView(source, R.id.scrollViewView, "field 'scrollViewView'");
		target.loading = Utils.findRequiredView(source, R.id.showing_loading_text, "field 'loading'");
		target.msgNoData = Utils.findRequiredView(source, R.id.msgNoData, "field 'msgNoData'");
		target.txtNotesViewEdit = Utils.findRequiredViewAsType(source, R.id.txtNotesViewEdit, "field 'txtNotesViewEdit'", EditText.class);
		target.lblNoDataTitle = Utils.findRequiredViewAsType(source, R.id.lblNoDataTitle, "field 'lblNoDataTitle'", TextView.class);
		target.txtNotesView = Utils.findRequiredViewAsType(source, R.id.txtNotesView, "field 'txtNotesView'", TextView.class);
		target.customToolBarViewCancelAccept = Utils.findRequiredView(source, R.id.customToolBarViewCancelAccept, "field 'customToolBarViewCancelAccept'");
		target.btnSave = Utils.findRequiredViewAsType(source, R.id.btnSave, "field 'btnSave'", ImageButton.class);
		target.btnCancel = Utils.findRequiredViewAsType(source, R.id.btnCancel, "field 'btnCancel'", ImageButton.class);
		target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		DevicesNotesFragment target = this.target;
		// A second unbind throws instead of silently doing nothing again.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Cleared before the fields are nulled, so a repeat call is caught by the check above.
		this.target = null;

		target.layout = null;
		target.banners = null;
		target.scrollViewEdit = null;
		target.toolbar = null;
		target.scrollViewView = null;
		target.loading = null;
		target.msgNoData = null;
		target.txtNotesViewEdit = null;
		target.lblNoDataTitle = null;
		target.txtNotesView = null;
		target.customToolBarViewCancelAccept = null;
		target.btnSave = null;
		target.btnCancel = null;
		target.titleView = null;
	}
}
