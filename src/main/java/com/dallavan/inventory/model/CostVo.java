/*
 * isExpanded is written by CostAdapter each time this group's row is tapped.
 */
package com.dallavan.inventory.model;

import java.util.List;

/**
 * 一日清单的费用分类
 */
public class CostVo {
    public String costName;//分类名称
    public double costTotal;//分类小计
    public boolean isExpanded;
    public List<CostDetailVo> costList;//费用明细
}
