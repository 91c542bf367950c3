/*
 * Holds one paid invoice with its cost items, parcels it for passing between components, and
 * orders invoices newest first by date string. writeToParcel and the Parcel constructor share an
 * order that differs from the field declarations (invoiceNumber before costdate), and costList is
 * written and rebuilt through PayedItemVo.CREATOR.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

public class PayedVo implements Parcelable, Comparable<PayedVo> {

    public double amount;
    public String costdate;
    public String patientName;
    public String invoiceNumber;
    public String invoiceStatus;
    public List<PayedItemVo> costList;

    public PayedVo() {
    }

    protected PayedVo(Parcel in) {
        amount = in.readDouble();
        invoiceNumber = in.readString();
        costdate = in.readString();
        invoiceStatus = in.readString();
        patientName = in.readString();
        // createTypedArrayList yields an empty or filled list from what writeTypedList stored, so
        // the order of these reads must match the writes exactly.
        costList = in.createTypedArrayList(PayedItemVo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(amount);
        dest.writeString(invoiceNumber);
        dest.writeString(costdate);
        dest.writeString(invoiceStatus);
        dest.writeString(patientName);
        dest.writeTypedList(costList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PayedVo> CREATOR = new Creator<PayedVo>() {
        @Override
        public PayedVo createFromParcel(Parcel in) {
            return new PayedVo(in);
        }

        @Override
        public PayedVo[] newArray(int size) {
            return new PayedVo[size];
        }
    };

    public String getCostdate() {
        return costdate;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    @Override
    public int compareTo(@NonNull PayedVo payedVo) {
        // The argument is compared against this object, which reverses natural string order. With
        // costdate "b" here and "a" in payedVo, "a".compareTo("b") is negative, so this invoice
        // sorts first. Equal dates fall back to invoiceNumber in the same reversed way, and a null
        // argument yields 0.
        int compare = 0;
        if (payedVo != null) {
            compare = payedVo.getCostdate().compareTo(getCostdate());
            if (compare == 0) {
                compare = payedVo.getInvoiceNumber().compareTo(getInvoiceNumber());
            }
        }
        return compare;
    }
}
