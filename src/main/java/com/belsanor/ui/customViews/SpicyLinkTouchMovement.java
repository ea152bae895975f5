/*
 * Link movement method that highlights a SpiceClickableSpan while a finger rests on it and clicks
 * it only if the finger lifts without leaving it. A down event records the touched span and
 * selects its text. A move off that span cancels the press, and any other event ends the gesture.
 */
package com.belsanor.ui.customViews;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpicyLinkTouchMovement extends LinkMovementMethod {
    private SpiceClickableSpan mPressedSpan;
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPressedSpan = getPressedSpan(widget, buffer, event);
            if (mPressedSpan != null) {
                mPressedSpan.setPressed(true);
                Selection.setSelection(buffer, buffer.getSpanStart(mPressedSpan),
                        buffer.getSpanEnd(mPressedSpan));
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moving onto another span or onto plain text cancels the press, and returning to the
            // span does not restore it.
            SpiceClickableSpan touchedSpan = getPressedSpan(widget, buffer, event);
            if (mPressedSpan != null && touchedSpan != mPressedSpan) {
                mPressedSpan.setPressed(false);
                mPressedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            if (mPressedSpan != null) {
                mPressedSpan.setPressed(false);
                // The parent handler runs only for a span that is still pressed, so lifting after
                // a cancelled press triggers no click.
                super.onTouchEvent(widget, buffer, event);
            }
            mPressedSpan = null;
            Selection.removeSelection(buffer);
        }
        // The event is consumed even when no span was touched.
        return true;
    }

    private SpiceClickableSpan getPressedSpan(TextView textView, Spannable spannable,
            MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Converts view coordinates to layout coordinates by subtracting padding and adding
        // scroll, so x 50 with 10 padding and 5 scroll gives 45.
        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();
        x += textView.getScrollX();
        y += textView.getScrollY();

        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        // Only the first span found at that character offset is used.
        SpiceClickableSpan[] link = spannable.getSpans(off, off, SpiceClickableSpan.class);
        SpiceClickableSpan touchedSpan = null;
        if (link.length > 0) {
            touchedSpan = link[0];
        }
        return touchedSpan;
    }
}
