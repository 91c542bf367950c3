/*
 * Converts between date strings, Date objects and epoch milliseconds using SimpleDateFormat with
 * the China locale. All parsing goes through parse, which returns null on empty or unparsable
 * input; the string formatters then echo the input back, or give "" for null. Day strings in
 * "yyyy-MM-dd" sort correctly as plain strings, and isBefore and isFuture rely on that after
 * datePart cuts each value to its first ten characters.
 */
package com.dallavan.baselib.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。日期串默认 "yyyy-MM-dd"，时间串默认 "yyyy-MM-dd HH:mm:ss"；无效输入不抛异常
 */
public class DateUtil {

    public static final String DISPLAY_PATTERN = "yyyy-MM-dd HH:mm";
    private static final String DAY = "yyyy-MM-dd";
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * 按 from 解析 value，再按 to 输出；null 返回 ""，无法解析时原样返回
     */
    public static String format(String value, String from, String to) {
        Date date = parse(from, value);
        return date == null ? (value == null ? "" : value) : format(date, to);
    }

    /**
     * 消息时间（毫秒数或 "yyyy-MM-dd HH:mm:ss"）：今天的只显示 "HH:mm"，其他显示 "yyyy-MM-dd"
     */
    public static String format(String value) {
        Date date = toDate(value);
        if (date == null) {
            return value == null ? "" : value;
        }
        // Today is detected by comparing day strings, and both sides are formatted in the same
        // default time zone.
        return format(date, getToday().equals(format(date, DAY)) ? "HH:mm" : DAY);
    }

    public static String format(Date date, String pattern) {
        // A new formatter is built on every call, because SimpleDateFormat instances are not
        // thread-safe and are therefore not shared.
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** 时间串（毫秒数或 "yyyy-MM-dd HH:mm:ss"）按 pattern 输出 */
    public static String format(String pattern, String value) {
        Date date = toDate(value);
        return date == null ? (value == null ? "" : value) : format(date, pattern);
    }

    public static String formatDate(long time) {
        return format(new Date(time), DAY);
    }

    public static String formatDate(Date date) {
        return format(date, DAY);
    }

    /** "yyyy-MM-dd" 转毫秒，无效时为 0 */
    public static long parseDate(String value) {
        Date date = parse(DAY, value);
        return date == null ? 0 : date.getTime();
    }

    /** 按 pattern 解析，无效时返回 null */
    public static Date parse(String pattern, String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            // The default formatter is lenient, so a day such as "yyyy-02-30" rolls into the next
            // month instead of failing. Text after a successful match is also ignored.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(value);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String getToday() {
        return format(new Date(), DAY);
    }

    public static String getNextDay(String day) {
        return addDays(day, 1);
    }

    public static String getPreviousDay(String day) {
        return addDays(day, -1);
    }

    /** day 的日期部分是否早于 other 的日期部分（other 可带时间） */
    public static boolean isBefore(String day, String other) {
        return datePart(day).compareTo(datePart(other)) < 0;
    }

    /** "yyyy-MM-dd" 是否晚于今天 */
    public static boolean isFuture(String day) {
        return datePart(day).compareTo(getToday()) > 0;
    }

    /** 毫秒数或 "yyyy-MM-dd HH:mm:ss" 转 Date，无效时返回 null */
    private static Date toDate(String value) {
        // Nine or more digits are read as epoch milliseconds, such as a 13-digit millisecond
        // value. Shorter digit strings fall through to the time pattern and fail there.
        if (value != null && value.matches("\\d{9,}")) {
            return new Date(Long.parseLong(value));
        }
        return parse(TIME, value);
    }

    private static String datePart(String value) {
        // Keeps the first ten characters, which is the day part of a time string. Null becomes "",
        // which sorts before any day.
        return value == null ? "" : (value.length() > 10 ? value.substring(0, 10) : value);
    }

    private static String addDays(String day, int days) {
        // An invalid day is returned unchanged. Calendar carries over month and year, so one day
        // after the last day of a month is the first day of the next month.
        Date date = parse(DAY, datePart(day));
        if (date == null) {
            return day;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format(calendar.getTime(), DAY);
    }
}
