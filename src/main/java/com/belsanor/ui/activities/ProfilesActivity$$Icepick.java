/*
 * Saves and restores the two @State fields of ProfilesActivity, timesRetrying and selectedProfile,
 * in a Bundle through the Icepick helper, each keyed by its field name under the class-name
 * prefix. save calls the parent injector first, and restore calls it last.
 */
package com.belsanor.ui.activities;

import android.os.Bundle;

import com.belsanor.models.ProfileUser;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class ProfilesActivity$$Icepick<T extends ProfilesActivity> extends Injector.Object<T>{
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  private static final Injector.Helper H = new Injector.Helper("com.belsanor.ui.activities.ProfilesActivity$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle means a fresh start, so both fields keep their defaults and the parent
    // injector is skipped too.
    if (state == null) { return; }
    target.timesRetrying = H.getInt(state, "timesRetrying");
    target.selectedProfile = (ProfileUser) H.getParcelable(state, "selectedProfile");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putInt(state, "timesRetrying", target.timesRetrying);
    H.putParcelable(state, "selectedProfile", target.selectedProfile);
  }
}
