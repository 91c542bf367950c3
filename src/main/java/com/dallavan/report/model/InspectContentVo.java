/*
 * Holds one lab test line: its name, reference range, result and flag. It also builds the
 * on-screen result text. getResult appends an arrow for flag H or L and colours the whole string
 * red. Any other flag, null included, returns the plain result. Parcelling writes and reads the
 * four strings in one fixed order.
 */
package com.dallavan.report.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.dallavan.report.R;

/**
 * 检验报告的一个检验项目
 */
public class InspectContentVo implements Parcelable {
    public String itemName;//项目名称
    public String refRange;//参考范围
    public String result;//结果
    public String resultFlag;//结果提示：H 偏高，L 偏低，其他为正常

    /**
     * 结果；超出参考范围的（偏高 ↑、偏低 ↓）标红
     */
    public CharSequence getResult(Context context) {
        // A null result becomes empty text, so a flagged item with no result still shows the arrow
        // alone; flag L then gives " ↓".
        String text = result == null ? "" : result;
        // Calling equals on the literal means a null resultFlag falls through to the plain-text
        // branch instead of throwing.
        if ("H".equals(resultFlag)) {
            text += " ↑";
        } else if ("L".equals(resultFlag)) {
            text += " ↓";
        } else {
            // Unflagged results come back as a plain String with no span.
            return text;
        }
        SpannableString span = new SpannableString(text);
        // The span runs from 0 to text.length(), so both the value and the arrow are coloured. For
        // result "5.6" with flag H, the text "5.6 ↑" is coloured over all 5 characters.
        span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.red)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public InspectContentVo() {
    }

    /**
     * Reads must follow the write order exactly; otherwise result and resultFlag, for example,
     * would swap.
     */
    protected InspectContentVo(Parcel in) {
        itemName = in.readString();
        refRange = in.readString();
        result = in.readString();
        resultFlag = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemName);
        dest.writeString(refRange);
        dest.writeString(result);
        dest.writeString(resultFlag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<InspectContentVo> CREATOR = new Creator<InspectContentVo>() {
        @Override
        public InspectContentVo createFromParcel(Parcel in) {
            return new InspectContentVo(in);
        }

        @Override
        public InspectContentVo[] newArray(int size) {
            return new InspectContentVo[size];
        }
    };
}
