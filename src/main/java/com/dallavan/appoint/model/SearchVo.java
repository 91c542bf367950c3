/*
 * One search hit. A non-empty doctorCode makes it a doctor entry, and that choice picks both the
 * type label and which name getStr returns. A null name comes back as an empty string.
 */
package com.dallavan.appoint.model;

import android.text.TextUtils;

/**
 * 搜索结果：科室或医生（医生带 doctorCode）
 */
public class SearchVo {
    public String departmentCode;
    public String departmentName;
    public String doctorCode;
    public String doctorName;

    public boolean isDoc() {
        return !TextUtils.isEmpty(doctorCode);
    }

    public String getTypeStr() {
        return isDoc() ? "医生" : "科室";
    }

    public String getStr() {
        String str = isDoc() ? doctorName : departmentName;
        return str == null ? "" : str;
    }
}
