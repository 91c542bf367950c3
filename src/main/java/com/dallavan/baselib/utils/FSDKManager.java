/*
 * Its init method accepts the Application and does no work.
 */
package com.dallavan.baselib.utils;

import android.app.Application;

/**
 * 启动时初始化的 SDK 管理器，这里不做任何事
 */
public class FSDKManager {

    public static void init(Application application) {
    }
}
