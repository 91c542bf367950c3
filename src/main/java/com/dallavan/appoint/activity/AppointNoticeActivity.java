/*
 * Shows the booking notice with a tappable hotline number and an agree toggle that gates the next
 * button. The toggle enables appointTv, which opens SelectDeptActivity. Tapping the number stores
 * a call intent and asks for confirmation. Confirming either starts the call or first asks for
 * CALL_PHONE permission under request code 123. The permission result then starts the same stored
 * intent.
 */
package com.dallavan.appoint.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.appoint.R;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.ConfirmDialog;

@Route(path = "/appoint/AppointNoticeActivity")
public class AppointNoticeActivity extends BaseActivity {

    private ImageView selectIv;
    private TextView appointTv;
    /**
     * Starts false; toggleAgreement flips it, and appointTv can be tapped only while it is true.
     */
    private boolean agreed;

    private String zoneNumber, phoneNumber;
    /**
     * Set when the number is tapped and kept in a field so that onRequestPermissionsResult can
     * start it after permission is granted.
     */
    private Intent callIntent;
    private ClickableSpan callSpan = new ClickableSpan() {
        @Override
        public void onClick(View view) {
            // The dial string joins zone and number without the hyphen that is shown to the user.
            callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + zoneNumber + phoneNumber));
            showCallConfirm(zoneNumber + "-" + phoneNumber);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_notice);
        initNotice();
        bindListeners();
    }

    private void initNotice() {
        initToolbar("");
        selectIv = findViewById(R.id.select_iv);
        appointTv = findViewById(R.id.appoint_tv);
        TextView noticeTv = findViewById(R.id.notice_tv);
        zoneNumber = getResString(R.string.zone_number);
        phoneNumber = getResString(R.string.phone_number_01);
        String number = zoneNumber + "-" + phoneNumber;

        String notice = getResString(R.string.appoint_notice);
        // The span starts at the first place the zone number appears and covers the length of
        // "zone-phone". The "****" placeholder must therefore be the first place in the notice
        // where that zone number occurs.
        notice = notice.replace("****", number);
        SpannableString spannableString = new SpannableString(notice);
        spannableString.setSpan(callSpan, notice.indexOf(zoneNumber), notice.indexOf(zoneNumber) + number.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        noticeTv.setText(spannableString);
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        noticeTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void bindListeners() {
        ClickUtil.setOnClick(appointTv, this::onNextClick);
        // The button starts out untappable until the user agrees.
        appointTv.setClickable(false);
        selectIv.setOnClickListener(this::toggleAgreement);
    }

    private void onNextClick(View view) {
        ARouter.getInstance().build("/appoint/SelectDeptActivity")
                .navigation();
        // Finishing here means that going back from department selection skips the notice.
        finish();
    }

    private void toggleAgreement(View view) {
        agreed = !agreed;
        if (agreed) {
            selectIv.setImageResource(R.drawable.base_icon_selected);
            appointTv.setBackgroundColor(ContextCompat.getColor(context, R.color.main));
            appointTv.setClickable(true);
        } else {
            selectIv.setImageResource(R.drawable.base_icon_unselected);
            appointTv.setBackgroundColor(ContextCompat.getColor(context, R.color.text_hint));
            appointTv.setClickable(false);
        }
    }

    /**
     * This parameter hides the phoneNumber field; it holds the hyphenated display form used in the
     * message.
     */
    private void showCallConfirm(String phoneNumber) {
        new ConfirmDialog.Builder(context)
                .setMessage("确定拨打电话" + phoneNumber + "吗？")
                .setNegativeButton("取消", AppointNoticeActivity::onCancelCall)
                .setPositiveButton("确定", this::onCallConfirmClick)
                .create()
                .show();
    }

    private static void onCancelCall(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    private void onCallConfirmClick(DialogInterface dialogInterface, int i) {
        callPhone();
        dialogInterface.dismiss();
    }

    private void callPhone() {
        if (hasCallPermission(Manifest.permission.CALL_PHONE)) {
            startActivity(callIntent);
        } else {
            // The result arrives in onRequestPermissionsResult with this same request code 123.
            ActivityCompat.requestPermissions(AppointNoticeActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 123);
        }
    }

    private boolean hasCallPermission(String permissionName) {
        int permission = ContextCompat.checkSelfPermission(context, permissionName);
        return (permission == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 123) {
            // An empty result array, such as from an interrupted request, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(callIntent);
            } else {
                ToastUtil.show("拨打电话权限被拒绝，您可以在系统设置中开启");
            }
        }
    }
}
