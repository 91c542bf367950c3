/*
 * Starts the app's third-party SDKs after the base application has started: routing, analytics,
 * map and location, push, and crash reporting with hot-patch support. Tinker is installed in
 * attachBaseContext, which runs before onCreate. The router set up in onCreate is released in
 * onTerminate.
 */
package com.dallavan.lysy.pub;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.mapapi.SDKInitializer;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.location.LocationHelper;
import com.dallavan.baselib.utils.FSDKManager;
import com.channel.reader.util.ChannelReader;
import com.tencent.bugly.Bugly;
import com.tencent.bugly.beta.Beta;
import com.umeng.commonsdk.UMConfigure;

public class AppApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        FSDKManager.init(this);
        initARouter();
        initUmeng();
        initBaiduMap();
        initJPush();
        initBugly();
    }

    private void initBugly() {
        //Tinker Bugly
        Bugly.init(this, "YOUR_BUGLY_APP_ID", false);
    }

    private void initARouter() {
        ARouter.init(this);
    }


    /**
     * 友盟统计
     */
    private void initUmeng() {
        // The channel name is read by ChannelReader from the application context. The final
        // argument, empty here, fills the push-secret slot of UMConfigure.init.
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", ChannelReader.getChannel(getApplicationContext()), UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    private void initBaiduMap() {
        // mLocationHelper is a field inherited from BaseApplication. It is created before the map
        // SDK is initialised.
        mLocationHelper = new LocationHelper(this);
        // 初始化百度地图
        SDKInitializer.initialize(this);
    }

    //初始化极光推送
    private void initJPush() {
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases what initARouter set up. The platform only calls onTerminate in emulated
        // processes, so this cleanup may not run on real devices.
        ARouter.getInstance().destroy();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Tinker is installed while the base context attaches, before onCreate and all of the SDK
        // setup there.
        Beta.installTinker();
    }
}
