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
     * 获取登录用户access_token
     *
     * @return access_token
     */
    String getAccessToken();

    /**
     * 获取登录用户sn
     *
     * @return sn
     */
    String getSn();

    String getAlias();

    String getNotificationInformation();

    String getTags();
}
