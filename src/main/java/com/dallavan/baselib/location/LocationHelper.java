/*
 * Holds the application Context for location work. Storing getApplicationContext keeps the helper
 * from holding on to an Activity.
 */
package com.dallavan.baselib.location;

import android.content.Context;

/**
 * 定位帮助类。百度定位 SDK 未提供，这里只保存 Context
 */
public class LocationHelper {
    private final Context context;

    public LocationHelper(Context context) {
        this.context = context.getApplicationContext();
    }
}
