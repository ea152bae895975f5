/*
 * Button whose text is drawn in the OpenSans-Regular font from the app's assets.
 */
package com.belsanor.ui.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class OpenSansButton extends AppCompatButton {

    /**
     * Static, so the asset is read once and reused by later buttons.
     */
    private static Typeface mTypeface;

    public OpenSansButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (mTypeface == null)
            mTypeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");

        setTypeface(mTypeface);
    }
}
