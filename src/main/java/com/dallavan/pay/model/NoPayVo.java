/*
 * Ties one card number to that card's list of unpaid bills.
 */
package com.dallavan.pay.model;

import java.util.List;

/**
 * 一张就诊卡的待缴费记录
 */
public class NoPayVo {
    public String patientMedicalCardNumber;
    public List<NoPayTotalVo> costItems;
}
