/*
 * Keeps a process-wide reference to the running Application, set in onCreate, so code without a
 * Context can reach resources. getInstance returns null until onCreate has run.
 */
package com.dallavan.baselib.application;

import android.app.Application;

import com.dallavan.baselib.location.LocationHelper;

/**
 * 应用基类，提供全局的 Application 实例
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    /**
     * 是否正在下载更新包；下载线程会写它
     */
    public volatile boolean mIsDownLoadingUpdate;
    protected LocationHelper mLocationHelper;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
