/*
 * Robolectric tests of the My tab, the avatar upload, the settings screen and the about screen.
 * openMyTab() builds the main activity, keeps its ActivityController so a test can recreate it,
 * and switches to the My tab. badge() reports which drawable resource the certificate icon was
 * created from. pick() and pickAndCrop() drive the avatar flow by hand: click the avatar, choose
 * the album, answer the GET_CONTENT request with an image Uri, then answer the crop request. The
 * crop request's output extra names the file that the test fills with the cropped bytes.
 */
package com.dallavan.lysy.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.dallavan.account.activity.AccountSettingActivity;
import com.dallavan.account.activity.LoginActivity;
import com.dallavan.appoint.activity.AppointRecordActivity;
import com.dallavan.baselib.UserSession;
import com.dallavan.baselib.event.CertificateSuccessEvent;
import com.dallavan.baselib.event.LogoutEvent;
import com.dallavan.baselib.event.UpdateCertificatedStatusEvent;
import com.dallavan.family.activity.CompleteInfoActivity;
import com.dallavan.family.activity.MyFamilyListActivity;
import com.dallavan.lysy.pub.activity.MainTabActivity;
import com.dallavan.lysy.pub.activity.my.AboutActivity;
import com.dallavan.lysy.pub.activity.my.SettingActivity;
import com.dallavan.test.AppTestBase;
import com.dallavan.test.Views;

