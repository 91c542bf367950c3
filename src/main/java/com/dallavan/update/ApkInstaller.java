/*
 * Launches the system package installer for a downloaded APK, then ends the app's own process.
 * installApk builds an ACTION_VIEW intent with the APK MIME type. On Android 7.0 and later the
 * file is exposed through a FileProvider whose authority is the application id from ARouter's
 * IAppService plus ".provider". Older versions use a plain file URI. After the installer starts,
 * the process is killed at once before 8.0, or after a one-second delay on a new thread from 8.0
 * on.
 */
package com.dallavan.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.arouter.IAppService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 安装Apk并结束应用进程
 */
public class ApkInstaller {

    /**
     * Lazily created on the first getInstance call. The class holds no other state.
     */
    private static ApkInstaller instance;

    private ApkInstaller() {
    }

    public static ApkInstaller getInstance() {
        if (instance == null) {
            instance = new ApkInstaller();
        }
        return instance;
    }

    /**
     * 安装Apk
     *
     * @param activity context
     * @param file     apk file
     */
    public void installApk(Activity activity, File file) {
        if (file == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri apkUri;
        // From 7.0 on, the installer is given a content URI and a read grant instead of a raw file
        // path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0
            String applicationId = ARouter.getInstance().navigation(IAppService.class).getApplicationId();
            apkUri = FileProvider.getUriForFile(activity, applicationId + ".provider", file);//在AndroidManifest中的android:authorities值
            activity.grantUriPermission(applicationId, apkUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(file);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// android 8.0
            new Thread(() -> exitAfterDelay(activity)).start();
        } else {
            exitApp(activity);
        }
    }

    private void exitAfterDelay(Activity activity) {
        SystemClock.sleep(1000);
        exitApp(activity);
    }

    /**
     * Notifies the analytics agent that the process is ending, then kills the current process by
     * its pid.
     */
    private void exitApp(Activity activity) {
        MobclickAgent.onKillProcess(activity);
        Process.killProcess(Process.myPid());
        if (activity != null) {
            activity.finish();
        }
    }
}
