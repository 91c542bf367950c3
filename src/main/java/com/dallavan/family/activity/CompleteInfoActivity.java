package com.dallavan.family.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.DictionaryUtil;
import com.dallavan.baselib.UserManager;
import com.dallavan.baselib.event.ProfileChangedEvent;
import com.dallavan.baselib.net.RequestClient;
import com.dallavan.baselib.net.RequestUtil;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.model.DictionaryVo;
import com.dallavan.baselib.model.LoginUserVo;
import com.dallavan.baselib.view.ConfirmDialog;
import com.dallavan.family.R;
import com.dallavan.family.model.UserDetailVo;

import org.greenrobot.eventbus.EventBus;

/**
 * Completes the logged-in user's own profile. On success it updates the cached user and opens
 * CertificateActivity.
 */
@Route(path = "/family/CompleteInfoActivity")
public class CompleteInfoActivity extends BaseFamilyInfoActivity {

    private RequestClient detailRequest, modifyRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        initToolbar(getResString(R.string.family_complete_info));
        // A user who already has an idcard is filled from local data and cannot edit the mobile
        // field. Otherwise the details are fetched from the server.
        if (!TextUtils.isEmpty(UserManager.getUser().idcard)) {
            fillFamilyInfo();
            mobileEdt.setFocusable(false);
            mobileEdt.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
        } else {
            setListeners();
        }
    }

    private void setListeners() {
        showDefaultLoading();
        if (detailRequest == null) {
            detailRequest = new RequestClient();
        }
        // The uid is sent as a string built from the cached user id.
        detailRequest.url("auth/ainfo/detail")
                .addParam("uid", "" + UserManager.getUser().id)
                .onSuccess(this::onDetailLoaded)
                .onFail(CompleteInfoActivity::onDetailError)
                .onComplete(this::dismissLoadingDialog)
                .post();
    }

    private void onDetailLoaded(String requestCode, String result, String userInfo) {
        // A payload that parses to null is reported with a toast, and the form stays unfilled.
        UserDetailVo userDetailVo = JSON.parseObject(result, UserDetailVo.class);
        if (userDetailVo != null) {
            fillForm(userDetailVo);
        } else {
            ToastUtil.showMessage(getResString(R.string.family_get_user_info_failed));
        }
    }

    private static void onDetailError(int errorno, String error) {
        ToastUtil.showMessage(error);
    }

    private void fillForm(UserDetailVo vo) {
        sexDict = new DictionaryVo();
        sexDict.iid = vo.sexcode;
        // An empty cardtype falls back to the first dictionary card type. Otherwise it must be
        // numeric text, or Integer.parseInt throws NumberFormatException.
        if (TextUtils.isEmpty(vo.cardtype)) {
            certificateType = DictionaryUtil.getCardTypes().get(0);
        } else {
            certificateType = new DictionaryVo();
            certificateType.iid = Integer.parseInt(vo.cardtype);
            certificateType.title = DictionaryUtil.getCardTypeName(certificateType.iid);
        }
        // A birthdate of 0 means unset, so birthday keeps its previous value.
        if (vo.birthdate != 0) {
            birthday = DateUtil.formatDate(vo.birthdate);
        }

        nameEdt.setText(vo.realname);
        sexTv.setText(DictionaryUtil.getSexName(sexDict.iid));
        certificateTypeTv.setText(certificateType.title);
        certificateNumEdt.setText(vo.idcard);
        birthdayTv.setText(birthday);
        mobileEdt.setText(vo.mobile);
    }

    @Override
    protected void onDialogCancel() {
        showDefaultLoading();
        if (modifyRequest == null) {
            modifyRequest = new RequestClient();
        }
        // Numeric fields are sent as strings. The id number comes from the idcard field, not from
        // certificateNumEdt.
        modifyRequest.url("auth/ainfo/modify")
                .addParam("mobile", mobileEdt.getText().toString())
                .addParam("realname", nameEdt.getText().toString())
                .addParam("sexcode", "" + sexDict.iid)
                .addParam("birthdate", birthday)
                .addParam("cardtype", "" + certificateType.iid)
                .addParam("idcard", idcard)
                .addParam("uid", "" + UserManager.getUser().id)
                .onSuccess(this::onModifySuccess)
                .onFail(CompleteInfoActivity::onModifyError)
                .onComplete(this::dismissLoadingDialog)
                .post();
    }

    /**
     * Only opens the confirmation dialog. The local user is updated when that dialog is confirmed.
     */
    private void onModifySuccess(String requestCode, String result, String userInfo) {
        initBirthdayPicker();
    }

    private static void onModifyError(int errorno, String error) {
        ToastUtil.showMessage(error);
    }

    private void initBirthdayPicker() {
        // Cannot be cancelled, so the save can only end through onExitClick, which updates the
        // cache and leaves the screen.
        new ConfirmDialog.Builder(context)
                .setMessage(getResString(R.string.family_save_success))
                .setCancelable(false)
                .setPositiveButton("确定", this::onExitClick)
                .create().show();
    }

    private void onExitClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        LoginUserVo userVo = UserManager.getUser();
        userVo.realname = nameEdt.getText().toString().trim();
        userVo.sexcode = sexDict.iid;
        // birthday holds the formatted date string, so it is parsed back before being stored on
        // the user.
        userVo.birthdate = DateUtil.parseDate(birthday);
        userVo.cardtype = "" + certificateType.iid;
        userVo.idcard = idcard;
        // The cache is saved before ProfileChangedEvent is posted, so subscribers read the new
        // values.
        UserManager.saveUser(userVo);
        EventBus.getDefault().post(new ProfileChangedEvent());
        ARouter.getInstance().build("/family/CertificateActivity")
                .withObject("familyVo", UserManager.getFamilyVo())
                .navigation();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only one of these requests may have been created. Which one depends on the idcard branch
        // in initViews.
        RequestUtil.cancel(detailRequest);
        RequestUtil.cancel(modifyRequest);
    }
}
