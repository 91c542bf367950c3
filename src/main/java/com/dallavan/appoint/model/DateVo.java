/*
 * One day of a schedule cycle. getDay and getMonthDay parse the yyyy-MM-dd date with DateUtil and
 * return only its dd or MM-dd part.
 */
package com.dallavan.appoint.model;

import com.dallavan.baselib.util.DateUtil;

/**
 * 排班周期中的一天（listScheduleCycle），上午/下午排班由医生主页填入
 */
public class DateVo {
    // yyyy-MM-dd
    public String date;
    public String weekOfDay;
    public SchedulesVo morningSchedules;
    public SchedulesVo afternoonSchedules;
    public boolean isSelected;

    public String getWeek() {
        return weekOfDay;
    }

    public String getDay() {
        return DateUtil.format(date, "yyyy-MM-dd", "dd");
    }

    public String getMonthDay() {
        return DateUtil.format(date, "yyyy-MM-dd", "MM-dd");
    }
}
