/*
 * Builds the fixed list of payment choices: two entries, Alipay first and WeChat second, each with
 * a type code, a label and tip text from string resources, and an icon drawable.
 */
package com.dallavan.basepay.model;

import android.content.Context;

import com.dallavan.basepay.R;

import java.util.ArrayList;
import java.util.List;

public class PayTypeVo {

    public int payType;
    public String payTypeItem;
    public String payTypeTips;
    public int payIcon;
    public boolean isSelected;

    /**
     * Returns a new list on each call, so callers may change isSelected freely; every entry starts
     * with isSelected false, and the context is used only to look up strings.
     */
    public static List<PayTypeVo> getPayTypeList(Context context){
        List<PayTypeVo> payTypeList = new ArrayList<>();
        PayTypeVo aliPay = new PayTypeVo();
        aliPay.payType = 2;
        aliPay.payTypeItem = context.getResources().getString(R.string.base_alipay);
        aliPay.payTypeTips = context.getResources().getString(R.string.base_recommend_alipay_use);
        aliPay.payIcon = R.drawable.basepay_alipay;
        payTypeList.add(aliPay);
        PayTypeVo wechat = new PayTypeVo();
        wechat.payType = 3;
        wechat.payTypeItem = context.getResources().getString(R.string.base_wechat_pay);
        wechat.payTypeTips = context.getResources().getString(R.string.base_recommend_wechat_use);
        wechat.payIcon = R.drawable.basepay_wechat;
        payTypeList.add(wechat);
        return payTypeList;
    }

}
