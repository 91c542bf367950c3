/*
 * Public fields with no logic, filled in and read directly by their users.
 */
package com.dallavan.family.model;

/**
 * @desc : 登录用户的个人信息（auth/ainfo/detail）
 */
public class UserDetailVo {
    public int sexcode;
    public String cardtype;
    /**
     * 0 means unset.
     */
    public long birthdate;
    public String realname;
    public String idcard;
    public String mobile;
}
