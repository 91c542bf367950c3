/*
 * Settings screen: shows the logout button only while logged in, toggles the message-reminder flag
 * in UserSession, and opens account settings only for a logged-in user. Logout asks for
 * confirmation and calls "auth/ainfo/logout". When that request finishes, it clears the session,
 * posts LogoutEvent, opens the login screen and closes this activity.
 */
package com.dallavan.lysy.pub.activity.my;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.activity.base.Base2Activity;
import com.dallavan.baselib.event.LogoutEvent;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.net.NetworkTaskUtil;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.ConfirmDialog;
import com.dallavan.lysy.pub.R;
import com.jakewharton.rxbinding2.view.RxView;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.TimeUnit;

/**
 * 系统设置
 */
@Route(path = "/app/SettingActivity")
public class SettingActivity extends Base2Activity {

    @BindView(R.id.account_setting_layout)
    LinearLayout mAccountSettingLayout;

    @BindView(R.id.suggest_layout)
    LinearLayout mSuggestLayout;

    @BindView(R.id.exit_tv)
    TextView mExitTv;

    @BindView(R.id.remind_iv)
    ImageView mRemindIv;

    private NetworkTask request;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_setting;
    }

    @Override
    protected void initViews() {
        initToolbar(getResString(R.string.app_system_setting));
        // Visibility is set once here; onLogoutFinished hides the button again after logout.
        mExitTv.setVisibility(UserSession.isLogin() ? View.VISIBLE : View.GONE);
        updateRemindIcon();
        initClickListeners();
    }

    @SuppressLint("CheckResult")
    private void initClickListeners() {
        // throttleFirst drops taps that come within a second of the last accepted one.
        // requireLogin emits nothing when logged out, so navigation happens only for a logged-in
        // user.
        RxView.clicks(mAccountSettingLayout)
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(ignored -> requireLogin())
                .subscribe(aBoolean -> ARouter.getInstance().build("/account/AccountSettingActivity").navigation());

        Log.d("99999", "LocalData.isRemindMsg():===" + UserSession.isRemindMsg());

        mRemindIv.setOnClickListener(view -> toggleRemind(view));
        ClickUtil.setOnClick(mSuggestLayout, view -> showDevelopingToast(view));

        // Throttled the same way, so rapid taps open at most one confirmation dialog per second.
        RxView.clicks(mExitTv).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(aVoid -> showLogoutConfirm(aVoid));
    }

    private void toggleRemind(View v) {
        // Flips the stored flag, then redraws the icon from the stored value so the two stay in
        // step.
        UserSession.setRemindMsg(!UserSession.isRemindMsg());
        Log.e("99999", "LocalData.isRemindMsg():===" + UserSession.isRemindMsg());
        updateRemindIcon();
    }

    private static void showDevelopingToast(View view) {
        ToastUtil.show("正在开发中...");
    }

    /**
     * The dialog is not cancelable, so it closes only through its buttons.
     */
    private void showLogoutConfirm(Object aVoid) throws Exception {
        new ConfirmDialog.Builder(context)
                .setMessage(getResString(R.string.app_log_out_confirm))
                .setCancelable(false)
                .setPositiveButton(getResString(R.string.base_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestLogout();
                    }
                })
                .setNegativeButton(getResString(R.string.base_cancel), (dialog, which) -> onCancelClick(dialog, which))
                .create()
                .show();
    }

    private static void onCancelClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void updateRemindIcon() {
        if (UserSession.isRemindMsg()) {
            mRemindIv.setImageResource(R.drawable.app_btn_on);
        } else {
            mRemindIv.setImageResource(R.drawable.app_btn_off);
        }
    }

    /**
     * When logged out, it prompts, opens login and returns an empty Observable, so the flatMap in
     * initClickListeners passes nothing on. Otherwise it emits a single true.
     */
    private ObservableSource<Boolean> requireLogin() {
        if (!UserSession.isLogin()) {
            ToastUtil.show(getResString(R.string.base_login_please));
            ARouter.getInstance().build("/account/LoginActivity").navigation();
            return Observable.empty();
        }
        return Observable.just(true);
    }

    /**
     * Only onFinish is registered, so the local logout in onLogoutFinished is driven by
     * completion alone, not by a success result.
     */
    private void requestLogout() {
        showLoading("正在退出登录...");
        // One NetworkTask is reused across attempts and cancelled in onDestroy.
        if (request == null) {
            request = new NetworkTask();
        }
        request
                .setUrl("auth/ainfo/logout")
                .onFinish(() -> onLogoutFinished())
                .execute();
    }

    /**
     * Local logout happens here in this order: the session is cleared before LogoutEvent is
     * posted, then login opens and this screen finishes.
     */
    private void onLogoutFinished() {
        dismissLoadingDialog();
        mExitTv.setVisibility(View.GONE);
        UserSession.clear();
        EventBus.getDefault().post(new LogoutEvent());
        ARouter.getInstance().build("/account/LoginActivity").navigation();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the logout request if the screen is destroyed first; request stays null if
        // logout was never tried.
        NetworkTaskUtil.cancel(request);
    }
}
