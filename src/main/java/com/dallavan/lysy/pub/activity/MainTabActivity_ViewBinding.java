/*
 * Looks up MainTabActivity's tab layout by id and assigns it to the activity's field, then clears
 * that field again on unbind.
 */
package com.dallavan.lysy.pub.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.lysy.pub.R;
import com.flyco.tablayout.CommonTabLayout;

public class MainTabActivity_ViewBinding implements Unbinder{

  private  MainTabActivity activity;

  @UiThread
  public MainTabActivity_ViewBinding(MainTabActivity  activity, View view) {
      this.activity = activity;

    // findRequiredViewAsType throws, naming field mTabLayout, if the id is missing or the view is
    // not a CommonTabLayout.
    activity.mTabLayout = Utils.findRequiredViewAsType(view, R.id.tabLayout, "field 'mTabLayout'",
        CommonTabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainTabActivity activity = this.activity;
    // A second unbind throws, because the first one clears the activity reference.
    if (activity == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.activity = null;

    activity.mTabLayout = null;
  }
}
