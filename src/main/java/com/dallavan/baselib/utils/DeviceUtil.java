/*
 * Supplies a persistent device ID, plus the device name and OS version string read from Build.
 */
package com.dallavan.baselib.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dallavan.baselib.util.PreferencesUtil;

import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceUtil {

    /** 保存在 PreferencesUtil 的 "device_id"（RelateBusinessWebActivity 读取同一键） */
    public static final String KEY_DEVICE_ID = "device_id";

    /** 首次取 ANDROID_ID（取不到时生成 UUID）并保存，之后返回保存的值 */
    public static String getDeviceId(Context context) {
        PreferencesUtil preferences = PreferencesUtil.getInstance();
        String id = preferences.getString(KEY_DEVICE_ID);
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                // A UUID with its dashes removed is 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
            }
            // Once saved, later calls find the stored value and skip both the ANDROID_ID lookup
            // and UUID generation.
            preferences.putString(KEY_DEVICE_ID, id);
        }
        return id;
    }

    public static String getDeviceName() {
        // Joins the manufacturer and the model with a single space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
