/*
 * Describes one message category in the message list and can be passed between Android components
 * as a Parcelable. writeToParcel writes the four strings and then count in a fixed order. The
 * Parcel constructor, which CREATOR calls, reads them back in that same order.
 */
package com.dallavan.lysy.pub.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 消息列表的一类消息(按 kinds 分类, count 为未读数)
 */
public class MsgVo implements Parcelable {
    public String kinds;
    public String kindsText;
    public String date;
    public String content;
    public int count;

    public MsgVo() {
    }

    /**
     * Reads must mirror writeToParcel field for field. Swapping two reads shifts values silently,
     * so kindsText would land in kinds.
     */
    protected MsgVo(Parcel in) {
        kinds = in.readString();
        kindsText = in.readString();
        date = in.readString();
        content = in.readString();
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(kinds);
        dest.writeString(kindsText);
        dest.writeString(date);
        dest.writeString(content);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MsgVo> CREATOR = new Creator<MsgVo>() {
        @Override
        public MsgVo createFromParcel(Parcel in) {
            return new MsgVo(in);
        }

        @Override
        public MsgVo[] newArray(int size) {
            return new MsgVo[size];
        }
    };
}
