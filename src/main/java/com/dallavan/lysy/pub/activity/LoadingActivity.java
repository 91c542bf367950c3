/*
 * Splash screen that fades in its layout, then makes sure the app holds storage, phone-state and
 * at least one location permission before routing to the main tab screen. When the 1.5-second fade
 * ends, checkPermissions either moves straight on or shows a dialog whose tip names the missing
 * permissions. Accepting starts a chain that requests storage, then phone, then location, one at a
 * time. Each grant in onRequestPermissionsResult moves to the next step, and any denial shows a
 * toast and closes the screen. Refusing in the dialog closes it at once.
 */
package com.dallavan.lysy.pub.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.ConfirmDialog;
import com.dallavan.lysy.pub.R;
import com.umeng.analytics.MobclickAgent;

@Route(path = "/app/LoadingActivity")
public class LoadingActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate. hasPermission and the dialog builder read it, so neither
     * may run before onCreate.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.app_activity_loading);
        context = this;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Automatic activity duration tracking is turned off, so the analytics SDK does not time
        // pages by itself.
        MobclickAgent.openActivityDurationTrack(false);

        playIntroAnimation();

    }

    /**
     * APP启动动画
     */
    private void playIntroAnimation() {
        LinearLayout mRootLayout = findViewById(R.id.root_layout);
        // Fades the root layout from 10% to full opacity over 1500 ms. The permission check waits
        // for the end of this animation, so the splash stays up at least that long.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(1500);
        mRootLayout.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                checkPermissions();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    private void checkPermissions() {
        // Passes only when storage and phone state are both granted and at least one of fine or
        // coarse location is granted; either location grant is enough.
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                hasPermission(Manifest.permission.READ_PHONE_STATE) &&
                (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))
                ) {
            goToMain();
        } else {
            final ConfirmDialog.Builder dialog = new ConfirmDialog.Builder(context);
            dialog.setMessage(buildPermissionTip());
            dialog.setPositiveButton(getString(R.string.base_open), (dialog1, which) -> onOpenPermissionClick(dialog1, which));
            dialog.setNegativeButton(getString(R.string.base_refuse), (dialog1, which) -> onRefusePermissionClick(dialog1, which));
            // The dialog cannot be cancelled, so back presses and outside taps do not dismiss it;
            // the user must pick open or refuse.
            dialog.setCancelable(false);
            dialog.create().show();
        }
    }

    private void onOpenPermissionClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Starts the request chain at storage. Each step skips to the next one when its permission
        // is already held.
        requestStoragePermission();
    }

    private void onRefusePermissionClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Refusing ends the splash without navigating anywhere.
        exitApp();
    }

    // 根据缺少的权限选择提示文字，后面的条件优先
    private String buildPermissionTip() {
        // The generic tip stays when all three groups are missing. The six checks below each
        // describe one full state of storage, phone and location, so at most one of them matches.
        // For example, with storage granted, phone denied and no location, only the last check
        // matches, and the tip asks for phone and location.
        String tip = getString(R.string.app_please_open_permission);
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                hasPermission(Manifest.permission.READ_PHONE_STATE) &&
                (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))
                ) {
            tip = getString(R.string.app_please_open_sdcard_permission);
        }
        if (!hasPermission(Manifest.permission.READ_PHONE_STATE) &&
                hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))
                ) {
            tip = getString(R.string.app_please_open_phone_permission);
        }
        if (hasPermission(Manifest.permission.READ_PHONE_STATE) &&
                hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
                !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                ) {
            tip = getString(R.string.app_please_open_location_permission);
        }
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                !hasPermission(Manifest.permission.READ_PHONE_STATE) &&
                (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) || hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))
                ) {
            tip = getString(R.string.app_please_open_sdcard_and_phone_permission);
        }
        if (hasPermission(Manifest.permission.READ_PHONE_STATE) &&
                !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
                !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                ) {
            tip = getString(R.string.app_please_open_sdcard_and_location_permission);
        }
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                !hasPermission(Manifest.permission.READ_PHONE_STATE) &&
                !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
                !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                ) {
            tip = getString(R.string.app_please_open_phone_and_location_permission);
        }
        return tip;
    }

    private void requestStoragePermission() {
        // Request code 1 routes the reply to the storage branch of onRequestPermissionsResult.
        // Code 2 is used for phone and code 3 for location.
        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            //没有存储权限，则申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            requestPhonePermission();
        }
    }

    private void requestPhonePermission() {
        if (!hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            //没有电话权限，则申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
        } else {
            requestLocationPermission();
        }
    }

    private void requestLocationPermission() {
        // Asks only when both location permissions are missing, requesting fine and coarse
        // together under code 3. Holding either one goes straight to the main screen.
        if (!hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
                !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                ) {
            //没有定位权限，则申请权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
        } else {
            goToMain();
        }
    }

    private boolean hasPermission(String permission) {
        // Checks against the context stored in onCreate. Returns true only for PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling the superclass, so the activity's default
        // key handling, back included, is bypassed.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // An empty grantResults array, as happens when the request is interrupted, counts as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestPhonePermission();
            } else {
                // A denial is not asked again: a toast points the user to system settings and the
                // splash closes.
                ToastUtil.show(getString(R.string.app_please_open_sdcard_permission_in_setting));
                exitApp();
            }
        }
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
            } else {
                ToastUtil.show(getString(R.string.app_please_open_phone_permission_in_setting));
                exitApp();
            }
        }
        if (requestCode == 3) {
            // Needs both entries of the two-permission request and passes if either one is
            // granted. For example, fine denied but coarse granted still goes to the main screen.
            if (grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                goToMain();
            } else {
                ToastUtil.show(getString(R.string.app_please_open_location_permission_in_setting));
                exitApp();
            }
        }
    }

    private void goToMain() {
        // Navigates by route path. finish() removes the splash, so pressing back on the main
        // screen does not return to it.
        ARouter.getInstance()
                .build("/app/MainTabActivity")
                .navigation();
        finish();
    }

    private void exitApp() {
        // Lets the analytics SDK save its data, as it expects before the process is killed, then
        // finishes this activity.
        MobclickAgent.onKillProcess(context);
        finish();
    }
}
