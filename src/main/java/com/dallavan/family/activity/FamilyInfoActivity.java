/*
 * Edits or deletes one family member held in the inherited familyVo. onCreate makes bottomLayout
 * visible, fills the fields from familyVo and wires the delete button. Delete asks for
 * confirmation, then calls auth/ainfo/contact/del. The saveFamilyInfo override sends the form to
 * auth/ainfo/contact/update. Each success shows a toast, posts DeleteFamilySuccessEvent or
 * ModifyFamilySuccessEvent and closes the screen. Each failure only shows a toast and stays.
 */
package com.dallavan.family.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.ConfirmDialog;
import com.dallavan.family.R;
import com.dallavan.family.event.DeleteFamilySuccessEvent;
import com.dallavan.family.event.ModifyFamilySuccessEvent;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/family/FamilyInfoActivity")
public class FamilyInfoActivity extends BaseFamilyInfoActivity {

    /**
     * Each is created on first use and reused. Both are cancelled in onDestroy.
     */
    private NetworkTask deleteRequest, updateRequest;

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
        ClickUtil.setOnClick(deleteFamilyTv, this::onDeleteClicked);
    }

    private void onDeleteClicked(View v) {
        new ConfirmDialog.Builder(context)
                .setMessage(getResString(R.string.family_are_you_sure_to_delete_family))
                .setNegativeButton(getResString(R.string.base_cancel), FamilyInfoActivity::onCancelDelete)
                .setPositiveButton(getResString(R.string.base_confirm), this::onDeleteConfirmed)
                .create().show();
    }

    /**
     * Static, since it only needs the dialog it dismisses.
     */
    private static void onCancelDelete(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteFamily();
    }

    private void deleteFamily() {
        showDefaultLoading();
        if (deleteRequest == null) {
            deleteRequest = new NetworkTask();
        }
        // The member is identified by familyVo.id, sent here as fid and as id in the update.
        deleteRequest.setUrl("auth/ainfo/contact/del")
                .addParameter("fid", familyVo.id)
                .onSuccess(this::onDeleteSuccess)
                .onFail(FamilyInfoActivity::onDeleteError)
                .onFinish(this::dismissLoadingDialog)
                .execute();
    }

    private void onDeleteSuccess(String code, String data, String msg) {
        ToastUtil.show(getResString(R.string.family_delete_success));
        // ChangeFamilyActivity listens for this event and reloads its list.
        EventBus.getDefault().post(new DeleteFamilySuccessEvent());
        finish();
    }

    private static void onDeleteError(int errorno, String error) {
        ToastUtil.show(error);
    }

    @Override
    protected void saveFamilyInfo() {
        showDefaultLoading();
        if (updateRequest == null) {
            updateRequest = new NetworkTask();
        }
        // Unlike CompleteInfoActivity, the ID number and birthdate are read from the visible edit
        // and text views. The dictionary ids are passed as values directly rather than as
        // concatenated strings.
        updateRequest.setUrl("auth/ainfo/contact/update")
                .addParameter("id", familyVo.id)
                .addParameter("realname", nameEdt.getText().toString())
                .addParameter("relation", relationDict.iid)
                .addParameter("cardtype", certificateType.iid)
                .addParameter("idcard", certificateNumEdt.getText().toString())
                .addParameter("sexcode", sexDict.iid)
                .addParameter("birthdate", birthdayTv.getText().toString())
                .addParameter("mobile", mobileEdt.getText().toString())
                .onSuccess(this::onUpdateSuccess)
                .onFail(FamilyInfoActivity::onUpdateError)
                .onFinish(this::dismissLoadingDialog)
                .execute();
    }

    private void onUpdateSuccess(String code, String data, String msg) {
        ToastUtil.show(getResString(R.string.family_modify_success));
        EventBus.getDefault().post(new ModifyFamilySuccessEvent());
        finish();
    }

    private static void onUpdateError(int errorno, String error) {
        ToastUtil.show(error);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkTaskUtil.cancel(deleteRequest);
        NetworkTaskUtil.cancel(updateRequest);
    }
}
