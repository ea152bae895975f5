/*
 * Saves and restores the fragment's attachment file through its instance-state Bundle, storing it
 * as a Serializable under "attachment" through the shared helper. It chains to the parent injector
 * so inherited saved fields are handled too.
 */
package com.belsanor.ui.fragments;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TicketDetailsFragment$$Icepick<T extends TicketDetailsFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<>();

  private static final Injector.Helper H = new Injector.Helper("com.belsanor.ui.fragments.TicketDetailsFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means there is no saved state, so the field keeps its current value.
    if (state == null) {
      return;
    }
    target.attachment = (File) H.getSerializable(state, "attachment");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "attachment", target.attachment);
  }
}
