/*
 * Shows a consent dialog whose button is enabled only while the checkbox is checked. Tapping the
 * button calls the registered listener, if any, and then dismisses the dialog. Links in the body
 * text and in the checkbox label are made clickable, and a page view is logged once the view is
 * built.
 */
package com.belsanor.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belsanor.R;
import com.belsanor.ga.AnalyticsApplication;
import com.belsanor.ga.AnalyticsUtils;

public class GdprFragment extends DialogFragment {

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflates with an inflater taken from the fragment's context instead of the one passed
		// in.
		LayoutInflater localInflater = LayoutInflater.from(getContext());
		return localInflater.inflate(R.layout.fragment_gdpr, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TextView button = (TextView) view.findViewById(R.id.button);
		// The listener is called before dismiss; with no listener set, the dialog still closes.
		button.setOnClickListener(v -> {
			if (listener != null)
				listener.onAccept();
			dismiss();
		});

		TextView text = (TextView) view.findViewById(R.id.text);
		text.setMovementMethod(LinkMovementMethod.getInstance());

		AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);
		checkBox.setMovementMethod(LinkMovementMethod.getInstance());
		// The button's starting enabled state comes from the layout; after that it follows the
		// checkbox.
		checkBox.setOnCheckedChangeListener((btn, isChecked) -> button.setEnabled(isChecked));

		Activity activity = getActivity();
		if (activity != null)
			AnalyticsUtils.trackPageView(((AnalyticsApplication)activity.getApplication()), "/gdpr");
	}

	private OnAcceptListener listener;
	/**
	 * Holds a single callback; a later call replaces the earlier one.
	 */
	public void setOnDismissListener(@NonNull OnAcceptListener listener) {
		this.listener = listener;
	}

	public interface OnAcceptListener {
		void onAccept();
	}
}
