/*
 * Carries the payment request fields as public strings, moves them between Android components
 * through a Parcel, and builds the JSON request body with toJson. The Parcel constructor reads the
 * fields back in exactly the order writeToParcel writes them. toJson sends only a subset of the
 * fields, and adds the three in-hospital fields only when inHospitalRecordNumber is non-empty.
 */
package com.dallavan.basepay.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayBodyVo implements Parcelable {

    public String OrderDetail;
    public String busType;
    public String patientCode;
    public String invoiceNumber;
    public String identificationNumbers;
    public String inHospitalRecordNumber;
    public String patientIdentityCardType;
    public String patientIdentityCardNumber;
    public String hisOrderNumber;

    public PayBodyVo() {
    }

    /**
     * Reads must follow writeToParcel's order field for field, because a Parcel stores values by
     * position only; swapping two lines here would put each value into the wrong field.
     */
    protected PayBodyVo(Parcel in) {
        OrderDetail = in.readString();
        patientCode = in.readString();
        invoiceNumber = in.readString();
        identificationNumbers = in.readString();
        busType = in.readString();
        inHospitalRecordNumber = in.readString();
        patientIdentityCardType = in.readString();
        patientIdentityCardNumber = in.readString();
        hisOrderNumber = in.readString();
    }

    public static final Creator<PayBodyVo> CREATOR = new Creator<PayBodyVo>() {
        @Override
        public PayBodyVo createFromParcel(Parcel in) {
            return new PayBodyVo(in);
        }

        @Override
        public PayBodyVo[] newArray(int size) {
            return new PayBodyVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor; a field added here needs a read at
        // the same position there.
        dest.writeString(OrderDetail);
        dest.writeString(patientCode);
        dest.writeString(invoiceNumber);
        dest.writeString(identificationNumbers);
        dest.writeString(busType);
        dest.writeString(inHospitalRecordNumber);
        dest.writeString(patientIdentityCardType);
        dest.writeString(patientIdentityCardNumber);
        dest.writeString(hisOrderNumber);
    }

    /**
     * 转为JSON
     */
    public JSONObject toJson() {
        // OrderDetail and hisOrderNumber are carried through the Parcel but are never put into
        // this JSON.
        JSONObject object = new JSONObject();
        try {
            object.put("busType", busType);
            object.put("patientCode", patientCode);
            object.put("invoiceNumber", invoiceNumber);
            object.put("identificationNumbers", identificationNumbers);
            // The card type and card number go out only together with a non-empty record number;
            // when it is null or empty, all three keys are left out.
            if (!TextUtils.isEmpty(inHospitalRecordNumber)) {
                object.put("inHospitalRecordNumber", inHospitalRecordNumber);
                object.put("patientIdentityCardType", patientIdentityCardType);
                object.put("patientIdentityCardNumber", patientIdentityCardNumber);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

}
