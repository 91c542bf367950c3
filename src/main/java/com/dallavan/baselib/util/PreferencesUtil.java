/*
 * Lazily creates a single process-wide wrapper around the private "app_preferences" file. It is
 * built from the BaseApplication instance and offers string get and put.
 */
package com.dallavan.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dallavan.baselib.application.BaseApplication;

/**
 * 应用级 SharedPreferences
 */
public class PreferencesUtil {

    private static PreferencesUtil instance;
    private final SharedPreferences preferences;

    private PreferencesUtil(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PreferencesUtil getInstance() {
        if (instance == null) {
            instance = new PreferencesUtil(BaseApplication.getInstance());
        }
        return instance;
    }

    /** 未保存时返回 "" */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a getString
        // right after already sees the new value.
        preferences.edit().putString(key, value).apply();
    }
}
