/*
 * Holds one charge line inside a fee category, with every value kept as a string.
 */
package com.dallavan.pay.model;

/**
 * 费用明细
 */
public class NoPayItemChildVo {
    public String costName;
    public String itemNumber;
    public String unit;
    public String amount;
}
