/*
 * Event carrying the visit patient that was just picked, so listeners can switch to it.
 */
package com.dallavan.baselib.event;

import com.dallavan.baselib.model.FamilyVo;

/**
 * 选择了就诊人
 */
public class ChangeFamilyEvent {
    public FamilyVo family;

    public ChangeFamilyEvent(FamilyVo family) {
        this.family = family;
    }
}
