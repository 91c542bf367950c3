/*
 * Visit patient (family member) record from the server, passed between screens as a Parcelable.
 * Derived getters turn codes into display values: relation "0" marks the logged-in user, and only
 * "1" in certificationValidityPeriod means certified. Getters marked serialize=false stay out of
 * JSON output. getCertificateStr reads strings through BaseApplication.getInstance, so it needs
 * the Application's onCreate to have run.
 */
package com.dallavan.baselib.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.dallavan.baselib.DictionaryUtils;
import com.dallavan.baselib.R;
import com.dallavan.baselib.application.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 就诊人（家庭成员）
 */
public class FamilyVo implements Parcelable {
    public int id;
    /**
     * 所属登录用户的 id
     */
    public int uid;
    public String realname;
    public String mobile;
    public String idcard;
    /**
     * 证件类型编码，见 DictionaryUtils.getCertificateTypes
     */
    public String cardtype;
    /**
     * 关系编码，"0" 为本人
     */
    public String relation;
    public int sexcode;
    public long birthdate;
    /**
     * 2 住院号认证
     */
    public int certificationType;
    public String inhospitalNumber;
    public String inHosNumber;
    /**
     * "1" 已认证，"2" 认证已过期，空为未认证
     */
    public String certificationValidityPeriod;
    public List<HisCardVo> listHisBusCard;
    /**
     * 选中的就诊卡
     */
    public String patientcode;
    public String cardNumber;
    /**
     * 全部就诊卡 id，逗号分隔
     */
    public String cardStr;

    public FamilyVo() {
    }

    @JSONField(serialize = false)
    public boolean isLoginUser() {
        return "0".equals(relation);
    }

    public boolean hasCertificated() {
        return "1".equals(certificationValidityPeriod);
    }

    @JSONField(serialize = false)
    public String getNameAndCardNumber() {
        // For example, realname "A" with cardNumber "123" gives "A  123", and a null realname
        // gives "  123". An empty cardNumber leaves just the name.
        String name = realname == null ? "" : realname;
        return TextUtils.isEmpty(cardNumber) ? name : name + "  " + cardNumber;
    }

    /**
     * yyyy-MM-dd，未设置时为空串
     */
    @JSONField(serialize = false)
    public String getBirthday() {
        // birthdate is in epoch milliseconds; 0 means unset and gives an empty string. A new
        // SimpleDateFormat is created on each call, so no formatter is shared between threads. The
        // day shown follows the device's default time zone.
        return birthdate == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(birthdate));
    }

    @JSONField(serialize = false)
    public String getCertificateStr() {
        return BaseApplication.getInstance().getString(hasCertificated() ? R.string.family_certificated : R.string.family_un_certificated);
    }

    public int getCertificateColor(Context context) {
        // Certified members get the main color; everything else, expired included, gets orange.
        return ContextCompat.getColor(context, hasCertificated() ? R.color.main : R.color.orange);
    }

    /**
     * 关系名称
     */
    @JSONField(serialize = false)
    public String getRelation() {
        try {
            // Integer.parseInt throws NumberFormatException for a null or non-numeric relation,
            // and that case returns an empty name.
            return DictionaryUtils.getRelationTitle(Integer.parseInt(relation));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    public String getCardInfo(HisCardVo card) {
        // A null card gives an empty string instead of failing.
        return card == null ? "" : card.getCardInfo();
    }

    @JSONField(serialize = false)
    @DrawableRes
    public int getHeaderIcon() {
        return R.drawable.app_header_default;
    }

    /**
     * Reads the 17 fields in exactly the order writeToParcel writes them, ints and the long
     * included, so any change must be made in both places.
     */
    protected FamilyVo(Parcel in) {
        id = in.readInt();
        uid = in.readInt();
        realname = in.readString();
        mobile = in.readString();
        idcard = in.readString();
        cardtype = in.readString();
        relation = in.readString();
        sexcode = in.readInt();
        birthdate = in.readLong();
        certificationType = in.readInt();
        inhospitalNumber = in.readString();
        inHosNumber = in.readString();
        certificationValidityPeriod = in.readString();
        // Pairs with writeTypedList below; a null list is written as -1 and read back as null.
        listHisBusCard = in.createTypedArrayList(HisCardVo.CREATOR);
        patientcode = in.readString();
        cardNumber = in.readString();
        cardStr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(uid);
        dest.writeString(realname);
        dest.writeString(mobile);
        dest.writeString(idcard);
        dest.writeString(cardtype);
        dest.writeString(relation);
        dest.writeInt(sexcode);
        dest.writeLong(birthdate);
        dest.writeInt(certificationType);
        dest.writeString(inhospitalNumber);
        dest.writeString(inHosNumber);
        dest.writeString(certificationValidityPeriod);
        dest.writeTypedList(listHisBusCard);
        dest.writeString(patientcode);
        dest.writeString(cardNumber);
        dest.writeString(cardStr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FamilyVo> CREATOR = new Creator<FamilyVo>() {
        @Override
        public FamilyVo createFromParcel(Parcel source) {
            return new FamilyVo(source);
        }

        @Override
        public FamilyVo[] newArray(int size) {
            return new FamilyVo[size];
        }
    };
}
