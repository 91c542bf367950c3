package com.dallavan.inventory.model;

/**
 * 历史住院记录
 */
public class HistoryRecordVo {
    public String inHospitalRecordCode;//住院号
    public String inHospitalRecordNumber;//住院登记号
    public String departmentName;//住院科室
    public String inDate;//入院时间
    public String outDate;//出院时间
}
