/*
 * Describes one schedule entry for a department, with its date, time flag, fee, address, a stop
 * flag and a count of schedules, and travels between components as a Parcelable. isStop and
 * isHasNum turn the raw int fields into booleans, and writeToParcel and the Parcel constructor use
 * one shared field order.
 */
package com.dallavan.appoint.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SchedulesVo implements Parcelable {
    public String departmentName;
    public int isStop;
    public double regFee;
    public String departmentCode;
    public String scheduleDate;
    public int timeFlag;
    public String visitAddress;
    public int scheduleCount;

    /**
     * The method shares its name with the int field; only the value 1 counts as stopped.
     */
    public boolean isStop() {
        return isStop == 1;
    }

    /**
     * Any count above zero counts as having numbers; zero or a negative count does not.
     */
    public boolean isHasNum() {
        return scheduleCount > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.departmentName);
        dest.writeInt(this.isStop);
        dest.writeDouble(this.regFee);
        dest.writeString(this.departmentCode);
        dest.writeString(this.scheduleDate);
        dest.writeInt(this.timeFlag);
        dest.writeString(this.visitAddress);
        dest.writeInt(this.scheduleCount);
    }

    public SchedulesVo() {
    }

    /**
     * Reads in the order writeToParcel writes, so any field change must be made in both methods.
     */
    protected SchedulesVo(Parcel in) {
        this.departmentName = in.readString();
        this.isStop = in.readInt();
        this.regFee = in.readDouble();
        this.departmentCode = in.readString();
        this.scheduleDate = in.readString();
        this.timeFlag = in.readInt();
        this.visitAddress = in.readString();
        this.scheduleCount = in.readInt();
    }

    public static final Creator<SchedulesVo> CREATOR = new Creator<SchedulesVo>() {
        @Override
        public SchedulesVo createFromParcel(Parcel source) {
            return new SchedulesVo(source);
        }

        @Override
        public SchedulesVo[] newArray(int size) {
            return new SchedulesVo[size];
        }
    };
}
