/*
 * Turns fixed {code, title} tables into DictionaryVo lists for pickers and looks up a title by its
 * code. Each row holds an Integer code and a String title. toList builds fresh objects starting at
 * a given row, while findTitle scans the whole table, so rows left out of a list can still be
 * displayed by code.
 */
package com.dallavan.baselib;

import com.dallavan.baselib.model.DictionaryVo;

import java.util.ArrayList;

/**
 * 字典数据。每次返回新的列表，调用方可以修改其中的项
 */
public class DictionaryUtils {
    private static final Object[][] CERTIFICATE_TYPES = {{1, "身份证"}, {2, "护照"}, {3, "港澳通行证"}, {4, "台胞证"}};
    private static final Object[][] SEXES = {{1, "男"}, {2, "女"}};
    // 0 本人只用于显示，不在可选列表中
    private static final Object[][] RELATIONS = {{0, "本人"}, {1, "父母"}, {2, "子女"}, {3, "配偶"}, {4, "其他"}};
    // 1 用医院预留手机号认证，其他用卡号认证；默认取第二项
    private static final Object[][] CERTIFICATE_WAYS = {{1, "手机号认证"}, {2, "就诊卡认证"}};
    private static final Object[][] CARD_TYPES = {{1, "就诊卡"}, {2, "住院号"}};

    /**
     * 证件类型，第一项（身份证）为默认
     */
    public static ArrayList<DictionaryVo> getCertificateTypes() {
        return toList(CERTIFICATE_TYPES, 0);
    }

    /**
     * 性别：[0] 男，[1] 女
     */
    public static ArrayList<DictionaryVo> getSexes() {
        return toList(SEXES, 0);
    }

    /**
     * 可选的家人关系（不含本人）
     */
    public static ArrayList<DictionaryVo> getRelations() {
        return toList(RELATIONS, 1);
    }

    public static ArrayList<DictionaryVo> getCertificateWays() {
        return toList(CERTIFICATE_WAYS, 0);
    }

    /**
     * 认证用的医院卡类型：[0] 就诊卡，[1] 住院号
     */
    public static ArrayList<DictionaryVo> getCardTypes() {
        return toList(CARD_TYPES, 0);
    }

    public static String getRelationTitle(int iid) {
        return findTitle(RELATIONS, iid);
    }

    public static String getCertificateTitle(int iid) {
        return findTitle(CERTIFICATE_TYPES, iid);
    }

    public static String getSexTitle(int iid) {
        return findTitle(SEXES, iid);
    }

    /**
     * from skips leading rows. getRelations passes 1, so the row with code 0 is left out and four
     * items with codes 1 to 4 remain.
     */
    private static ArrayList<DictionaryVo> toList(Object[][] items, int from) {
        ArrayList<DictionaryVo> list = new ArrayList<>();
        for (int i = from; i < items.length; i++) {
            DictionaryVo vo = new DictionaryVo();
            // These casts need each row to hold an Integer followed by a String; a row of any
            // other shape throws ClassCastException here.
            vo.iid = (Integer) items[i][0];
            vo.title = (String) items[i][1];
            list.add(vo);
        }
        return list;
    }

    private static String findTitle(Object[][] items, int iid) {
        for (Object[] item : items) {
            // The code is unboxed and compared as an int. An unknown code, for example relation 9,
            // falls through to the empty string, never null.
            if ((Integer) item[0] == iid) {
                return (String) item[1];
            }
        }
        return "";
    }
}
