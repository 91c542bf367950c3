/*
 * Base for screens that need a chosen family member: openChangeFamily routes to the family picker
 * with a business type, and the picker's answer arrives as a ChangeFamilyEvent on the main thread,
 * which stores the family, caches its certification flag and calls the subclass's initViews.
 * Delivery relies on the EventBus registration made in BaseEventActivity.onCreate. A
 * ChangeFamilyFailedEvent only shows a toast when no family has been set yet.
 */
package com.dallavan.baselib.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.event.ChangeFamilyEvent;
import com.dallavan.baselib.event.ChangeFamilyFailedEvent;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.model.FamilyVo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseChangeFamilyActivity extends BaseActivity {
    protected NetworkTask networkTask;
    protected FamilyVo family;
    protected boolean certificated; // 是否实名认证
    protected boolean needSelectCard = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created per screen so that onDestroy can cancel whatever requests subclasses run on it.
        networkTask = new NetworkTask();
    }

    protected void openChangeFamily(int busType) {
        ARouter.getInstance().build("/family/ChangeFamilyActivity")
                .withBoolean("isNeedToSelectCard", false)
                .withInt("busType", busType)
                .navigation();
    }

    protected void initFamily(int busType) {
        openChangeFamily(busType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkTaskUtil.cancel(networkTask);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeFamilyEvent(ChangeFamilyEvent event) {
        family = event.family;
        certificated = family.hasCertificated();
        initViews();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeFamilyFailedEvent(ChangeFamilyFailedEvent event) {
        if (family == null) {
            ToastUtil.show("未选择就诊人");
        }
    }

    protected abstract void initViews();
}
