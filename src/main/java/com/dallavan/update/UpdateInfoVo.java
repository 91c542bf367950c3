/*
 * Carries the latest version, download url and description from the version check. isForceUpdate
 * is true only when forceUpdate is 1; 0, 2 or any other value means the update is optional.
 */
package com.dallavan.update;

/**
 * 版本检查接口(version)返回的最新版本信息
 */
public class UpdateInfoVo {
    public String appversion;
    public String appurl;
    public String des;
    /** 1: 强制更新 */
    public int forceUpdate;

    public boolean isForceUpdate() {
        return forceUpdate == 1;
    }
}
