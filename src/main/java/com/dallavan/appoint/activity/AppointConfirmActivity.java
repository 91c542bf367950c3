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
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.activity.BaseChangeFamilyActivity;
import com.dallavan.baselib.event.AppointSuccessEvent;
import com.dallavan.baselib.net.ActivityRegistry;
import com.dallavan.baselib.net.FamilyChangeHelper;
import com.dallavan.baselib.util.DateUtils;
import com.dallavan.baselib.util.MoneyUtils;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.baselib.util.ViewUtils;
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
     * deptVo, docVo, numberVo and selectDate are read in initViews2 and submitAppointment without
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
    private FamilyChangeHelper pendingRequest, confirmRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_confirm);
        // initViews2 must run before bindListeners because it assigns submitTv, which
        // bindListeners attaches the submit handler to.
        initViews2();
        bindListeners();
        // Opens the patient picker straight away, so a patient is normally chosen before
        // submitting. The choice is shown through onFamilySelected.
        onDialogCancel();
    }

    private void initViews2() {
        initToolbar(getResString(R.string.appoint_confirm));

        nameTv = findViewById(com.dallavan.baselib.R.id.name_tv);
        submitTv = findViewById(R.id.submit_tv);
        TextView priceTv = findViewById(R.id.price_tv);
        TextView docTv = findViewById(R.id.doc_tv);
        TextView deptTv = findViewById(R.id.dept_tv);
        TextView dateTv = findViewById(R.id.date_tv);
        TextView timeTv = findViewById(R.id.time_tv);
        TextView addressTv = findViewById(R.id.address_tv);

        priceTv.setText(MoneyUtils.formatPrice(numberVo.regFee, 12, 18));
        docTv.setText(docVo.doctorName);
        deptTv.setText(deptVo.departmentName);
        dateTv.setText(selectDate);
        timeTv.setText(numberVo.getTime());
        addressTv.setText(docVo.visitAddress);
    }

    @SuppressLint("CheckResult")
    private void bindListeners() {
        ViewUtils.setOnClick(findViewById(R.id.change_family_layout), this::onChangeFamilyClick);
        ViewUtils.setOnClick(submitTv, this::onSubmitClick);
    }

    private void onChangeFamilyClick(View view) {
        onDialogCancel();
    }

    private void onSubmitClick(View view) {
        // family stays null until a patient has been picked, so a submit before then only shows a
        // prompt.
        if (family == null) {
            ToastUtils.showError(getResString(R.string.appoint_tip_select_jzr));
            return;
        }

        submitAppointment();
    }

    private void submitAppointment() {
        // confirmRequest is created once and reused on later submits, so onDestroy cancels the
        // same instance that is in flight.
        showDefaultLoading();
        if (confirmRequest == null)
            confirmRequest = new FamilyChangeHelper();
        // selectDate must be in yyyy-MM-dd form, because it is re-sent as yyyy-MM-dd HH:mm:ss.
        // noCardType is 1 for a certificated patient and 2 otherwise.
        confirmRequest.url("auth/appointment/confirmAppointment")
                .param("hospitalCode", UserSession.getInstance().getHospitalCode())
                .param("departmentCode", deptVo.departmentCode)
                .param("doctorCode", docVo.doctorCode)
                .param("appointmentType", docVo.doctorType)
                .param("scheduleDate", DateUtils.convertFormat(selectDate, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss"))
                .param("timeFlag", timeFlag)
                .param("beginTime", numberVo.getBeginTime())
                .param("endTime", numberVo.getEndTime())
                .param("scheduleDetailId", numberVo.serialNumber)
                .param("regFee", String.valueOf(numberVo.regFee))
                .param("patientCode", family.patientcode)
                .param("patientType", 1)
                .param("patientMedicalCardType", "")
                .param("patientMedicalCardNumber", "")
                .param("patientName", family.realname)
                .param("patientMobile", family.mobile)
                .param("outOrderNumber", "")
                .param("patientIdentityCardType", family.cardtype)
                .param("patientIdentityCardNumber", family.idcard)
                .param("outpatientTpye", 1)
                .param("noCardType", family.hasCertificated() ? 1 : 2)
                // the logged-in user is sent with an empty family id
                .param("fid", family.isLoginUser() ? "" : "" + family.id)
                .onSuccess(this::onConfirmResponse)
                .onError(AppointConfirmActivity::showMessage)
                .onComplete(this::dismissLoading)
                .execute();
    }

    /**
     * The success callback passes errorMsg first and json second. Only these two are used.
     */
    private void onConfirmResponse(String errorMsg, String json, String extra) {
        handleConfirmResponse(json, errorMsg);
    }

    private static void showMessage(int code, String msg) {
        ToastUtils.show(msg);
    }

    private void handleConfirmResponse(String json, String errorMsg) {
        // A null result from parsing, such as an empty body, leaves the user on this screen with
        // errorMsg so they can submit again.
        AppointConfirmVo appointConfirmVo = JSON.parseObject(json, AppointConfirmVo.class);
        if (appointConfirmVo == null) {
            ToastUtils.showError(errorMsg);
            return;
        }

        // The pay screen gets everything it needs for the confirm path. regFee is passed as a
        // double, and certificated comes from the base class.
        ARouter.getInstance().build("/appoint/AppointPayActivity")
                .withString("hisOrderNumber", appointConfirmVo.hisOrderNumber)
                .withParcelable("familyVo", family)
                .withParcelable("appointConfirmVo", appointConfirmVo)
                .withDouble("regFee", numberVo.regFee)
                .withBoolean("hasCertificated", certificated)
                .withString("msg", appointConfirmVo.message)
                .navigation();
        EventBus.getDefault().c(new AppointSuccessEvent());
        // Finishing here means Back on the pay screen does not return to an already confirmed
        // appointment.
        finish();
    }

    /**
     * Also runs from the change-patient row. isAppoint tells the picker it was opened from
     * appointment booking.
     */
    protected void onDialogCancel() {
        ARouter.getInstance().build("/family/ChangeFamilyActivity")
                .withBoolean("isAppoint", true)
                .navigation();
    }

    @Override
    protected void onFamilySelected() {
        nameTv.setText(family.getNameAndCardNumber());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both requests are cancelled when the screen goes away, including one started by a submit
        // just before leaving.
        ActivityRegistry.cancel(confirmRequest);
        ActivityRegistry.cancel(pendingRequest);
    }
}
