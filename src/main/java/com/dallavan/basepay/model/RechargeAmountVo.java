/*
 * Holds one preset recharge amount and its selected flag. getAmountList returns a new list of five
 * presets with none selected. getAmount appends 元, so 100 gives 100元.
 */
package com.dallavan.basepay.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值金额预设
 */
public class RechargeAmountVo {
    public int amount;
    public boolean isSelected;

    public RechargeAmountVo(int amount) {
        this.amount = amount;
    }

    public CharSequence getAmount() {
        return amount + "元";
    }

    public static List<RechargeAmountVo> getAmountList() {
        List<RechargeAmountVo> list = new ArrayList<>();
        for (int amount : new int[]{100, 500, 1000, 2000, 5000}) {
            list.add(new RechargeAmountVo(amount));
        }
        return list;
    }
}
