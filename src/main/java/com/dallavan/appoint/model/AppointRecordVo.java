/*
 * Holds one appointment record as public fields and turns some of them into display text for the
 * list rows in the fragments. Times are reformatted from full timestamps to hour and minute, the
 * card number is hidden for some values, and the numeric orderStatus and payStatus codes map to
 * labels, with orderStatus also choosing a text colour. As a Parcelable it is passed whole to the
 * pay, detail and cancel screens; the Parcel constructor and writeToParcel must keep the same
 * field order and the same int or string call for each field.
 */
package com.dallavan.appoint.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;

import com.dallavan.appoint.R;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.SpanUtil;

public class AppointRecordVo implements Parcelable {
    public String departmentName;
    public String outOrderNumber;
    public String patientCode;
    public String patientName;
    public int appointmentType;
    public String doctorLevel;
    public int payMode;
    public String departmentCode;
    public String hisOrderNumber;
    /**
     * Status code from 1 to 6, each with a label in getOrderStatusStr; other values get no label
     * and no coloured text.
     */
    public int orderStatus;
    public String currentDate;
    public String doctorName;
    public String agtOrderNumber;
    public String commitTime;
    public String regFee;
    public String doctorCode;
    public String scheduleDate;
    public String invoiceNumber;
    public String beginTime;
    public String endTime;
    /**
     * A value of 1 means unpaid in getPayStatusStr and shows the pay button in list rows; any
     * other value counts as paid.
     */
    public int payStatus;
    public String patientMedicalCardNumber;
    public String patientMedicalCardType;

    protected AppointRecordVo(Parcel in) {
        departmentName = in.readString();
        outOrderNumber = in.readString();
        patientCode = in.readString();
        patientName = in.readString();
        appointmentType = in.readInt();
        doctorLevel = in.readString();
        payMode = in.readInt();
        departmentCode = in.readString();
        hisOrderNumber = in.readString();
        orderStatus = in.readInt();
        currentDate = in.readString();
        doctorName = in.readString();
        agtOrderNumber = in.readString();
        commitTime = in.readString();
        regFee = in.readString();
        doctorCode = in.readString();
        scheduleDate = in.readString();
        invoiceNumber = in.readString();
        beginTime = in.readString();
        endTime = in.readString();
        payStatus = in.readInt();
        patientMedicalCardNumber = in.readString();
        patientMedicalCardType = in.readString();
    }

    public static final Creator<AppointRecordVo> CREATOR = new Creator<AppointRecordVo>() {
        @Override
        public AppointRecordVo createFromParcel(Parcel in) {
            return new AppointRecordVo(in);
        }

        @Override
        public AppointRecordVo[] newArray(int size) {
            return new AppointRecordVo[size];
        }
    };

    /**
     * Card numbers starting with "APP" are hidden. "12345" gives the name plus "(12345)", while
     * "APP1" gives the name alone. A null card number gives the name alone.
     */
    public String getNameCardStr() {
        // String concatenation turns a null patientName into the text null rather than throwing.
        return patientName + (patientMedicalCardNumber == null || patientMedicalCardNumber.startsWith("APP") ? "" : "(" + patientMedicalCardNumber + ")");
    }

    public String getBeginTime() {
        // DateUtil reparses a full yyyy-MM-dd HH:mm:ss timestamp and keeps only hour and minute,
        // so a begin time at 08:30:00 gives 08:30.
        return DateUtil.format(beginTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    public String getEndTime() {
        return DateUtil.format(endTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    public String getDiagnoseTime() {
        // Two spaces separate the date from the range, so the result is scheduleDate followed by
        // text such as 08:30-09:00.
        return scheduleDate + "  " + getBeginTime() + "-" + getEndTime();
    }

    /**
     * Only payStatus 1 yields the unpaid string; 0 or any other value yields the paid string.
     */
    public String getPayStatusStr(Context c) {
        if (payStatus == 1)
            return c.getResources().getString(R.string.base_un_pay);
        else
            return c.getResources().getString(R.string.base_payed);
    }

    /**
     * Unknown codes fall out of the switch and return null.
     */
    public String getOrderStatusStr() {
        switch (orderStatus) {
            case 1:
                return "已预约";
            case 2:
                return "取消";
            case 3:
                return "爽约";
            case 4:
                return "已挂号";
            case 5:
                return "已排队";
            case 6:
                return "已就诊";
        }
        return null;
    }

    /**
     * Code 1 is coloured deep_orange and codes 2 to 6 text_tips; for any other code the switch
     * returns null before status.length() runs, so the null label is never dereferenced.
     */
    public SpannableStringBuilder getOrderStatus(Context c) {
        String status = getOrderStatusStr();
        switch (orderStatus) {
            case 1:
                return SpanUtil.colorSpan(status, 0, status.length(), ContextCompat.getColor(c, R.color.deep_orange));
            case 2:
                return SpanUtil.colorSpan(status, 0, status.length(), ContextCompat.getColor(c, R.color.text_tips));
            case 3:
                return SpanUtil.colorSpan(status, 0, status.length(), ContextCompat.getColor(c, R.color.text_tips));
            case 4:
                return SpanUtil.colorSpan(status, 0, status.length(), ContextCompat.getColor(c, R.color.text_tips));
            case 5:
                return SpanUtil.colorSpan(status, 0, status.length(), ContextCompat.getColor(c, R.color.text_tips));
            case 6:
                return SpanUtil.colorSpan(status, 0, status.length(), ContextCompat.getColor(c, R.color.text_tips));
        }
        return null;
    }

    /**
     * JSON.parseArray in the list fragments needs this constructor to create records before
     * filling their public fields.
     */
    public AppointRecordVo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order mirrors the Parcel constructor field by field, with writeInt for
        // appointmentType, payMode, orderStatus and payStatus and writeString for the rest.
        dest.writeString(departmentName);
        dest.writeString(outOrderNumber);
        dest.writeString(patientCode);
        dest.writeString(patientName);
        dest.writeInt(appointmentType);
        dest.writeString(doctorLevel);
        dest.writeInt(payMode);
        dest.writeString(departmentCode);
        dest.writeString(hisOrderNumber);
        dest.writeInt(orderStatus);
        dest.writeString(currentDate);
        dest.writeString(doctorName);
        dest.writeString(agtOrderNumber);
        dest.writeString(commitTime);
        dest.writeString(regFee);
        dest.writeString(doctorCode);
        dest.writeString(scheduleDate);
        dest.writeString(invoiceNumber);
        dest.writeString(beginTime);
        dest.writeString(endTime);
        dest.writeInt(payStatus);
        dest.writeString(patientMedicalCardNumber);
        dest.writeString(patientMedicalCardType);
    }
}
