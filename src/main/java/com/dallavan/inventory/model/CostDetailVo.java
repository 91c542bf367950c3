/*
 * Holds one cost line item (name, unit, quantity, unit price and subtotal) and can be passed as a
 * Parcelable. getNumber turns the quantity and unit into display text, and writeToParcel and the
 * Parcel constructor serialize the five fields.
 */
package com.dallavan.inventory.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CostDetailVo implements Parcelable {

    public String costName;
    public String costUnit;
    public double costQuantity;
    public double costUnitPrice;
    public double costSubtotal;

    /**
     * The quantity without trailing zeros, so 2 with unit "box" reads "2box"; a null unit
     * leaves just "2".
     */
    public String getNumber() {
        return java.math.BigDecimal.valueOf(costQuantity).stripTrailingZeros().toPlainString() + (costUnit != null ? costUnit : "");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor field for field; if
        // the two differ, values land in the wrong fields.
        dest.writeString(this.costName);
        dest.writeString(this.costUnit);
        dest.writeDouble(this.costQuantity);
        dest.writeDouble(this.costUnitPrice);
        dest.writeDouble(this.costSubtotal);
    }

    public CostDetailVo() {
    }

    protected CostDetailVo(Parcel in) {
        this.costName = in.readString();
        this.costUnit = in.readString();
        this.costQuantity = in.readDouble();
        this.costUnitPrice = in.readDouble();
        this.costSubtotal = in.readDouble();
    }

    /**
     * createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<CostDetailVo> CREATOR = new Parcelable.Creator<CostDetailVo>() {
        @Override
        public CostDetailVo createFromParcel(Parcel source) {
            return new CostDetailVo(source);
        }

        @Override
        public CostDetailVo[] newArray(int size) {
            return new CostDetailVo[size];
        }
    };
}
