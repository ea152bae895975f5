package com.belsanor.ui.customViews;

import android.content.Context;
import android.widget.Spinner;

/**
 * Spinner that knows whether its drop-down is open: it opens on a click and closes when the
 * window gets the focus back from the drop-down.
 */
public class BelsanorCustomSpinner extends Spinner {

    private boolean open = false;

    public BelsanorCustomSpinner(Context context) {
        super(context);
    }

    @Override
    public boolean performClick() {
        open = true;
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (open && hasWindowFocus) {
            open = false;
        }
    }

    public boolean isOpen() {
        return open;
    }
}
