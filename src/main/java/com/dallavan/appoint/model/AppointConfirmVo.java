/*
 * Carries the fields of an appointment confirmation as public strings and can travel between
 * Android components as a Parcelable. The Parcel constructor reads the thirteen fields in exactly
 * the order writeToParcel writes them, and CREATOR rebuilds instances from that data; adding,
 * removing or reordering a field in one method without the other shifts every later value into the
 * wrong field.
 */
package com.dallavan.appoint.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AppointConfirmVo implements Parcelable {
    public String hospitalCode;
    public String hospitalName;
    public String hisOrderNumber;
    public String source;
    public String workId;
    public String serialNumber;
    public String clinicLocation;
    public String clinicDescription;
    public String regFee;
    public String endPayTime;
    public String patientCode;
    public String scheduleDate;
    public String message;

    /**
     * The empty constructor leaves every field null, for code that fills the public fields itself.
     */
    public AppointConfirmVo() {
    }

    protected AppointConfirmVo(Parcel in) {
        hospitalCode = in.readString();
        hospitalName = in.readString();
        hisOrderNumber = in.readString();
        source = in.readString();
        workId = in.readString();
        serialNumber = in.readString();
        clinicLocation = in.readString();
        clinicDescription = in.readString();
        regFee = in.readString();
        endPayTime = in.readString();
        patientCode = in.readString();
        scheduleDate = in.readString();
        message = in.readString();
    }

    /**
     * CREATOR is the static field the Android Parcelable mechanism looks up to turn parcel data
     * back into single instances and arrays.
     */
    public static final Creator<AppointConfirmVo> CREATOR = new Creator<AppointConfirmVo>() {
        @Override
        public AppointConfirmVo createFromParcel(Parcel in) {
            return new AppointConfirmVo(in);
        }

        @Override
        public AppointConfirmVo[] newArray(int size) {
            return new AppointConfirmVo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hospitalCode);
        dest.writeString(hospitalName);
        dest.writeString(hisOrderNumber);
        dest.writeString(source);
        dest.writeString(workId);
        dest.writeString(serialNumber);
        dest.writeString(clinicLocation);
        dest.writeString(clinicDescription);
        dest.writeString(regFee);
        dest.writeString(endPayTime);
        dest.writeString(patientCode);
        dest.writeString(scheduleDate);
        dest.writeString(message);
    }
}
