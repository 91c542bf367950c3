/*
 * Main screen with three tabs (home, messages and my), each backed by a fragment shown in one
 * frame layout through the tab bar. initViews builds the fragments and tab entries, reports this
 * device for push if a user is logged in, and checks for an app update. Event-bus handlers close
 * the screen on request and report the device again after a login. Back presses go to ExitUtil,
 * and a running update download is cancelled on destroy.
 */
package com.dallavan.lysy.pub.activity;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import butterknife.BindView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.account.event.LoginSuccessEvent;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.activity.base.Base2Activity;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.event.CloseActivityEvent;
import com.dallavan.baselib.event.LogoutEvent;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.utils.DeviceUtil;
import com.dallavan.baselib.utils.ExitUtil;
import com.dallavan.baselib.utils.LogUtil;
import com.dallavan.lysy.pub.R;
import com.dallavan.lysy.pub.fragment.HomeFragment;
import com.dallavan.lysy.pub.fragment.MsgFragment;
import com.dallavan.lysy.pub.fragment.MyFragment;
import com.dallavan.lysy.pub.model.MainTabVo;
import com.dallavan.update.NotificationDownloadThread;
import com.dallavan.update.UpdateChecker;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/app/MainTabActivity")
public class MainTabActivity extends Base2Activity {
    @BindView(R.id.tabLayout)
    CommonTabLayout mTabLayout;

    /**
     * List order fixes tab order: 0 is home, 1 is messages and 2 is my. onRequestPermissionsResult
     * relies on index 2 being the my fragment.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    /**
     * The icon arrays are read by index alongside the titles in initTabs, so all three must keep
     * the same order and length.
     */
    private int[] unselectedIcons = {R.mipmap.app_icon_home_unselected, R.mipmap.app_icon_msg_unselected, R.mipmap.app_icon_my_unselected};
    private int[] selectedIcons = {R.mipmap.app_icon_home_selected, R.mipmap.app_icon_msg_selected, R.mipmap.app_icon_my_selected};

    @Override
    protected void initViews() {
        // The fragments must be in the list before initTabs hands it to the tab layout.
        fragments.add(new HomeFragment());
        fragments.add(new MsgFragment());
        fragments.add(new MyFragment());
        initTabs();
        submitDevice();
        checkUpdate();
    }

    private void initTabs() {
        String[] titleNames = new String[]{getResString(R.string.app_home), getResString(R.string.app_msg), getResString(R.string.app_my)};
        for (int i = 0; i < titleNames.length; i++) {
            tabEntities.add(new MainTabVo(titleNames[i], selectedIcons[i], unselectedIcons[i]));
        }

        // The tab layout swaps fragments inside R.id.framelayout, pairing each tab entity with the
        // fragment at the same index.
        mTabLayout.setTabData(tabEntities, this, R.id.framelayout, fragments);
    }

    // 已登录时上报推送设备信息
    private void submitDevice() {
        // Without a login nothing is sent. onLoginSuccessEvent calls this method again once a
        // login succeeds.
        if (!UserSession.isLogin()) {
            return;
        }
        // The push registration id is sent as channelId, and type is always sent as 2.
        String registrationID = JPushInterface.getRegistrationID(getApplicationContext());
        new NetworkTask()
                .setUrl("auth/device")
                .addParameter("channelId", registrationID)
                .addParameter("deviceId", DeviceUtil.getDeviceId(context))
                .addParameter("type", 2)
                .addParameter("devicename", DeviceUtil.getDeviceName())
                .addParameter("devicesysversion", DeviceUtil.getSystemVersion())
                .onSuccess((code, data, msg) -> onSubmitSuccess(code, data, msg))
                .onFail((code, message) -> onSubmitFail(code, message))
                .execute();
    }
    /**
     * Both callbacks only write a log line; a failed report is not retried.
     */
    private static void onSubmitSuccess(String code, String data, String msg) {
        LogUtil.d("submitDevice","onSuccess: ");
    }

    private static void onSubmitFail(int code, String message) {
        LogUtil.d("submitDevice","onFail: ");
    }

    //检查更新
    private void checkUpdate() {
        new UpdateChecker(this).checkUpdate(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every permission result to the my fragment at index 2, whatever the request
        // code.
        fragments.get(2).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed and handed to ExitUtil. Other keys return false without
            // calling the superclass.
            ExitUtil.exit(this);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // If an update download is still running when this screen is destroyed, the download
        // thread is stopped through its static cancel flag.
        if (BaseApplication.getInstance().mIsDownLoadingUpdate) {
            NotificationDownloadThread.setCancelled(true);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseActivityEvent(CloseActivityEvent event) {
        // Finishes only when the event asks for it; an event whose isClose is false is ignored.
        if (event.isClose()) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(LogoutEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(LoginSuccessEvent event) {
        // dialog is a field of the base activity. It is dismissed if present, then the device is
        // reported again for the new session.
        if(dialog!=null){
            dialog.dismiss();
        }
        submitDevice();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_main;
    }
}
