package com.belsanor.ui.layout;

import android.content.Context;

import com.belsanor.ui.customViews.OpenSansEditTextView;

/**
 * The input built in code for a custom attribute on the edit forms: the app's Open Sans field.
 */
public class SpiceEditText extends OpenSansEditTextView {

    public SpiceEditText(Context context) {
        super(context, null);
    }
}
