/*
 * Copies the six @State fields of a HelpDeskLogin to and from a Bundle so they survive activity
 * recreation. save first runs the parent injector's save and then writes each field through the
 * helper H. restore reads the fields back under the same keys and then calls the parent's restore.
 * Keys go through H, which is built with the class-name prefix and the bundler map.
 */
package com.belsanor.ui.activities;

import android.os.Bundle;

import com.belsanor.models.ProfileUser;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class HelpDeskLogin$$Icepick<T extends HelpDeskLogin> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("com.belsanor.ui.activities.HelpDeskLogin$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means no saved state, so every field keeps its current value and the parent
    // restore is skipped too.
    if (state == null) {
      return;
    }
    target.profile = (ProfileUser) H.getParcelable(state, "profile");
    target.isEditing = H.getBoolean(state, "isEditing");
    target.isFromWelcome = H.getBoolean(state, "isFromWelcome");
    target.isCloud = H.getBoolean(state, "isCloud");
    target.isFromLoginFail = H.getBoolean(state, "isFromLoginFail");
    target.devModeClicks = H.getInt(state, "devModeClicks");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "profile", target.profile);
    H.putBoolean(state, "isEditing", target.isEditing);
    H.putBoolean(state, "isFromWelcome", target.isFromWelcome);
    H.putBoolean(state, "isCloud", target.isCloud);
    H.putBoolean(state, "isFromLoginFail", target.isFromLoginFail);
    H.putInt(state, "devModeClicks", target.devModeClicks);
  }
}
