/*
 * Models one lab report: six header strings and a list of test lines. It implements Parcelable so
 * that InspectDetailActivity can receive it as the "inspectVo" extra. writeToParcel writes the six
 * strings and then the list. The Parcel constructor reads them back in that order and rebuilds the
 * list through InspectContentVo.CREATOR.
 */
package com.dallavan.report.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 检验报告
 */
public class InspectVo implements Parcelable {
    public String inspectName;//检验名称
    public String departmentName;//科室名称
    public String doctorName;//送检医生
    public String inspectTime;//送检时间 yyyy-MM-dd HH:mm:ss
    public String reporter;//报告医生
    public String reportTime;//报告时间
    /**
     * Only objects built with new start with an empty list. An unparcelled copy holds whatever
     * createTypedArrayList returns, which is null if a null list was written.
     */
    public List<InspectContentVo> inspectionItems = new ArrayList<>();//检验项目

    /**
     * 列表显示的日期：送检时间的日期部分
     */
    public String getInspectDate() {
        // Parses inspectTime with the full date-time pattern and reformats it with the date-only
        // pattern, so the time of day is dropped.
        return DateUtil.format(inspectTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
    }

    public InspectVo() {
    }

    protected InspectVo(Parcel in) {
        inspectName = in.readString();
        departmentName = in.readString();
        doctorName = in.readString();
        inspectTime = in.readString();
        reporter = in.readString();
        reportTime = in.readString();
        inspectionItems = in.createTypedArrayList(InspectContentVo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(inspectName);
        dest.writeString(departmentName);
        dest.writeString(doctorName);
        dest.writeString(inspectTime);
        dest.writeString(reporter);
        dest.writeString(reportTime);
        dest.writeTypedList(inspectionItems);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InspectVo> CREATOR = new Creator<InspectVo>() {
        @Override
        public InspectVo createFromParcel(Parcel in) {
            return new InspectVo(in);
        }

        @Override
        public InspectVo[] newArray(int size) {
            return new InspectVo[size];
        }
    };
}
