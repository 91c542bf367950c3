/*
 * Department code and name, passed between screens as a Parcelable.
 */
package com.dallavan.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 科室
 */
public class DeptVo implements Parcelable {
    public String departmentCode;
    public String departmentName;

    public DeptVo() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. Changing one order without the
     * other would swap the code and the name.
     */
    protected DeptVo(Parcel in) {
        departmentCode = in.readString();
        departmentName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(departmentCode);
        dest.writeString(departmentName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeptVo> CREATOR = new Creator<DeptVo>() {
        @Override
        public DeptVo createFromParcel(Parcel source) {
            return new DeptVo(source);
        }

        @Override
        public DeptVo[] newArray(int size) {
            return new DeptVo[size];
        }
    };
}
