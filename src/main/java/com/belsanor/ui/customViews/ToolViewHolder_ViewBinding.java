/*
 * Binds ToolViewHolder's icon and title fields to their views by id and clears them again on
 * unbind.
 */
package com.belsanor.ui.customViews;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belsanor.R;

public class ToolViewHolder_ViewBinding implements Unbinder {

    private ToolViewHolder target;

    /**
     * Each lookup throws an exception naming the field if the view is missing or has another type.
     */
    @UiThread
    public ToolViewHolder_ViewBinding(ToolViewHolder target, View source) {
        this.target = target;

        // Required view from target
        target.mToolIcon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'mToolIcon'", ImageView.class);

        // Required view from target
        target.mToolText = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'mToolText'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ToolViewHolder target = this.target;
        // A second unbind throws, because the target was already dropped.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the target first lets the check above catch repeat calls; the view fields are
        // then nulled so the holder keeps no views.
        this.target = null;

        target.mToolIcon = null;
        target.mToolText = null;
    }
}
