/*
 * Supplies app-wide settings through ARouter's IAppService lookup. These are fixed identifiers and
 * URLs, a server root that can be changed at runtime, and a login check that always answers false.
 * The H5 and base URLs both come from getServerUrl, so changing the server root moves every web
 * page built from them.
 */
package com.dallavan.lysy.pub.arouter;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.arouter.IAppService;

@Route(path = "/app/AppService")
public class AppService implements IAppService {
    @Override
    public void init(Context context) {

    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public String getApplicationId() {
        return "com.dallavan.lysy.pub";
    }

    /**
     * The server root. The JVM system property hospital.server points it elsewhere (e.g. a server on this machine).
     */
    @Override
    public String getServerUrl() {
        return System.getProperty("hospital.server", "http://203.0.113.10:8080");
    }

    @Override
    public String getPhotoUrl() {
        return "http://photo.hospital.example:53505/doctorphoto/";
    }

    @Override
    public String getH5Url() {
        // Appends the hash-route prefix, so callers add page paths such as about/news directly
        // after it.
        return getServerUrl() + "/#/";
    }

    @Override
    public String getBaseUrl() {
        return getH5Url();
    }

    @Override
    public String getWxAppId() {
        return "WX_APP_ID_PLACEHOLDER";
    }
}
