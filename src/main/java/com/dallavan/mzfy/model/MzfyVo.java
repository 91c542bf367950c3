/*
 * Holds a cost total, a date string and a list of MzfyGroupVo details, and can be passed between
 * Android components as a Parcelable. Lists of these sort by date, newest first.
 */
package com.dallavan.mzfy.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

public class MzfyVo implements Parcelable, Comparable<MzfyVo> {
    public String costAmount;//费用总金额
    public String costDate;//时间
    public List<MzfyGroupVo> costDetails;

    public static final Creator<MzfyVo> CREATOR = new Creator<MzfyVo>() {
        @Override
        public MzfyVo createFromParcel(Parcel in) {
            return new MzfyVo(in);
        }

        @Override
        public MzfyVo[] newArray(int size) {
            return new MzfyVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.costAmount);
        dest.writeString(this.costDate);
        dest.writeTypedList(this.costDetails);
    }

    public MzfyVo() {
    }

    /**
     * Reads amount, date, then details, in the same order writeToParcel writes them; changing the
     * order on either side would put values into the wrong fields.
     */
    protected MzfyVo(Parcel in) {
        this.costAmount = in.readString();
        this.costDate = in.readString();
        this.costDetails = in.createTypedArrayList(MzfyGroupVo.CREATOR);
    }

    public String getCostDate() {
        return costDate;
    }

    @Override
    public int compareTo(@NonNull MzfyVo mzfyVo) {
        // Compares the argument's date against this one's, which reverses natural string order so
        // later dates sort first: with dates "B" and "A", the "B" record comes first. A null
        // costDate on either side throws when compared.
        if (mzfyVo != null)//降序的情况
            return mzfyVo.getCostDate().compareTo(getCostDate());
        return 0;
    }
}
