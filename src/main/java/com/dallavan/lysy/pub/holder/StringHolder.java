/*
 * Mutable holder for a single string, exposed as a public field.
 */
package com.dallavan.lysy.pub.holder;

public class StringHolder {
    public String text;

    public StringHolder(String text){
        this.text = text;
    }
}
