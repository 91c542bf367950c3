/*
 * Holds one hospital stay's prepayment summary, covering balance, total fee, warning status,
 * record codes, in and out times, prepaid amount and department, so it can pass between Android
 * components as a Parcelable. writeToParcel writes the ten fields in a fixed order. The Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so the two lists must
 * change together.
 */
package com.dallavan.prepay.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 住院列表item实体类
 */
public class PrepayVo implements Parcelable {
    public double balance;//预缴金余额
    public double totalFee;//总费用
    public int status;//费用预警状态
    public String inHospitalRecordCode;//住院号
    public String inDate;//住院时间
    public String outDate;//出院时间
    public double prepaidGold;//预缴金
    public String otherDescription;//出院状态描述
    public String inHospitalRecordNumber;//住院登记号
    public String departmentName;//住院科室

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or moving a
     * field on only one side shifts every later value, for example reading a double where a string
     * was written.
     */
    protected PrepayVo(Parcel in) {
        balance = in.readDouble();
        totalFee = in.readDouble();
        status = in.readInt();
        inHospitalRecordCode = in.readString();
        inDate = in.readString();
        outDate = in.readString();
        prepaidGold = in.readDouble();
        otherDescription = in.readString();
        inHospitalRecordNumber = in.readString();
        departmentName = in.readString();
    }
    /**
     * Numbers start at zero and strings at null until the fields are assigned directly.
     */
    public PrepayVo() {

    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(balance);
        dest.writeDouble(totalFee);
        dest.writeInt(status);
        dest.writeString(inHospitalRecordCode);
        dest.writeString(inDate);
        dest.writeString(outDate);
        dest.writeDouble(prepaidGold);
        dest.writeString(otherDescription);
        dest.writeString(inHospitalRecordNumber);
        dest.writeString(departmentName);
    }

    /**
     * Android finds this field by its name when rebuilding instances from a Parcel. newArray only
     * allocates an array of null slots.
     */
    public static final Creator<PrepayVo> CREATOR = new Creator<PrepayVo>() {
        @Override
        public PrepayVo createFromParcel(Parcel in) {
            return new PrepayVo(in);
        }

        @Override
        public PrepayVo[] newArray(int size) {
            return new PrepayVo[size];
        }
    };
}
