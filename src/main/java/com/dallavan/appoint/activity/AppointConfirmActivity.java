/*
 * Shows the chosen department, doctor, date and number slot, asks the user to pick a patient, then
 * posts the booking to the server. A reply that parses moves on to the pay screen and closes this
 * one. The chosen patient is held in `family` and the certification flag in `certificated`, both
 * inherited from BaseChangeFamilyActivity. ChangeFamilyActivity does the picking, and initViews
 * shows the choice. A single confirmRequest is reused for every submit and cancelled in onDestroy.
 */
package com.dallavan.appoint.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.AppointConfirmVo;
import com.dallavan.appoint.model.NumberVo;
import com.dallavan.baselib.AppConfig;
import com.dallavan.baselib.activity.BaseChangeFamilyActivity;
import com.dallavan.baselib.event.AppointSuccessEvent;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.model.DeptVo;
import com.dallavan.baselib.model.DocVo;

import org.greenrobot.eventbus.EventBus;

/**
 * title: 预约确认
 */
@Route(path = "/appoint/AppointConfirmActivity")
public class AppointConfirmActivity extends BaseChangeFamilyActivity {

    /**
     * ARouter's generated injector fills these fields from intent extras with the same names.
     * deptVo, docVo, numberVo and selectDate are read in initConfirmViews and submitAppointment without
     * null checks, so every caller must pass them.
     */
    @Autowired(name = "isCloud")
    boolean isCloud;
    @Autowired(name = "deptVo")
    DeptVo deptVo;
    @Autowired(name = "docVo")
    DocVo docVo;
    @Autowired(name = "selectDate")
    String selectDate;
    @Autowired(name = "timeFlag")
    int timeFlag;
    @Autowired(name = "numberVo")
    NumberVo numberVo;

