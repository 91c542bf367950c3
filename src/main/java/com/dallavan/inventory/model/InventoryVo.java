package com.dallavan.inventory.model;

import java.util.List;

/**
 * 住院一日清单
 */
public class InventoryVo {
    public String inDate;//入院时间
    public String patientName;//患者姓名
    public String departmentName;//住院科室
    public String inHospitalRecordCode;//住院号
    public double totalFee;//住院总费用
    public double balance;//余额（含担保额度）
    public double credit;//担保额度
    public double totalCost;//当日费用
    public List<CostVo> mainCostList;//当日费用分类
}
