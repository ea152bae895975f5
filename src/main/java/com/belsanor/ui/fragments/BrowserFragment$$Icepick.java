/*
 * Copies four fields of BrowserFragment (pageFinished, url, loggedIn, communityLoginFailure)
 * between the fragment and a Bundle. save writes the superclass entries and then these keys, and
 * restore reads them back before the superclass restores its own.
 */
package com.belsanor.ui.fragments;

import android.os.Bundle;

import icepick.Bundler;
import icepick.Injector;

import java.util.HashMap;
import java.util.Map;

public class BrowserFragment$$Icepick<T extends BrowserFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
  /**
   * The helper gets this class's name as a key prefix and an empty bundler map, because each field
   * here is a plain boolean or String.
   */
  private static final Injector.Helper H = new Injector.Helper("com.belsanor.ui.fragments.BrowserFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null bundle leaves every field at its current value.
    if (state == null) {
      return;
    }
    target.pageFinished = H.getBoolean(state, "pageFinished");
    target.url = H.getString(state, "url");
    target.loggedIn = H.getBoolean(state, "loggedIn");
    target.communityLoginFailure = H.getBoolean(state, "communityLoginFailure");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putBoolean(state, "pageFinished", target.pageFinished);
    H.putString(state, "url", target.url);
    H.putBoolean(state, "loggedIn", target.loggedIn);
    H.putBoolean(state, "communityLoginFailure", target.communityLoginFailure);
  }
}