    private TextView submitTv, nameTv;
    /**
     * confirmRequest is created on the first submit and reused by later ones; onDestroy cancels
     * both fields.
     */
    private NetworkTask pendingRequest, confirmRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_confirm);
        // initConfirmViews must run before bindListeners because it assigns submitTv, which
        // bindListeners attaches the submit handler to.
        initConfirmViews();
        bindListeners();
        // Opens the patient picker straight away, so a patient is normally chosen before
        // submitting. The choice is shown through initViews.
        selectFamily();
    }

    private void initConfirmViews() {
        initToolbar(getResString(R.string.appoint_confirm));

        nameTv = findViewById(com.dallavan.baselib.R.id.name_tv);
        submitTv = findViewById(R.id.submit_tv);
        TextView priceTv = findViewById(R.id.price_tv);
        TextView docTv = findViewById(R.id.doc_tv);
        TextView deptTv = findViewById(R.id.dept_tv);
        TextView dateTv = findViewById(R.id.date_tv);
        TextView timeTv = findViewById(R.id.time_tv);
        TextView addressTv = findViewById(R.id.address_tv);

        priceTv.setText(PriceUtil.format(numberVo.regFee, 12, 18));
        docTv.setText(docVo.doctorName);
        deptTv.setText(deptVo.departmentName);
        dateTv.setText(selectDate);
        timeTv.setText(numberVo.getTime());
        addressTv.setText(docVo.visitAddress);
    }

    @SuppressLint("CheckResult")
    private void bindListeners() {
        ClickUtil.setOnClick(findViewById(R.id.change_family_layout), this::onChangeFamilyClick);
        ClickUtil.setOnClick(submitTv, this::onSubmitClick);
    }

    private void onChangeFamilyClick(View view) {
        selectFamily();
    }

    private void onSubmitClick(View view) {
        // family stays null until a patient is picked, for example when the picker is closed
        // without a choice, so submitting stops here with a tip.
        if (family == null) {
            ToastUtil.show(getResString(R.string.appoint_tip_select_jzr));
            return;
        }

        submitAppointment();
    }

    private void submitAppointment() {
        // The onFinish callback at the end of the chain closes this loading dialog.
        showDefaultLoading();
        if (confirmRequest == null)
            confirmRequest = new NetworkTask();
        // scheduleDate turns the date-only selectDate into a full date-time string. noCardType is
        // 1 for a certified patient and 2 otherwise. The medical card fields and outOrderNumber
        // are always sent empty.
        confirmRequest.setUrl("auth/appointment/confirmAppointment")
                .addParameter("hospitalCode", AppConfig.getInstance().getHospitalCode())
                .addParameter("departmentCode", deptVo.departmentCode)
                .addParameter("doctorCode", docVo.doctorCode)
                .addParameter("appointmentType", docVo.doctorType)
                .addParameter("scheduleDate", DateUtil.format(selectDate, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"))
                .addParameter("timeFlag", timeFlag)
                .addParameter("beginTime", numberVo.getBeginTime())
                .addParameter("endTime", numberVo.getEndTime())
                .addParameter("scheduleDetailId", numberVo.serialNumber)
                .addParameter("regFee", String.valueOf(numberVo.regFee))
                .addParameter("patientCode", family.patientcode)
                .addParameter("patientType", 1)
                .addParameter("patientMedicalCardType", "")
                .addParameter("patientMedicalCardNumber", "")
                .addParameter("patientName", family.realname)
                .addParameter("patientMobile", family.mobile)
                .addParameter("outOrderNumber", "")
                .addParameter("patientIdentityCardType", family.cardtype)
                .addParameter("patientIdentityCardNumber", family.idcard)
                .addParameter("outpatientTpye", 1)
                .addParameter("noCardType", family.hasCertificated() ? 1 : 2)
                // the logged-in user is sent with an empty family id
                .addParameter("fid", family.isLoginUser() ? "" : "" + family.id)
                .onSuccess(this::onConfirmResponse)
                .onFail(AppointConfirmActivity::showMessage)
                .onFinish(this::dismissLoadingDialog)
                .execute();
    }

    /**
     * The success callback passes the code first, json second and the message third.
     */
    private void onConfirmResponse(String code, String data, String msg) {
        // Only data and msg are used; the code is ignored.
        handleConfirmResponse(data, msg);
    }

    /**
     * Static because it needs no instance state; it only shows the failure message.
     */
    private static void showMessage(int code, String msg) {
        ToastUtil.show(msg);
    }

    private void handleConfirmResponse(String data, String msg) {
        // A null result from parsing, such as an empty body, leaves the user on this screen with
        // msg so they can submit again.
        AppointConfirmVo appointConfirmVo = JSON.parseObject(data, AppointConfirmVo.class);
        if (appointConfirmVo == null) {
            ToastUtil.show(msg);
            return;
        }

        // The pay screen gets the order number, the patient, the reply object and the fee, so it
        // can build its own payment request.
        ARouter.getInstance().build("/appoint/AppointPayActivity")
                .withString("hisOrderNumber", appointConfirmVo.hisOrderNumber)
                .withParcelable("familyVo", family)
                .withParcelable("appointConfirmVo", appointConfirmVo)
                .withDouble("regFee", numberVo.regFee)
                .withBoolean("hasCertificated", certificated)
                .withString("msg", appointConfirmVo.message)
                .navigation();
        // AppointRecordActivity subscribes to this event and finishes itself, so an open record
        // list is closed once a booking is confirmed.
        EventBus.getDefault().post(new AppointSuccessEvent());
        // Finishing after navigating means that going back from payment skips this confirm screen.
        finish();
    }

    protected void selectFamily() {
        // isAppoint tells the picker that it was opened from the booking flow.
        ARouter.getInstance().build("/family/ChangeFamilyActivity")
                .withBoolean("isAppoint", true)
                .navigation();
    }

    @Override
    protected void initViews() {
        // Runs only after a patient has been picked, because it reads family without a null check.
        nameTv.setText(family.getNameAndCardNumber());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any outstanding request so that no reply arrives for a screen that is already
        // destroyed.
        NetworkTaskUtil.cancel(confirmRequest);
        NetworkTaskUtil.cancel(pendingRequest);
    }
}
