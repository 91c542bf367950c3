/*
 * Doctor record from the server, passed between screens as a Parcelable. isHasNum and getStatusStr
 * derive the booking state from sourceState, and serialize=false keeps both out of JSON output.
 */
package com.dallavan.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 医生
 */
public class DocVo implements Parcelable {
    public String doctorCode;
    public String doctorName;
    public String doctorLevel;
    /**
     * 0 表示未知，由医生主页补上
     */
    public int doctorType;
    public String visitAddress;
    public String doctorGoodAt;
    /**
     * 号源状态："1" 有号可约，"2" 约满或不可约
     */
    public String sourceState;
    public double regFee;

    public DocVo() {
    }

    @JSONField(serialize = false)
    public boolean isHasNum() {
        // Only "1" counts as bookable; "2", null or any other value gives false, so getStatusStr
        // shows the fully-booked label.
        return "1".equals(sourceState);
    }

    @JSONField(serialize = false)
    public String getStatusStr() {
        return isHasNum() ? "预约" : "约满";
    }

    /**
     * Field order here must match writeToParcel exactly: eight values, with doctorType read as an
     * int after three strings, and regFee as the final double.
     */
    protected DocVo(Parcel in) {
        doctorCode = in.readString();
        doctorName = in.readString();
        doctorLevel = in.readString();
        doctorType = in.readInt();
        visitAddress = in.readString();
        doctorGoodAt = in.readString();
        sourceState = in.readString();
        regFee = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(doctorCode);
        dest.writeString(doctorName);
        dest.writeString(doctorLevel);
        dest.writeInt(doctorType);
        dest.writeString(visitAddress);
        dest.writeString(doctorGoodAt);
        dest.writeString(sourceState);
        dest.writeDouble(regFee);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DocVo> CREATOR = new Creator<DocVo>() {
        @Override
        public DocVo createFromParcel(Parcel source) {
            return new DocVo(source);
        }

        @Override
        public DocVo[] newArray(int size) {
            return new DocVo[size];
        }
    };
}
