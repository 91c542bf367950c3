/*
 * Dictionary entry pairing a numeric id with a display title.
 */
package com.dallavan.baselib.model;

/**
 * 字典项：编码和名称
 */
public class DictionaryVo {
    public int iid;
    public String title;

    public DictionaryVo() {
    }
}
