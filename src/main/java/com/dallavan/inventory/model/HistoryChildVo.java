/*
 * Holds one item's name, quantity, unit and fee. getNumber strips trailing zeros from the quantity
 * and appends the unit, so 2.0 with 盒 gives 2盒 and 1.50 gives 1.5. toPlainString keeps 100 from
 * printing as 1E+2, and a null unit adds nothing.
 */
package com.dallavan.inventory.model;

import java.math.BigDecimal;

/**
 * 历史住院某一天的费用明细
 */
public class HistoryChildVo {
    public String itemName;//项目名称
    public double itemQuantity;//数量
    public String itemUnit;//单位
    public double itemTotalFee;//金额

    /**
     * 数量加单位，如 "2盒"
     */
    public String getNumber() {
        return BigDecimal.valueOf(itemQuantity).stripTrailingZeros().toPlainString() + (itemUnit != null ? itemUnit : "");
    }
}
