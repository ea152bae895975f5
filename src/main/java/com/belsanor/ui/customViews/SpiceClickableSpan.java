package com.belsanor.ui.customViews;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable text span whose colour switches between a normal and a pressed value. Subclasses
 * supply onClick, and SpicyLinkTouchMovement sets the pressed flag during a touch.
 */
public abstract class SpiceClickableSpan extends ClickableSpan{
    private int mNormalTextColor;
    private int mPressedTextColor;
    private boolean mIsPressed;
    boolean showUnderline;

    public SpiceClickableSpan(boolean underlined, int normalTextColor, int pressedTextColor){
        this.showUnderline = underlined;
        mNormalTextColor = normalTextColor;
        mPressedTextColor = pressedTextColor;
    }
    public SpiceClickableSpan(int normalTextColor, int pressedTextColor){
        this.showUnderline = false;
        mNormalTextColor = normalTextColor;
        mPressedTextColor = pressedTextColor;
    }

    public void setPressed(boolean isSelected) {
        mIsPressed = isSelected;
    }
    @Override
    public void updateDrawState(TextPaint ds) {
        // The parent call applies the theme's link colour and underline first. Both are then
        // overridden, so the link colour is never shown and the underline appears only when
        // requested.
        super.updateDrawState(ds);
        ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
        ds.setUnderlineText(this.showUnderline);
    }
}
