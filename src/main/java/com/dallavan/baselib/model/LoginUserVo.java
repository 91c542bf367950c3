/*
 * User returned by login and registration, with the session token and profile. isCertificated is
 * true only for "1"; expired "2", null and empty all read as not certified.
 */
package com.dallavan.baselib.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 登录用户（登录、注册接口返回）
 */
public class LoginUserVo {
    public int id;
    public String token;
    public String sn;
    public String mobile;
    public String realname;
    public String idcard;
    public String cardtype;
    public int sexcode;
    public long birthdate;
    public String header;
    /**
     * "1" 已认证，"2" 认证已过期，空为未认证
     */
    public String certificationValidityPeriod;

    @JSONField(serialize = false)
    public boolean isCertificated() {
        return "1".equals(certificationValidityPeriod);
    }
}
