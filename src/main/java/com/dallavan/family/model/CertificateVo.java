/*
 * Plain data: a phone number and the medical cards listed under it.
 */
package com.dallavan.family.model;

import com.dallavan.baselib.model.CardVo;

import java.util.List;

/**
 * @desc : 本院建档时预留的手机号及其名下的就诊卡（auth/register/getHisPhone）
 */
public class CertificateVo {
    public String phone;
    public List<CardVo> listMedicalCard;
}
