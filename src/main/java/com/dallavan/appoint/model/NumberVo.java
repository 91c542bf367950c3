/*
 * Describes one bookable number slot with counts, status codes, a fee and begin and end times, and
 * formats those times as hour-and-minute text for display. As a Parcelable, its writeToParcel and
 * Parcel constructor share an order that differs from the field declarations, with regFee written
 * before numberStatus; the two must keep matching each other, or every later value is read into
 * the wrong field.
 */
package com.dallavan.appoint.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.util.DateUtil;

public class NumberVo implements Parcelable {
    public int totalNumber;
    public int recordStatus;
    public String serialNumber;
    public int leftNumber;
    public int numberStatus;
    public int timeFlag;
    public double regFee;
    public String beginTime;
    public String endTime;

    /**
     * Joins the two formatted times with a dash, for example 08:30-09:00; getBeginTime and
     * getEndTime give the two halves separately.
     */
    public String getTime() {
        return DateUtil.format(beginTime, "yyyy-MM-dd HH:mm:ss", "HH:mm") + "-" + DateUtil.format(endTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    public String getBeginTime() {
        return DateUtil.format(beginTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    public String getEndTime() {
        return DateUtil.format(endTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalNumber);
        dest.writeInt(this.recordStatus);
        dest.writeString(this.serialNumber);
        dest.writeInt(this.leftNumber);
        // regFee is a double here, written with writeDouble and read back with readDouble at the
        // same position.
        dest.writeDouble(this.regFee);
        dest.writeInt(this.numberStatus);
        dest.writeString(this.beginTime);
        dest.writeString(this.endTime);
        dest.writeInt(this.timeFlag);
    }

    public NumberVo() {
    }

    protected NumberVo(Parcel in) {
        this.totalNumber = in.readInt();
        this.recordStatus = in.readInt();
        this.serialNumber = in.readString();
        this.leftNumber = in.readInt();
        this.regFee = in.readDouble();
        this.numberStatus = in.readInt();
        this.beginTime = in.readString();
        this.endTime = in.readString();
        // timeFlag is read last because writeToParcel writes it last.
        this.timeFlag = in.readInt();
    }

    public static final Creator<NumberVo> CREATOR = new Creator<NumberVo>() {
        @Override
        public NumberVo createFromParcel(Parcel source) {
            return new NumberVo(source);
        }

        @Override
        public NumberVo[] newArray(int size) {
            return new NumberVo[size];
        }
    };
}
