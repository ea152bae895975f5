/*
 * Edit field whose text uses the OpenSans-Regular font loaded from the app's assets.
 */
package com.belsanor.ui.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class OpenSansEditTextView extends AppCompatEditText {

    /**
     * Static, so the first instance loads the font and the rest reuse it.
     */
    private static Typeface mTypeface;

    public OpenSansEditTextView(Context context, AttributeSet attrs){
        super(context,attrs);

        if (mTypeface == null)
            mTypeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");

        setTypeface(mTypeface);
    }
}
