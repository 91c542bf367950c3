/*
 * Eager singleton returning a fixed hospital code. The private constructor stops other code from
 * creating instances.
 */
package com.dallavan.baselib;

/**
 * 应用配置：医院编码
 */
public class AppConfig {
    private static final String HOSPITAL_CODE = "1001";
    private static final AppConfig INSTANCE = new AppConfig();

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public String getHospitalCode() {
        return HOSPITAL_CODE;
    }
}
