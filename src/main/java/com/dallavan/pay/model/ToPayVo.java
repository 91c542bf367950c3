/*
 * Carries an amount and an invoice number, both as strings, between Android components as a
 * Parcelable; the Parcel constructor reads them in the same order writeToParcel writes them.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ToPayVo implements Parcelable {

    public String amount;
    public String invoiceNumber;

    public ToPayVo() {
    }

    protected ToPayVo(Parcel in) {
        amount = in.readString();
        invoiceNumber = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(invoiceNumber);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ToPayVo> CREATOR = new Creator<ToPayVo>() {
        @Override
        public ToPayVo createFromParcel(Parcel in) {
            return new ToPayVo(in);
        }

        @Override
        public ToPayVo[] newArray(int size) {
            return new ToPayVo[size];
        }
    };
}
