/*
 * Shows the app version and the service phone numbers, and lets the user call one of two numbers
 * from a dialog. Tapping the phone text opens the dialog. Choosing a number stores a call Intent
 * in callIntent, and dialPhone either starts it or asks for CALL_PHONE; onRequestPermissionsResult
 * starts the stored Intent once permission is granted. callIntent is kept across recreation
 * through the saved-instance Bundle, so the answer to the prompt can still place the call.
 */
package com.dallavan.lysy.pub.activity.my;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.activity.base.Base2Activity;
import com.dallavan.baselib.dialog.CustomDialog;
import com.dallavan.baselib.util.AppInfo;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.lysy.pub.R;

/**
 * 关于
 */
@Route(path = "/app/AboutActivity")
public class AboutActivity extends Base2Activity {

    @BindView(R.id.service_phone_num_tv)
    TextView servicePhoneNumTv;//客服电话

    @BindView(R.id.version_tv)
    TextView versionTv;

    /**
     * Holds the chosen number between the permission request and its result; it is null until a
     * number is picked.
     */
    private Intent callIntent; //拨打电话的Intent Action

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses servicePhoneNumTv, so that view must be bound before this line.
        initCallButton();
        // The permission answer can reach an activity recreated while the prompt was open
        if (savedInstanceState != null) {
            callIntent = savedInstanceState.getParcelable("callIntent");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending call so onCreate can restore it if the activity is recreated.
        outState.putParcelable("callIntent", callIntent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_about;
    }

    @Override
    protected void initViews() {
        initToolbar("关于");
        versionTv.setText(AppInfo.getVersionName(context));//当前版本号
        String serverPhoneNum = getResString(R.string.service_phone_num);
        String number1 = getResString(R.string.phone_number_01);
        String department1 = "(门诊部)";
        String number2 = getResString(R.string.phone_number_02);
        String department2 = "(信息科)";
        // The format resource takes three arguments in order: the zone number, then each number
        // with its department suffix, for example number1 + "(门诊部)".
        String phoneNumber = String.format(serverPhoneNum, getResString(R.string.zone_number), number1 + department1, number2 + department2);
        // The formatted string is parsed as HTML, so markup in the resource is rendered rather
        // than shown as text.
        servicePhoneNumTv.setText(Html.fromHtml(phoneNumber));
    }

    private void initCallButton() {
        ClickUtil.setOnClick(servicePhoneNumTv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.Builder dialog = new CustomDialog.Builder(AboutActivity.this);
                dialog.init().setCancelable(true).setContentView(R.layout.app_dialog_phone_call)
                        .setText(R.id.service_phonenum01_tv, getResString(R.string.zone_number) + "-" + getResString(R.string.phone_number_01) + "(门诊部)")
                        .setText(R.id.service_phonenum02_tv, getResString(R.string.zone_number) + "-" + getResString(R.string.phone_number_02) + "(信息科)")
                        .setOnClickListener(R.id.service_phonenum01_tv, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialed URI joins the zone and the number with no separator,
                                // while the dialog label puts "-" between them.
                                callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getResString(R.string.zone_number) + getResString(R.string.phone_number_01)));
                                dialPhone();
                                // The dialog closes whether the call started or a permission
                                // prompt was shown.
                                dialog.dismiss();
                            }
                        }).setOnClickListener(R.id.service_phonenum02_tv, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getResString(R.string.zone_number) + getResString(R.string.phone_number_02)));
                        dialPhone();
                        dialog.dismiss();

                    }
                }).show();
            }
        });
    }

    private void dialPhone() {
        // Before Android 6.0, CALL_PHONE is granted at install time, so the call starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasPermission(Manifest.permission.CALL_PHONE)) {
                startActivity(callIntent);
            } else {
                // Request code 123 must match the check in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 123);
            }
        } else {
            startActivity(callIntent);
        }
    }

    private boolean hasPermission(String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123) {
            // An empty grantResults means the prompt was interrupted, and it is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(callIntent);
            } else {
                ToastUtil.showLong("拨打电话权限被拒绝，您可以在系统设置中开启");
            }
        }
    }
}
