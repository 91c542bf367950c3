/*
 * Holds one cost line of a paid invoice and passes it between Android components as a Parcelable.
 * The Parcel constructor reads fields in the same order writeToParcel writes them, because parcel
 * data carries no field names, and PayedVo rebuilds its nested list of these items through
 * CREATOR.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PayedItemVo implements Parcelable {

    public String costName;
    public String costCode;
    public int executionStatus;
    public String remark;
    public String execute;
    public boolean isLast;

    public PayedItemVo() {
    }

    protected PayedItemVo(Parcel in) {
        costName = in.readString();
        costCode = in.readString();
        executionStatus = in.readInt();
        remark = in.readString();
        execute = in.readString();
        // The boolean is stored as a single byte, 1 for true and 0 for false, so any non-zero byte
        // reads back as true.
        isLast = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(costName);
        dest.writeString(costCode);
        dest.writeInt(executionStatus);
        dest.writeString(remark);
        dest.writeString(execute);
        dest.writeByte((byte) (isLast ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * PayedVo passes this creator to createTypedArrayList to rebuild its cost list.
     */
    public static final Creator<PayedItemVo> CREATOR = new Creator<PayedItemVo>() {
        @Override
        public PayedItemVo createFromParcel(Parcel in) {
            return new PayedItemVo(in);
        }

        @Override
        public PayedItemVo[] newArray(int size) {
            return new PayedItemVo[size];
        }
    };

    public void setLast(boolean last) {
        isLast = last;
    }

    public int getExecutionStatus() {
        return executionStatus;
    }

    public void setExecutionStatus(int executionStatus) {
        this.executionStatus = executionStatus;
    }
}
