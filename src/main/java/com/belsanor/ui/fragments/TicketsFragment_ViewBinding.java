/*
 * Binds a tickets fragment's own views on top of the list bindings made by the parent binding, and
 * clears them before delegating to the parent's unbind.
 */
package com.belsanor.ui.fragments;

import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.internal.Utils;

import com.belsanor.R;

public class TicketsFragment_ViewBinding extends ListFragment_ViewBinding {
  private TicketsFragment target;

  @UiThread
  public TicketsFragment_ViewBinding(TicketsFragment target, View source) {
    // The parent binds the inherited list fields first.
    super(target, source);
    this.target = target;

    // Plain findViewById makes the tutorial view optional, so it may be null when the layout lacks
    // it; the fab is required, and binding throws without it.
    target.ticketDetailsTutorialView = source.findViewById(R.id.ticketDetailsTutorial);
    target.fab = Utils.findRequiredViewAsType(source, R.id.fab, "field 'fab'", FloatingActionButton.class);
  }

  @Override
  public void unbind() {
    TicketsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ticketDetailsTutorialView = null;
    target.fab = null;

    super.unbind();
  }
}
