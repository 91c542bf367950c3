/*
 * Adds a new family member on top of the shared form. It shows the relation row and makes the
 * mobile field editable. Once the base validation passes, it posts the form to the contact-add
 * endpoint. On success a non-cancelable dialog waits for its button, which posts
 * AddFamilySuccessEvent and reloads the contact list. The entry matching the typed idcard then
 * opens CertificateActivity and this screen closes. Both NetworkTask instances are created on
 * first use, reused on later calls and cancelled in onDestroy.
 */
package com.dallavan.family.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.ConfirmDialog;
import com.dallavan.family.R;
import com.dallavan.family.event.AddFamilySuccessEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

@Route(path = "/family/AddFamilyActivity")
public class AddFamilyActivity extends BaseFamilyInfoActivity {

    /**
     * Created on the first save and reused for any later save from this screen.
     */
    private NetworkTask saveRequest;
    private NetworkTask queryRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, because the base class binds the views these calls change.
        initAddFamilyViews();
    }

    private void initAddFamilyViews() {
        initToolbar(getResString(R.string.family_add_family));

        relationLayout.setVisibility(View.VISIBLE);
        // A new member needs a phone number, and validateAndSave requires and checks it whenever
        // isAddFamily is set.
        mobileEdt.setFocusable(true);
        mobileEdt.setFocusableInTouchMode(true);
        mobileEdt.setHint(getResString(R.string.base_input_mobile_number_please));
        mobileEdt.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
    }

    @Override
    protected void saveFamilyInfo() {
        showDefaultLoading();
        if (saveRequest == null) saveRequest = new NetworkTask();
        // relation, sexcode and cardtype send the iid of the dictionary entries chosen in the
        // pickers or by idcard autofill; birthdate sends the displayed yyyy-MM-dd text.
        saveRequest.setUrl("auth/ainfo/contact/add")
                .addParameter("realname", nameEdt.getText().toString())
                .addParameter("mobile", mobileEdt.getText().toString())
                .addParameter("relation", relationDict.iid)
                .addParameter("sexcode", sexDict.iid)
                .addParameter("birthdate", birthdayTv.getText().toString())
                .addParameter("cardtype", certificateType.iid)
                .addParameter("idcard", certificateNumEdt.getText().toString())
                .onSuccess((code, data, msg) -> onSaveSuccess(code, data, msg))
                .onFail(AddFamilyActivity::showMessage)
                .onFinish(this::dismissLoadingDialog)
                .execute();
    }

    /**
     * The add response data is not read; the new record is found later by its idcard.
     */
    private void onSaveSuccess(String code, String data, String msg) {
        new ConfirmDialog.Builder(context)
                .setMessage(getResString(R.string.family_save_success))
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> onSaveSuccessConfirmed(dialog, which))
                .create()
                .show();
    }

    private void onSaveSuccessConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        EventBus.getDefault().post(new AddFamilySuccessEvent());
        // Reads the idcard text again at this point, so the lookup uses whatever the field holds
        // when the dialog button is pressed.
        loadFamilyByIdcard(certificateNumEdt.getText().toString());
    }

    private static void showMessage(int code, String msg) {
        ToastUtil.show(msg);
    }

    private void loadFamilyByIdcard(String idcard) {
        showLoading("正在获取就诊人信息...");
        if (queryRequest == null) queryRequest = new NetworkTask();
        queryRequest.setUrl("auth/ainfo/contact/list")
                .onSuccess((code, json, msg) -> onFamilyListLoaded(idcard, code, json, msg))
                .onFail(AddFamilyActivity::showError)
                .onFinish(this::dismissLoadingDialog)
                .execute();
    }

    private void onFamilyListLoaded(String idcard, String code, String json, String msg) {
        List<FamilyVo> familyVoList = JSON.parseArray(json, FamilyVo.class);
        // An empty or unparsable list and a list with no matching idcard give different toasts,
        // and both keep the user on this screen.
        if (familyVoList != null && familyVoList.size() > 0) {
            FamilyVo familyVo = findFamilyByIdcard(familyVoList, idcard);
            if (familyVo != null) {
                ARouter.getInstance().build("/family/CertificateActivity")
                        .withParcelable("familyVo", familyVo)
                        .navigation();
                // Finishing means going back from CertificateActivity does not return to the
                // filled-in add form.
                finish();
            } else {
                ToastUtil.show("未获取到就诊人信息");
            }
        } else {
            ToastUtil.show("获取就诊人信息失败");
        }
    }

    private static void showError(int code, String msg) {
        ToastUtil.show(msg);
    }

    /**
     * Returns the first entry whose idcard equals the typed text, or null. equals is called on the
     * typed text, so entries with a null idcard just do not match.
     */
    private FamilyVo findFamilyByIdcard(List<FamilyVo> familyVoList, String idcard) {
        FamilyVo familyVo = null;
        for (FamilyVo vo : familyVoList) {
            if (idcard.equals(vo.idcard)) {
                familyVo = vo;
                break;
            }
        }
        return familyVo;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either task may still be null here if that request was never started.
        NetworkTaskUtil.cancel(saveRequest);
        NetworkTaskUtil.cancel(queryRequest);
    }
}
