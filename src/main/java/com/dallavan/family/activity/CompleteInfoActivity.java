/*
 * Form for completing the logged-in user's own profile, using the fields and views of
 * BaseFamilyInfoActivity. If the session user already has an idcard, the form is filled by
 * fillFamilyInfo and the mobile field is locked. Otherwise the details from auth/ainfo/detail fill
 * it through fillForm. Saving sends the form to auth/ainfo/modify. On success, a dialog that
 * cannot be dismissed waits for confirmation, then writes the values into the session user, posts
 * CompleteInfoSuccessEvent, opens CertificateActivity and closes this screen.
 */
package com.dallavan.family.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.DictionaryUtils;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.event.CompleteInfoSuccessEvent;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.model.DictionaryVo;
import com.dallavan.baselib.model.LoginUserVo;
import com.dallavan.baselib.view.ConfirmDialog;
import com.dallavan.family.R;
import com.dallavan.family.model.UserDetailVo;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/family/CompleteInfoActivity")
public class CompleteInfoActivity extends BaseFamilyInfoActivity {

    /**
     * Each is created on first use and reused. Both are cancelled in onDestroy.
     */
    private NetworkTask detailRequest, modifyRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        initToolbar(getResString(R.string.family_complete_info));
        // Only in this branch is the mobile field made unfocusable and greyed with the tips
        // colour. In the other branch it stays editable after loading.
        if (!TextUtils.isEmpty(UserSession.getLoginUser().idcard)) {
            fillFamilyInfo();
            mobileEdt.setFocusable(false);
            mobileEdt.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
        } else {
            loadUserDetail();
        }
    }

    private void loadUserDetail() {
        showDefaultLoading();
        if (detailRequest == null) {
            detailRequest = new NetworkTask();
        }
        // The uid is sent as text by string concatenation. dismissLoadingDialog on finish pairs
        // with showDefaultLoading above.
        detailRequest.setUrl("auth/ainfo/detail")
                .addParameter("uid", "" + UserSession.getLoginUser().id)
                .onSuccess(this::onDetailLoaded)
                .onFail(CompleteInfoActivity::onDetailError)
                .onFinish(this::dismissLoadingDialog)
                .execute();
    }

    private void onDetailLoaded(String code, String data, String msg) {
        // A null result only shows a toast and leaves the form empty.
        UserDetailVo userDetailVo = JSON.parseObject(data, UserDetailVo.class);
        if (userDetailVo != null) {
            fillForm(userDetailVo);
        } else {
            ToastUtil.show(getResString(R.string.family_get_user_info_failed));
        }
    }

    private static void onDetailError(int errorno, String error) {
        ToastUtil.show(error);
    }

    private void fillForm(UserDetailVo vo) {
        // sexDict carries only the iid. Its title is looked up separately for display below.
        sexDict = new DictionaryVo();
        sexDict.iid = vo.sexcode;
        // An empty cardtype falls back to the first certificate type in the dictionary. Otherwise
        // cardtype must be numeric text, since Integer.parseInt throws on anything else.
        if (TextUtils.isEmpty(vo.cardtype)) {
            certificateType = DictionaryUtils.getCertificateTypes().get(0);
        } else {
            certificateType = new DictionaryVo();
            certificateType.iid = Integer.parseInt(vo.cardtype);
            certificateType.title = DictionaryUtils.getCertificateTitle(certificateType.iid);
        }
        // A birthdate of 0 counts as unset, so birthday keeps whatever value it already had.
        if (vo.birthdate != 0) {
            birthday = DateUtil.formatDate(vo.birthdate);
        }

        nameEdt.setText(vo.realname);
        sexTv.setText(DictionaryUtils.getSexTitle(sexDict.iid));
        certificateTypeTv.setText(certificateType.title);
        certificateNumEdt.setText(vo.idcard);
        birthdayTv.setText(birthday);
        mobileEdt.setText(vo.mobile);
    }

    @Override
    protected void saveFamilyInfo() {
        showDefaultLoading();
        if (modifyRequest == null) {
            modifyRequest = new NetworkTask();
        }
        // The ID number comes from the inherited idcard field, not from certificateNumEdt. mobile
        // and realname are sent untrimmed.
        modifyRequest.setUrl("auth/ainfo/modify")
                .addParameter("mobile", mobileEdt.getText().toString())
                .addParameter("realname", nameEdt.getText().toString())
                .addParameter("sexcode", "" + sexDict.iid)
                .addParameter("birthdate", birthday)
                .addParameter("cardtype", "" + certificateType.iid)
                .addParameter("idcard", idcard)
                .addParameter("uid", "" + UserSession.getLoginUser().id)
                .onSuccess(this::onModifySuccess)
                .onFail(CompleteInfoActivity::onModifyError)
                .onFinish(this::dismissLoadingDialog)
                .execute();
    }

    private void onModifySuccess(String code, String data, String msg) {
        showSaveSuccessDialog();
    }

    private static void onModifyError(int errorno, String error) {
        ToastUtil.show(error);
    }

    private void showSaveSuccessDialog() {
        // Cannot be cancelled, so the save can only end through onSaveSuccessConfirmed, which updates the
        // cache and leaves the screen.
        new ConfirmDialog.Builder(context)
                .setMessage(getResString(R.string.family_save_success))
                .setCancelable(false)
                .setPositiveButton("确定", this::onSaveSuccessConfirmed)
                .create().show();
    }

    private void onSaveSuccessConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        LoginUserVo userVo = UserSession.getLoginUser();
        // The cache stores the trimmed name, while the request above sent it untrimmed.
        userVo.realname = nameEdt.getText().toString().trim();
        userVo.sexcode = sexDict.iid;
        // Turns the display string back into the cached form, reversing DateUtil.formatDate in
        // fillForm.
        userVo.birthdate = DateUtil.parseDate(birthday);
        userVo.cardtype = "" + certificateType.iid;
        userVo.idcard = idcard;
        // The cache is saved before CompleteInfoSuccessEvent is posted, so subscribers read the new
        // values.
        UserSession.setLoginUser(userVo);
        EventBus.getDefault().post(new CompleteInfoSuccessEvent());
        ARouter.getInstance().build("/family/CertificateActivity")
                .withParcelable("familyVo", UserSession.getLoginFamilyVo())
                .navigation();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // detailRequest is still null when the profile already had an idcard, because
        // loadUserDetail never ran. modifyRequest is null until the first save.
        NetworkTaskUtil.cancel(detailRequest);
        NetworkTaskUtil.cancel(modifyRequest);
    }
}
