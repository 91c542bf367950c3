/*
 * A Parcelable with no fields. writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so CREATOR always returns a fresh empty object.
 */
package com.dallavan.mzfy.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 门诊费用分组（MzfyVo.costDetails 的元素）；门诊费用页面不在本程序中，字段未知
 */
public class MzfyGroupVo implements Parcelable {

    public MzfyGroupVo() {
    }

    /**
     * Any field added to this class needs a read here in the same order as its write in
     * writeToParcel.
     */
    protected MzfyGroupVo(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<MzfyGroupVo> CREATOR = new Creator<MzfyGroupVo>() {
        @Override
        public MzfyGroupVo createFromParcel(Parcel in) {
            return new MzfyGroupVo(in);
        }

        @Override
        public MzfyGroupVo[] newArray(int size) {
            return new MzfyGroupVo[size];
        }
    };
}