import hospital.Account;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class MyTest extends AppTestBase {
    /**
     * Kept so that the avatar test can call recreate() while a camera result is still pending.
     */
    private ActivityController<MainTabActivity> controller;
    private MainTabActivity main;
    private View root;

    private void openMyTab() {
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        main = controller.get();
        root = main.getWindow().getDecorView();
        Views.tap(root, app.getString(R.string.app_my));
    }

    /**
     * Compared with R.drawable ids: app_certificated or app_not_certificate.
     */
    private int badge() {
        return shadowOf(((ImageView) root.findViewById(R.id.certificate_iv)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void loggedOutAndInStatesTheBadgeAndTheLinks() {
        openMyTab();
        // Logged out, the login link opens LoginActivity and the complete-info link only shows the
        // log-in-first toast.
        assertEquals(LoginActivity.class.getName(), open(root, app.getString(R.string.app_login)).getComponent().getClassName());
        open(root, app.getString(R.string.app_complete_info));
        assertEquals("请先登录", toast());

        loginDemo();
        // Posting the login event refreshes the header: the user's name is shown and the login
        // link is hidden.
        EventBus.getDefault().post(new com.dallavan.account.event.LoginSuccessEvent());
        assertTrue(shows(root, "张三"));
        assertFalse(shows(root, app.getString(R.string.app_login)));
        // The demo user starts out certified. The badge then follows the events:
        // UpdateCertificatedStatusEvent switches it to app_not_certificate, and
        // CertificateSuccessEvent(true) switches it back.
        assertEquals(R.drawable.app_certificated, badge());
        EventBus.getDefault().post(new UpdateCertificatedStatusEvent());
        assertEquals(R.drawable.app_not_certificate, badge());
        EventBus.getDefault().post(new CertificateSuccessEvent(true));
        assertEquals(R.drawable.app_certificated, badge());

        assertEquals(MyFamilyListActivity.class.getName(), open(root, app.getString(R.string.app_my_family)).getComponent().getClassName());
        assertEquals(AppointRecordActivity.class.getName(), open(root, app.getString(R.string.app_record_appoint)).getComponent().getClassName());
        Intent complete = open(root, app.getString(R.string.app_complete_info));
        // From this tab, the complete-info screen opens with isCanModify false, unlike the home
        // tab's missing-ID path.
        assertFalse(complete.getBooleanExtra("isCanModify", true));
        assertEquals(CompleteInfoActivity.class.getName(), complete.getComponent().getClassName());
        // The account query item has no route behind it, so only the not-supported toast appears.
        open(root, app.getString(R.string.app_account_query));
        assertEquals("医院暂不支持该功能", toast());
        assertEquals(SettingActivity.class.getName(), open(root, app.getString(R.string.app_system_setting)).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), open(root, app.getString(R.string.app_about)).getComponent().getClassName());

        // The session is cleared before LogoutEvent is posted; the tab then shows the login link
        // again.
        UserSession.clear();
        EventBus.getDefault().post(new LogoutEvent());
        assertTrue(shows(root, app.getString(R.string.app_login)));
    }

    /** Taps the avatar and picks this image in the album; returns the crop request that follows. */
    private ShadowActivity.IntentForResult pick(Uri image) {
        // The clock moves a second before every avatar click, because a test calls pick several
        // times in a row.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        root.findViewById(R.id.header_iv).performClick();
        Views.tap(dialog(), app.getString(R.string.app_select_album));
        ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // receiveResult matches the pending request by its intent and delivers RESULT_OK with the
        // image Uri as data, which leads to the crop request.
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(image));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        return crop;
    }

    /** Picks a file in the album and "crops" it to the bytes given. */
    private void pickAndCrop(byte[] cropped) throws Exception {
        // An empty photo.jpg under the external files dir, so the album answer is a file Uri with
        // a real local path.
        File photo = new File(app.getExternalFilesDir(null), "photo.jpg");
        new FileOutputStream(photo).close();
        ShadowActivity.IntentForResult crop = pick(Uri.fromFile(photo));
        // The crop request's output extra is a file Uri. The test writes the bytes to its path,
        // where a crop app would put the result.
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.intent.getParcelableExtra("output")).getPath())) {
            out.write(cropped);
        }
        // The crop answer carries no data; the cropped image is read from the output file.
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void theAvatarIsCroppedUploadedSavedAndShown() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Account a = loginDemo();
        openMyTab();
        // A zero-byte crop ends with the empty-avatar-file toast.
        pickAndCrop(new byte[0]);
        waitFor(() -> "头像文件为空".equals(toast()));

        // Three bytes are uploaded. The server's account gets a header value, and the logged-in
        // user's header is set to that same value.
        pickAndCrop(new byte[]{1, 2, 3});
        waitFor(() -> "头像上传成功".equals(toast()));
        assertNotNull(a.header);
        assertEquals(a.header, UserSession.getLoginUser().header);
        // an album image with no local path (another app's provider) is cropped as returned
        Uri shared = Uri.parse("content://gallery.app/images/7");
        // A content Uri with no file path is passed to the crop request unchanged as its data.
        assertEquals(shared, pick(shared).intent.getData());

        // the camera: CAMERA asked at run time, then the capture
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        root.findViewById(R.id.header_iv).performClick();
        Views.tap(dialog(), app.getString(R.string.app_take_photo));
        // Taking a photo first requests CAMERA with request code 1; the capture intent only
        // follows once that is granted.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // the app is recreated while the camera app is open: the photo is still cropped
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test writes the photo into UserSession's storage dir, under the name the capture's
        // output Uri ends with.
        try (FileOutputStream out = new FileOutputStream(new File(UserSession.getStorageDir(), photo.getLastPathSegment()))) {
            out.write(1);
        }
        // After recreate() the new activity is a different instance. The capture result, delivered
        // with null data, still leads to a crop request, so the photo's file is found without the
        // first instance.
        main = controller.recreate().get();
        shadowOf(main).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        assertEquals("com.android.camera.action.CROP", shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void settingsKeepTheReminderAndLogOutWhateverTheReply() {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        root = s.getWindow().getDecorView();
        // Logged out, the log-out entry is hidden and account setting is gated by login.
        assertFalse(shows(root, app.getString(R.string.app_log_out)));
        assertEquals(LoginActivity.class.getName(), open(root, app.getString(R.string.app_account_setting)).getComponent().getClassName());
        assertEquals("请先登录", toast());
        open(root, app.getString(R.string.app_suggest));
        assertEquals("正在开发中...", toast());
        // Tapping the reminder switch turns isRemindMsg off. A new SettingActivity shows
        // app_btn_off, so the switch is built from the stored value.
        root.findViewById(R.id.remind_iv).performClick();
        assertFalse(UserSession.isRemindMsg());
        s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        root = s.getWindow().getDecorView();
        assertEquals(R.drawable.app_btn_off, shadowOf(((ImageView) root.findViewById(R.id.remind_iv)).getDrawable()).getCreatedFromResId());

        loginDemo();
        s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        root = s.getWindow().getDecorView();
        assertEquals(AccountSettingActivity.class.getName(), open(root, app.getString(R.string.app_account_setting)).getComponent().getClassName());
        // The log-out entry asks for confirmation first. After confirming, the screen finishes,
        // the session is no longer logged in, and LoginActivity is started.
        open(root, app.getString(R.string.app_log_out));
        assertTrue(shows(dialog(), app.getString(R.string.app_log_out_confirm)));
        Views.tap(dialog(), app.getString(R.string.base_confirm));
        waitFor(s::isFinishing);
        assertFalse(UserSession.isLogin());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutShowsTheVersionAndCallsANumberOnceCallPhoneIsGranted() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        root = about.getWindow().getDecorView();
        // The version name shown is 1.0.0.
        assertTrue(shows(root, "1.0.0"));
        root.findViewById(R.id.service_phone_num_tv).performClick();
        assertTrue(shows(dialog(), "0000-88880002(信息科)"));
        // Picking a number requests CALL_PHONE with code 123 before any call is placed.
        Views.tap(dialog(), "0000-88880001(门诊部)");
        assertEquals(123, shadowOf(about).getLastRequestedPermission().requestCode);
        // A denied answer only shows the toast and starts nothing. The granted answer that follows
        // starts ACTION_CALL.
        about.onRequestPermissionsResult(123, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("拨打电话权限被拒绝，您可以在系统设置中开启", toast());
        about.onRequestPermissionsResult(123, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Only the digits of the picked entry are dialled: "0000-88880001(门诊部)" becomes
        // tel:000088880001, without the hyphen and the label.
        assertEquals("tel:000088880001", call.getDataString());
    }
}
