/*
 * Wraps either a paid invoice or one of its cost items as one list row; each constructor sets only
 * one of parentVo or childVo, and isParent records which one.
 */
package com.dallavan.pay.model;

public class PayedAdapterVo {

    public PayedVo parentVo;
    public PayedItemVo childVo;
    public boolean isParent;

    public PayedAdapterVo(PayedVo parentVo, boolean isParent) {
        this.parentVo = parentVo;
        this.isParent = isParent;
    }

    public PayedAdapterVo(PayedItemVo childVo, boolean isParent) {
        this.childVo = childVo;
        this.isParent = isParent;
    }
}
