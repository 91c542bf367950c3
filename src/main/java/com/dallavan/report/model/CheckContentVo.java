/*
 * Holds one named section of a check report, a title and its text. It parcels the two strings,
 * name then content, so that CheckVo can carry a typed list of them.
 */
package com.dallavan.report.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 检查报告的一项内容（如“检查所见”“诊断意见”）
 */
public class CheckContentVo implements Parcelable {
    public String itemName;//项目名称
    public String itemContent;//项目内容

    public CheckContentVo() {
    }

    /**
     * Reads in the same order writeToParcel writes. Swapping either side exchanges name and
     * content without any error.
     */
    protected CheckContentVo(Parcel in) {
        itemName = in.readString();
        itemContent = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemName);
        dest.writeString(itemContent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CheckContentVo> CREATOR = new Creator<CheckContentVo>() {
        @Override
        public CheckContentVo createFromParcel(Parcel in) {
            return new CheckContentVo(in);
        }

        @Override
        public CheckContentVo[] newArray(int size) {
            return new CheckContentVo[size];
        }
    };
}
