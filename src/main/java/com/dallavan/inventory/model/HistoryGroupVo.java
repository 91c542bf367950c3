/*
 * One day's row: costDate labels it and isExpanded holds its open state.
 */
package com.dallavan.inventory.model;

import java.util.List;

/**
 * 历史住院某一天
 */
public class HistoryGroupVo {
    public String costDate;//费用日期
    public boolean isExpanded;
    public List<HistoryChildVo> costDetail;//当日明细，点击后查询
}
