package com.belsanor.ui.layout;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

/**
 * Root layout of the edit forms that tells its listener when the soft keyboard opens or closes.
 * The KeyboardVisibilityEvent library watches the hosting activity's window.
 */
public class SpecialLayout extends RelativeLayout {

    /**
     * Told when the soft keyboard is shown or hidden.
     */
    public interface OnSoftKeyboardListener {
        void onShown();

        void onHidden();
    }

    public SpecialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftKeyboardListener(final OnSoftKeyboardListener listener) {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (listener == null || !(context instanceof Activity)) {
            return;
        }
        KeyboardVisibilityEvent.setEventListener((Activity) context, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    listener.onShown();
                } else {
                    listener.onHidden();
                }
            }
        });
    }
}
