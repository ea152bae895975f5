/*
 * Saves the fragment's avatar file, its two avatar flags and the displayed User into a Bundle,
 * then reads them back under the same keys through Icepick's helper, which is built with this
 * class's name as its key prefix. Superclass state is written before these fields and read after
 * them.
 */
package com.belsanor.ui.fragments;

import android.os.Bundle;

import com.belsanor.models.User;

import icepick.Bundler;
import icepick.Injector;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PersonDetailFragment$$Icepick<T extends PersonDetailFragment> extends Injector.Object<T> {
  private static final Map<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();

  private static final Injector.Helper H = new Injector.Helper("com.belsanor.ui.fragments.PersonDetailFragment$$Icepick.", BUNDLERS);

  @Override public void restore(T target, Bundle state) {
    // A null Bundle means no state was saved, so the target's fields keep their current values.
    if (state == null) {
      return;
    }
    target.avatar = (File) H.getSerializable(state, "avatar");
    target.avatarChanged = H.getBoolean(state, "avatarChanged");
    target.isChangingAvatar = H.getBoolean(state, "isChangingAvatar");
    target.User = (User) H.getParcelable(state, "User");
    super.restore(target, state);
  }

  @Override public void save(T target, Bundle state) {
    super.save(target, state);
    H.putSerializable(state, "avatar", target.avatar);
    H.putBoolean(state, "avatarChanged", target.avatarChanged);
    H.putBoolean(state, "isChangingAvatar", target.isChangingAvatar);
    H.putParcelable(state, "User", target.User);
  }
}
