/*
 * Binds eight views of PersonDetailFragment from its layout into the fragment's package-private
 * fields. On unbind it nulls them, so the fragment keeps no view references afterwards.
 */
package com.belsanor.ui.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belsanor.R;

public class PersonDetailFragment_ViewBinding implements Unbinder {
  private PersonDetailFragment target;

  @UiThread
  public PersonDetailFragment_ViewBinding(PersonDetailFragment target, View source) {
    this.target = target;

    target.lv = Utils.findRequiredViewAsType(source, R.id.listview, "field 'lv'", ListView.class);
    target.headShot = Utils.findRequiredViewAsType(source, R.id.headShot, "field 'headShot'", ImageView.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtPersonName, "field 'txtName'", TextView.class);
    target.txtDepartment = Utils.findRequiredViewAsType(source, R.id.txtDepartment, "field 'txtDepartment'", TextView.class);
    target.loadingIconHeadShot = Utils.findRequiredView(source, R.id.loadingIconHeadShot, "field 'loadingIconHeadShot'");
    target.containerPerson = Utils.findRequiredView(source, R.id.containerPerson, "field 'containerPerson'");
    target.banners = Utils.findRequiredViewAsType(source, R.id.bottomBanners, "field 'banners'", ViewGroup.class);
    target.mLayout = Utils.findRequiredView(source, R.id.RV_People_Detail, "field 'mLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    // Only the first unbind succeeds; target is nulled before the fields, so any later call throws
    // IllegalStateException.
    PersonDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv = null;
    target.headShot = null;
    target.txtName = null;
    target.txtDepartment = null;
    target.loadingIconHeadShot = null;
    target.containerPerson = null;
    target.banners = null;
    target.mLayout = null;
  }
}
