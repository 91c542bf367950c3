/*
 * Pairs a parent department's name with its sub-departments as a DeptVo list.
 */
package com.dallavan.appoint.model;

import com.dallavan.baselib.model.DeptVo;

import java.util.List;

/**
 * 一级科室及其二级科室
 */
public class GroupDeptVo {
    public String departmentName;
    public List<DeptVo> child;
}
