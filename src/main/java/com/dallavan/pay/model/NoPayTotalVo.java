/*
 * Represents one unpaid bill: header strings for its number, department, doctor, date and total,
 * then its fee categories as NoPayItemVo.
 */
package com.dallavan.pay.model;

import java.util.List;

/**
 * 一笔待缴费（一次就诊的处方/检查单）
 */
public class NoPayTotalVo {
    public String identificationNumber;
    public String departmentName;
    public String doctorName;
    public String costdate;
    public String totalCost;
    public List<NoPayItemVo> mergingItems;
    // 是否选中（本地）
    public boolean isSelected;
}
