/*
 * Copies the sign-up screen's ten @State fields into an Android Bundle and back, so the current
 * step, typed values and profile survive activity recreation. save writes each field under its own
 * name, and restore reads the same keys back, so the two lists must stay in step.
 */
package com.belsanor.ui.activities;

import android.os.Bundle;

import com.belsanor.models.ProfileUser;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class CloudSignUp$$Icepick<T extends com.belsanor.ui.activities.CloudSignUp> extends Injector.Object<T> {
  /**
   * Empty map: every field here goes through the helper's typed get and put methods.
   */
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  /**
   * The helper is built with this class-name prefix and the bundler map.
   */
  private static final Injector.Helper H = new Injector.Helper("com.belsanor.ui.activities.CloudSignUp$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // With no saved Bundle, restore returns and leaves the target's fields untouched.
    if (state == null) {
      return;
    }
    target.profileUser = (ProfileUser) H.getParcelable(state, "profileUser");
    target.isFromSignUp = H.getBoolean(state, "isFromSignUp");
    target.isCheckingCompanyDomain = H.getBoolean(state, "isCheckingCompanyDomain");
    target.company = H.getString(state, "company");
    target.domain = H.getString(state, "domain");
    target.firstName = H.getString(state, "firstName");
    target.lastName = H.getString(state, "lastName");
    target.email = H.getString(state, "email");
    target.password = H.getString(state, "password");
    target.devModeClicks = H.getInt(state, "devModeClicks");
    // Superclass state is restored after these fields, in the reverse of the order save uses.
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putParcelable(state, "profileUser", target.profileUser);
    H.putBoolean(state, "isFromSignUp", target.isFromSignUp);
    H.putBoolean(state, "isCheckingCompanyDomain", target.isCheckingCompanyDomain);
    H.putString(state, "company", target.company);
    H.putString(state, "domain", target.domain);
    H.putString(state, "firstName", target.firstName);
    H.putString(state, "lastName", target.lastName);
    H.putString(state, "email", target.email);
    H.putString(state, "password", target.password);
    H.putInt(state, "devModeClicks", target.devModeClicks);
  }
}
