/*
 * Button whose text is drawn in the OpenSans-Light font from the app's assets.
 */
package com.belsanor.ui.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class OpenSansLightButton extends AppCompatButton {

    /**
     * Static, so the asset is read once and reused by later buttons.
     */
    private static Typeface mTypeface;

    public OpenSansLightButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (mTypeface == null)
            mTypeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Light.ttf");

        setTypeface(mTypeface);
    }

}
