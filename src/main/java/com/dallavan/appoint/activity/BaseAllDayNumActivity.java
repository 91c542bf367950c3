/*
 * Loads one doctor's numbers for one date in two chained requests, period 1 first and then period
 * 2, collects them into two lists and shows a NumberPickDialog over both. Success at either step
 * feeds the next one. A failure at either step only dismisses the loading dialog and shows the
 * server message. Picking a number fills in a missing visit address from the schedules and opens
 * the appointment confirmation page with the number, its period, the department and the doctor.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.dialog.NumberPickDialog;
import com.dallavan.appoint.model.NumberVo;
import com.dallavan.appoint.model.SchedulesVo;
import com.dallavan.baselib.AppConfig;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.model.DeptVo;
import com.dallavan.baselib.model.DocVo;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for pages that load one day's numbers for both periods and then show a picker. Subclasses
 * set schedulingDate and supply the schedule list through getSchedules.
 */
public abstract class BaseAllDayNumActivity extends BaseActivity {
    /**
     * Filled by the loadNumbers callbacks and handed as they are to the picker; this class only
     * ever adds to them.
     */
    protected List<NumberVo> periodOneNums = new ArrayList<>();
    protected List<NumberVo> periodTwoNums = new ArrayList<>();

    protected boolean isCloud;
    protected DeptVo deptVo;
    /**
     * Sent as the date of the number query and used to match schedules, so it must be set before a
     * number is picked, because equals is called on it.
     */
    protected String schedulingDate;

    private NetworkTask request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isCloud defaults to false, and deptVo must be present because its department code and
        // name are read without null checks.
        isCloud = getIntent().getBooleanExtra("isCloud", false);
        deptVo = getIntent().getParcelableExtra("deptVo");
    }

    /**
     * 根据时段加载该时段号源
     */
    protected void loadNumbers(final DocVo docVo, final int period) {
        if (request == null) {
            request = new NetworkTask();
        }

        // timeFlag carries the period being fetched; the success callback captures both period and
        // docVo to decide the next step.
        request.setUrl("auth/appointment/listNumber")
                .addParameter("hospitalCode", AppConfig.getInstance().getHospitalCode())
                .addParameter("departmentCode", deptVo.departmentCode)
                .addParameter("doctorCode", docVo.doctorCode)
                .addParameter("schedulingDate", schedulingDate)
                .addParameter("doctorType", docVo.doctorType)
                .addParameter("timeFlag", period)
                .addParameter("outpatientTpye", 1)
                .onSuccess((code, data, msg) -> onNumbersLoaded(period, docVo, code, data, msg))
                .onFail((code, msg) -> onNumbersError(code, msg))
                .execute();
    }

    /**
     * 加载到号源，对号源根据时段重新赋值
     */
    private void onNumbersLoaded(int period, DocVo docVo, String code, String data, String msg) {
        List<NumberVo> items = JSON.parseArray(data, NumberVo.class);
        if (items != null && items.size() > 0) {
            // Each item is stamped with the requested period, so the chosen number later tells the
            // confirmation page and findVisitAddress which period it came from.
            for (NumberVo numberVo : items) {
                numberVo.timeFlag = period;
            }
            // Any period other than 1 is treated as the second and final step.
            if (period == 1) {
                periodOneNums.addAll(items);
                loadNumbers(docVo, 2);
            } else {
                periodTwoNums.addAll(items);
                showNumberPicker(docVo);
                dismissLoadingDialog();
            }
        } else {
            // For example, if period 1 returns three numbers and period 2 returns none, the chain
            // still ends in the picker with three and zero entries; if neither period returns any,
            // it ends in the toast.
            if (period == 1) {
                loadNumbers(docVo, 2);
            } else {
                dismissLoadingDialog();
                if (periodOneNums.size() == 0) {
                    ToastUtil.show("暂无号源");
                } else {
                    showNumberPicker(docVo);
                }
            }
        }
    }

    /**
     * 加载失败
     */
    private void onNumbersError(int code, String msg) {
        dismissLoadingDialog();
        ToastUtil.showLong(msg);
    }

    /**
     * 弹出号源选择框
     */
    private void showNumberPicker(final DocVo docVo) {
        new NumberPickDialog(context)
                .setDeptName(deptVo.departmentName)
                .setRegFee(docVo.regFee)
                .setPeriodOneNumbers(periodOneNums)
                .setPeriodTwoNumbers(periodTwoNums)
                .setOnNumberSelectedListener((numbers, selectedIndex) ->
                        onNumberSelected(docVo, numbers, selectedIndex))
                .build().show();
    }

    /**
     * 启动预约确认页面
     */
    private void onNumberSelected(final DocVo docVo, List<NumberVo> numbers, int selectedIndex) {
        // The visit address is filled from the schedules only when the doctor has none and the
        // subclass returned a non-null list. getSchedules is called twice here.
        if (TextUtils.isEmpty(docVo.visitAddress) && getSchedules() != null) {
            docVo.visitAddress = findVisitAddress(getSchedules(), numbers.get(selectedIndex).timeFlag);
        }
        ARouter.getInstance().build("/appoint/AppointConfirmActivity")
                .withBoolean("isCloud", isCloud)
                .withParcelable("docVo", docVo)
                .withParcelable("deptVo", deptVo)
                .withString("selectDate", schedulingDate)
                .withInt("timeFlag", numbers.get(selectedIndex).timeFlag)
                .withParcelable("numberVo", numbers.get(selectedIndex))
                .navigation();
    }

    /**
     * Returns the visit address of the first schedule matching schedulingDate and the given
     * period, or null when none matches.
     */
    private String findVisitAddress(List<SchedulesVo> vos, int timeFlag) {
        for (SchedulesVo vo : vos) {
            if (schedulingDate.equals(vo.scheduleDate) && timeFlag == vo.timeFlag) {
                return vo.visitAddress;
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkTaskUtil.cancel(request);
    }

    /**
     * Schedules used to look up a visit address; it may return null, in which case the address is
     * not filled in.
     */
    public abstract List<SchedulesVo> getSchedules();

}
