/*
 * Stores session data in one private SharedPreferences file, with the user kept as fastjson JSON.
 * The parsed user is cached in a static field. getLoginUser, setLoginUser and clear are
 * synchronized so the cache and the stored JSON change together. Writes use apply(), so they reach
 * disk later but are seen at once by reads through the same preferences object.
 */
package com.dallavan.baselib;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.model.LoginUserVo;

import java.io.File;

/**
 * 登录用户信息，保存在 SharedPreferences 中
 */
public class UserSession {
    private static final String PREFS = "user_session";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_USER = "user";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_SN = "sn";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_REMIND_MSG = "remind_msg";

    /**
     * 内存中的登录用户：调用方修改 getLoginUser() 的字段后再 setLoginUser 保存
     */
    private static LoginUserVo user;

    /**
     * Looked up on every call. Android returns the same SharedPreferences object for a given name,
     * so all methods share one set of edits.
     */
    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static boolean isLogin() {
        return prefs().getBoolean(KEY_LOGIN, false);
    }

    public static void setLogin(boolean login) {
        prefs().edit().putBoolean(KEY_LOGIN, login).apply();
    }

    /**
     * 未登录时为 null
     */
    public static synchronized LoginUserVo getLoginUser() {
        // The login flag is checked first. While logged out, any stored user JSON is ignored and
        // the cache stays untouched.
        if (!isLogin()) {
            return null;
        }
        if (user == null) {
            String json = prefs().getString(KEY_USER, null);
            // The cache is filled at most once. After that the same object is returned until
            // setLoginUser or clear replaces it. A missing or empty string leaves user null, so
            // the next call reads prefs again.
            user = TextUtils.isEmpty(json) ? null : JSON.parseObject(json, LoginUserVo.class);
        }
        return user;
    }

    public static synchronized void setLoginUser(LoginUserVo loginUser) {
        user = loginUser;
        // Saving null removes the user key, because putString with a null value acts like remove.
        prefs().edit().putString(KEY_USER, loginUser == null ? null : JSON.toJSONString(loginUser)).apply();
    }

    /**
     * 登录用户本人作为就诊人（relation "0"）
     */
    public static FamilyVo getLoginFamilyVo() {
        LoginUserVo loginUser = getLoginUser();
        if (loginUser == null) {
            return null;
        }
        FamilyVo vo = new FamilyVo();
        vo.uid = loginUser.id;
        // Code "0" matches the relation row that DictionaryUtils keeps for display only.
        vo.relation = "0";
        vo.realname = loginUser.realname;
        vo.mobile = loginUser.mobile;
        vo.idcard = loginUser.idcard;
        vo.cardtype = loginUser.cardtype;
        vo.sexcode = loginUser.sexcode;
        vo.birthdate = loginUser.birthdate;
        vo.certificationValidityPeriod = loginUser.certificationValidityPeriod;
        return vo;
    }

    public static void setToken(String token) {
        prefs().edit().putString(KEY_TOKEN, token).apply();
    }

    public static String getAccessToken() {
        return prefs().getString(KEY_TOKEN, "");
    }

    public static void setSn(String sn) {
        prefs().edit().putString(KEY_SN, sn).apply();
    }

    public static String getSn() {
        return prefs().getString(KEY_SN, "");
    }

    public static void setMobile(String mobile) {
        prefs().edit().putString(KEY_MOBILE, mobile).apply();
    }

    /**
     * 上次登录的手机号，退出登录后仍保留
     */
    public static String getMobile() {
        return prefs().getString(KEY_MOBILE, "");
    }

    public static boolean isRemindMsg() {
        return prefs().getBoolean(KEY_REMIND_MSG, true);
    }

    public static void setRemindMsg(boolean remind) {
        prefs().edit().putBoolean(KEY_REMIND_MSG, remind).apply();
    }

    /**
     * 文件保存目录，以 "/" 结尾
     */
    public static String getStorageDir() {
        Context context = BaseApplication.getInstance();
        // With a null type this is the root of the app's external files dir. When that is
        // unavailable, internal files are used instead.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 清除登录信息；保留手机号和消息提醒设置
     */
    public static synchronized void clear() {
        user = null;
        // The cache is reset inside the same lock as the edit, so no getLoginUser call sees the
        // old object once clear has run.
        prefs().edit()
                .remove(KEY_LOGIN)
                .remove(KEY_USER)
                .remove(KEY_TOKEN)
                .remove(KEY_SN)
                .apply();
    }
}
