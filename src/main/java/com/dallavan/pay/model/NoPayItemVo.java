/*
 * Groups charge lines, as NoPayItemChildVo, under one category name and a subtotal string.
 */
package com.dallavan.pay.model;

import java.util.List;

/**
 * 费用分类（西药费、检查费...）
 */
public class NoPayItemVo {
    public String mergingName;
    public String mergingSubtota;
    public List<NoPayItemChildVo> detailsItems;
    // 是否展开（本地）
    public boolean isExpanded;
}
