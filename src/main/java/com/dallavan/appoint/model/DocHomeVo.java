/*
 * Doctor page data: expertise and résumé text, doctor type, department and the schedule list.
 */
package com.dallavan.appoint.model;

import java.util.List;

/**
 * 医生主页（getDoctorHomePage）
 */
public class DocHomeVo {
    public String doctorGoodAt;
    public String doctorResume;
    public int doctorType;
    public String departmentCode;
    public String departmentName;
    public List<SchedulesVo> listSchedule;
}
