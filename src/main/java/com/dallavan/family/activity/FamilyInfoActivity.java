package com.dallavan.family.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.net.RequestClient;
import com.dallavan.baselib.net.RequestUtil;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.ConfirmDialog;
import com.dallavan.family.R;
import com.dallavan.family.event.DeleteFamilySuccessEvent;
import com.dallavan.family.event.ModifyFamilySuccessEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows one family member for editing. The delete action sits in bottomLayout, which is made
 * visible here.
 */
@Route(path = "/family/FamilyInfoActivity")
public class FamilyInfoActivity extends BaseFamilyInfoActivity {

    private RequestClient deleteRequest, updateRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setListeners();
    }

    private void initViews() {
        initToolbar(getResString(R.string.family_personal_info));
        bottomLayout.setVisibility(View.VISIBLE);
        fillFamilyInfo();
    }

    private void setListeners() {
        ClickUtil.setClick(deleteFamilyTv, this::onSaveClicked);
    }

    /**
     * Deletion always goes through a confirmation dialog. Cancel only dismisses it.
     */
    private void onSaveClicked(View v) {
        new ConfirmDialog.Builder(context)
                .setMessage(getResString(R.string.family_are_you_sure_to_delete_family))
                .setNegativeButton(getResString(R.string.base_cancel), FamilyInfoActivity::onCancelDelete)
                .setPositiveButton(getResString(R.string.base_confirm), this::onExitClick)
                .create().show();
    }

    private static void onCancelDelete(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Dismisses the dialog before starting the delete request, so the loading dialog does not
     * appear over it.
     */
    private void onExitClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        initBirthdayPicker();
    }

    private void initBirthdayPicker() {
        showDefaultLoading();
        if (deleteRequest == null) {
            deleteRequest = new RequestClient();
        }
        // Deletes by familyVo.id, sent as fid.
        deleteRequest.url("auth/ainfo/contact/del")
                .addParam("fid", familyVo.id)
                .onSuccess(this::onDeleteSuccess)
                .onFail(FamilyInfoActivity::onDeleteError)
                .onComplete(this::dismissLoadingDialog)
                .post();
    }

    private void onDeleteSuccess(String requestCode, String result, String userInfo) {
        ToastUtil.showMessage(getResString(R.string.family_delete_success));
        // ChangeFamilyActivity reloads its list when this event arrives.
        EventBus.getDefault().post(new DeleteFamilySuccessEvent());
        finish();
    }

    private static void onDeleteError(int errorno, String error) {
        ToastUtil.showError(error);
    }

    @Override
    protected void onDialogCancel() {
        showDefaultLoading();
        if (updateRequest == null) {
            updateRequest = new RequestClient();
        }
        // birthdate is sent as the text currently shown in birthdayTv. Dictionary ids are passed
        // as values, not strings.
        updateRequest.url("auth/ainfo/contact/update")
                .addParam("id", familyVo.id)
                .addParam("realname", nameEdt.getText().toString())
                .addParam("relation", relationDict.iid)
                .addParam("cardtype", certificateType.iid)
                .addParam("idcard", certificateNumEdt.getText().toString())
                .addParam("sexcode", sexDict.iid)
                .addParam("birthdate", birthdayTv.getText().toString())
                .addParam("mobile", mobileEdt.getText().toString())
                .onSuccess(this::onUpdateSuccess)
                .onFail(FamilyInfoActivity::onUpdateError)
                .onComplete(this::dismissLoadingDialog)
                .post();
    }

    private void onUpdateSuccess(String requestCode, String result, String userInfo) {
        ToastUtil.showMessage(getResString(R.string.family_modify_success));
        EventBus.getDefault().post(new ModifyFamilySuccessEvent());
        finish();
    }

    private static void onUpdateError(int errorno, String error) {
        ToastUtil.showError(error);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either request may still be null if the user never deleted or saved.
        RequestUtil.cancel(deleteRequest);
        RequestUtil.cancel(updateRequest);
    }
}
