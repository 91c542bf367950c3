/*
 * Lists booking records in two tabs, DjzFragment on the left and AllAppointFragment on the right,
 * on top of BaseTwoTabActivity. Three EventBus handlers keep the lists current. A cancellation or
 * a completed payment refreshes both tabs, and a new booking confirmation closes the screen.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.appoint.R;
import com.dallavan.appoint.fragment.AllAppointFragment;
import com.dallavan.appoint.fragment.DjzFragment;
import com.dallavan.baselib.activity.base.BaseTwoTabActivity;
import com.dallavan.baselib.event.AppointPayResultQuerySuccessEvent;
import com.dallavan.baselib.event.AppointSuccessEvent;
import com.dallavan.baselib.event.CancelAppointSuccessEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/appoint/AppointRecordActivity")
public class AppointRecordActivity extends BaseTwoTabActivity {

    private DjzFragment djzFragment;
    private AllAppointFragment allAppointFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_record);
        //初始化两个Fragment
        djzFragment = new DjzFragment();
        // The fragments must exist before setupPage runs, because getLeftFragment and
        // getRightFragment return these fields to setFragments.
        allAppointFragment = new AllAppointFragment();
        //设置页面
        setupPage();
        //设置监听事件
        initListeners();
    }

    private void setupPage() {
        initToolbar(getResources().getString(R.string.appoint_record));

        initViews();
        setFragments(getLeftFragment(), getRightFragment());
    }

    @Override
    protected String getLeftTitle() {
        return getResources().getString(R.string.appoint_djz);
    }

    @Override
    protected String getRightTitle() {
        return getResources().getString(R.string.appoint_all_appoint);
    }

    @Override
    protected Fragment getLeftFragment() {
        return djzFragment;
    }

    @Override
    protected Fragment getRightFragment() {
        return allAppointFragment;
    }

    /**
     * Shared by the cancel and payment handlers, so both tabs are reloaded after either event.
     */
    private void refreshAppointLists() {
        djzFragment.refresh();
        allAppointFragment.refresh();
    }

    /**
     * MAIN thread mode runs the refresh on the UI thread, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelAppointSuccessEvent(CancelAppointSuccessEvent cancelAppointSuccessEvent) {
        refreshAppointLists();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppointSuccessEvent(AppointSuccessEvent appointSuccessEvent) {
        //结束页面
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppointPayResultQuerySuccedEvent(AppointPayResultQuerySuccessEvent appointPayResultQuerySuccessEvent) {
        refreshAppointLists();
    }
}
