/*
 * Wraps one page of payment records as a list of RecordDetailVo.
 */
package com.dallavan.prepay.model;

import java.util.List;

/**
 * 住院预缴金缴费记录（分页结果）
 */
public class RecordVo {
    public List<RecordDetailVo> paymentRecord;//缴费明细
}
