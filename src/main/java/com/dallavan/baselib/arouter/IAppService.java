package com.dallavan.baselib.arouter;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface IAppService extends IProvider {

    /**
     * 是否登录
     *
     * @return 是否登录
     */
    boolean isLoggedIn();

    /**
     * 获取应用包名(FileProvider 的 authority 前缀)
     *
     * @return applicationId
     */
    String getApplicationId();

    /**
     * 获取服务器根地址
     *
     * @return server root
     */
    String getServerUrl();

    String getPhotoUrl();

    String getH5Url();

    String getBaseUrl();

    String getWxAppId();
}
