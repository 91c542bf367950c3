package com.dallavan.inventory.model;

import java.util.List;

/**
 * 历史住院费用（按日分页）
 */
public class HistoryDetailVo {
    public String departmentName;//住院科室
    public double totalFee;//住院总费用
    public String inDate;//入院时间
    public List<HistoryGroupVo> dailyList;//费用日期
}
