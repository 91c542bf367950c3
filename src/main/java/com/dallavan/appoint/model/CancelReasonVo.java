/*
 * One cancellation reason text plus whether the user has ticked it.
 */
package com.dallavan.appoint.model;

/**
 * 取消预约原因
 */
public class CancelReasonVo {
    public String reason;
    public boolean isSelect;
}
