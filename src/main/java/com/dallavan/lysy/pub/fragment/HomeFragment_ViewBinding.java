/*
 * Binds HomeFragment's view fields. The constructor looks up each view id in the source view,
 * casts it to the field's type and assigns it, and Utils.findRequiredViewAsType fails at once when
 * a view is missing or of the wrong type. unbind nulls the same fields and the stored target, so
 * it may run only once per binding.
 */
package com.dallavan.lysy.pub.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.lysy.pub.R;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; it marks whether the bindings are still live.
   */
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.mHospTv = Utils.findRequiredViewAsType(source, R.id.hosp_tv, "field 'mHospTv'", TextView.class);
    target.mTopLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'mTopLayout'", LinearLayout.class);
    target.mAppointLayout = Utils.findRequiredViewAsType(source, R.id.appoint_layout, "field 'mAppointLayout'", LinearLayout.class);
    target.mRechargeLayout = Utils.findRequiredViewAsType(source, R.id.recharge_layout, "field 'mRechargeLayout'", LinearLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.indicator01 = Utils.findRequiredViewAsType(source, R.id.indicator_iv_01, "field 'indicator01'", ImageView.class);
    target.indicator02 = Utils.findRequiredViewAsType(source, R.id.indicator_iv_02, "field 'indicator02'", ImageView.class);
    target.mZyReportIv = Utils.findRequiredViewAsType(source, R.id.zy_report_iv, "field 'mZyReportIv'", ImageView.class);
    target.mInventoryIv = Utils.findRequiredViewAsType(source, R.id.inventory_iv, "field 'mInventoryIv'", ImageView.class);
    target.mPrepayIv = Utils.findRequiredViewAsType(source, R.id.prepay_iv, "field 'mPrepayIv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind call hit the check above and throw.
    this.target = null;

    target.mHospTv = null;
    target.mTopLayout = null;
    target.mAppointLayout = null;
    target.mRechargeLayout = null;
    target.viewPager = null;
    target.indicator01 = null;
    target.indicator02 = null;
    target.mZyReportIv = null;
    target.mInventoryIv = null;
    target.mPrepayIv = null;
  }
}
