/*
 * Hospital visit card with its balance, passed between screens as a Parcelable. It is shown
 * through two derived strings that stay out of JSON output.
 */
package com.dallavan.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.dallavan.baselib.util.PriceUtil;

/**
 * 就诊卡
 */
public class HisCardVo implements Parcelable {
    public String patientBusCardId;
    public String patientBusCardNumber;
    public String patientBusCardType;
    public String patientBusCardTypeDes;
    /**
     * 0 未办卡
     */
    public int patientIsHasBusCard;
    public String realname;
    /**
     * 卡余额
     */
    public double balance;

    public HisCardVo() {
    }

    /**
     * 卡类型名称 + 卡号
     */
    @JSONField(serialize = false)
    public String getCardInfo() {
        // Null parts become empty. For example, type "X" with no number gives "X" followed by four
        // spaces, never the word null.
        return nullToEmpty(patientBusCardTypeDes) + "    " + nullToEmpty(patientBusCardNumber);
    }

    @JSONField(serialize = false)
    public String getCardNumAndBalance() {
        // Appends four spaces, the yuan sign and the balance as PriceUtil.formatPrice renders it.
        return getCardInfo() + "    ¥" + PriceUtil.formatPrice(balance);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * Reads seven fields in the same order writeToParcel writes them; patientIsHasBusCard is the
     * only int, and balance is the last value, a double.
     */
    protected HisCardVo(Parcel in) {
        patientBusCardId = in.readString();
        patientBusCardNumber = in.readString();
        patientBusCardType = in.readString();
        patientBusCardTypeDes = in.readString();
        patientIsHasBusCard = in.readInt();
        realname = in.readString();
        balance = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(patientBusCardId);
        dest.writeString(patientBusCardNumber);
        dest.writeString(patientBusCardType);
        dest.writeString(patientBusCardTypeDes);
        dest.writeInt(patientIsHasBusCard);
        dest.writeString(realname);
        dest.writeDouble(balance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HisCardVo> CREATOR = new Creator<HisCardVo>() {
        @Override
        public HisCardVo createFromParcel(Parcel source) {
            return new HisCardVo(source);
        }

        @Override
        public HisCardVo[] newArray(int size) {
            return new HisCardVo[size];
        }
    };
}
