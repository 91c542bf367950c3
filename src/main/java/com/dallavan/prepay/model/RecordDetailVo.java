/*
 * Holds one payment transaction (channel, amount, mode, time) that can be parcelled between
 * components. It also provides a display helper that normalizes the stored time string. The Parcel
 * constructor reads the four fields in the same order writeToParcel writes them.
 */
package com.dallavan.prepay.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dallavan.baselib.util.DateUtil;

public class RecordDetailVo implements Parcelable {
    public String paymentChannel;//交易渠道
    public double payAmount;//金额
    public int payMode;//交易方式
    public String payedTime;//交易时间

    /**
     * Returns an empty string for a null or empty time. Otherwise it chooses the input pattern by
     * whether the text contains a slash, so both slash-separated and dash-separated timestamps
     * with seconds come out in the dash form, ending at minutes.
     */
    public String getPayTime() {
        if (TextUtils.isEmpty(payedTime)) {
            return "";
        } else {
            if (payedTime.contains("/")) {
                return DateUtil.format(payedTime, "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm");
            } else {
                return DateUtil.format(payedTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.paymentChannel);
        dest.writeDouble(this.payAmount);
        dest.writeInt(this.payMode);
        dest.writeString(this.payedTime);
    }

    public RecordDetailVo() {
    }

    /**
     * Must mirror writeToParcel's order: channel, amount, mode, then time.
     */
    protected RecordDetailVo(Parcel in) {
        this.paymentChannel = in.readString();
        this.payAmount = in.readDouble();
        this.payMode = in.readInt();
        this.payedTime = in.readString();
    }

    public static final Parcelable.Creator<RecordDetailVo> CREATOR = new Parcelable.Creator<RecordDetailVo>() {
        @Override
        public RecordDetailVo createFromParcel(Parcel source) {
            return new RecordDetailVo(source);
        }

        @Override
        public RecordDetailVo[] newArray(int size) {
            return new RecordDetailVo[size];
        }
    };
}
