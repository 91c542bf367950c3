/*
 * Holds one queue ticket as returned by the queue list request, in a form that can be parcelled
 * between screens. Three helpers build the display strings that the queue list rows use. The
 * Parcel constructor and writeToParcel must keep all thirteen fields in the same order.
 */
package com.dallavan.queue.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.util.DateUtil;
import com.dallavan.queue.R;

/**
 * 功能描述：排队信息实体类
 */
public class QueueVo implements Parcelable {
    public String departmentName;//科室名称
    public String departmentLocation;//科室位置
    public String doctorName;//医生名字
    public String serialNumber;//我的序号
    public String currentNumber;//当前序号
    public int frontNumber;//前面人数
    public double avgTime;//平均耗时
    public String expectTime;//预计耗时
    public int waitingNumber;//等待人数
    public String patientName;//就诊人姓名
    public String queuesUpdateTime;//更新时间
    public String patientMedicalCardNumber;//病历卡号
    public String patientMedicalCardType;//病历卡类型

    /**
     * Joins the name and card number as name(card). Java string concatenation writes "null" for
     * any missing part.
     */
    public String getNameCardStr() {
        return patientName + "(" + patientMedicalCardNumber + ")";
    }

    /**
     * Appends waitingNumber to a localized label; frontNumber is not used here.
     */
    public String getWaitNums(Context context) {
        return context.getResources().getString(R.string.queue_need_to_wait_num) + waitingNumber;
    }

    /**
     * Appends the update time to a localized label, reformatted from the full date-time pattern to
     * time of day only. For example, a value whose time part is 14:05:30 shows 14:05:30 after the
     * label.
     */
    public String getUpdateTime(Context context) {
        return context.getResources().getString(R.string.queue_update_at)
                + DateUtil.format(queuesUpdateTime, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
    }

    public QueueVo() {

    }

    /**
     * Mirrors writeToParcel exactly: the two ints and the double sit between the strings at the
     * same positions on both sides.
     */
    protected QueueVo(Parcel in) {
        departmentName = in.readString();
        departmentLocation = in.readString();
        doctorName = in.readString();
        serialNumber = in.readString();
        currentNumber = in.readString();
        frontNumber = in.readInt();
        avgTime = in.readDouble();
        expectTime = in.readString();
        waitingNumber = in.readInt();
        patientName = in.readString();
        queuesUpdateTime = in.readString();
        patientMedicalCardNumber = in.readString();
        patientMedicalCardType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(departmentName);
        dest.writeString(departmentLocation);
        dest.writeString(doctorName);
        dest.writeString(serialNumber);
        dest.writeString(currentNumber);
        dest.writeInt(frontNumber);
        dest.writeDouble(avgTime);
        dest.writeString(expectTime);
        dest.writeInt(waitingNumber);
        dest.writeString(patientName);
        dest.writeString(queuesUpdateTime);
        dest.writeString(patientMedicalCardNumber);
        dest.writeString(patientMedicalCardType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances through this field; newArray only allocates null slots.
     */
    public static final Creator<QueueVo> CREATOR = new Creator<QueueVo>() {
        @Override
        public QueueVo createFromParcel(Parcel in) {
            return new QueueVo(in);
        }

        @Override
        public QueueVo[] newArray(int size) {
            return new QueueVo[size];
        }
    };
}
