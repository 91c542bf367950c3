/*
 * Medical card reserved at the hospital. getCardName returns the insurance-card label for type "5"
 * and the visit-card label for anything else, null included.
 */
package com.dallavan.baselib.model;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 医院预留的医疗卡（认证时绑定）
 */
public class CardVo {
    /**
     * "5" 医保卡
     */
    public String patientMedicalCardType;
    public String patientNature;
    public String patientMedicalCardNumber;
    public boolean isSelected;

    @JSONField(serialize = false)
    public String getCardName() {
        return "5".equals(patientMedicalCardType) ? "医保卡" : "就诊卡";
    }
}
