/*
 * Models one check report: six header strings and a list of report sections. It implements
 * Parcelable so that CheckDetailActivity can receive it as the "checkVo" extra. writeToParcel
 * writes the six strings and then the list. The Parcel constructor reads them back in that order
 * and rebuilds the list through CheckContentVo.CREATOR.
 */
package com.dallavan.report.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 检查报告
 */
public class CheckVo implements Parcelable {
    public String checkName;//检查名称
    public String departmentName;//科室名称
    public String doctorName;//送检医生
    public String checkTime;//送检时间 yyyy-MM-dd HH:mm:ss
    public String reporter;//报告医生
    public String reportTime;//报告时间
    /**
     * Only objects built with new start with an empty list. An unparcelled copy holds whatever
     * createTypedArrayList returns, which is null if a null list was written.
     */
    public List<CheckContentVo> reportContents = new ArrayList<>();//报告内容

    /**
     * 列表显示的日期：送检时间的日期部分
     */
    public String getCheckDate() {
        // Parses checkTime with the full date-time pattern and reformats it with the date-only
        // pattern, so the time of day is dropped.
        return DateUtil.format(checkTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
    }

    public CheckVo() {
    }

    protected CheckVo(Parcel in) {
        checkName = in.readString();
        departmentName = in.readString();
        doctorName = in.readString();
        checkTime = in.readString();
        reporter = in.readString();
        reportTime = in.readString();
        reportContents = in.createTypedArrayList(CheckContentVo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(checkName);
        dest.writeString(departmentName);
        dest.writeString(doctorName);
        dest.writeString(checkTime);
        dest.writeString(reporter);
        dest.writeString(reportTime);
        dest.writeTypedList(reportContents);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CheckVo> CREATOR = new Creator<CheckVo>() {
        @Override
        public CheckVo createFromParcel(Parcel in) {
            return new CheckVo(in);
        }

        @Override
        public CheckVo[] newArray(int size) {
            return new CheckVo[size];
        }
    };
}
