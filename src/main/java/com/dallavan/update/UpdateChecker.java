/*
 * Asks the version endpoint whether a newer build exists for the current version code, and shows
 * either an update prompt or an up-to-date message. A reply counts as an update only when it
 * carries both a download URL and a description. isForceUpdate then chooses between two prompts.
 * One has a single button and starts ApkDownloadThread with its blocking progress dialog. The
 * other has two buttons, and its confirm starts NotificationDownloadThread. Both confirm paths
 * show the activity's loading indicator and set mIsDownLoadingUpdate. The download threads later
 * hide the indicator and clear the flag.
 */
package com.dallavan.update;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.base.BaseLoadingActivity;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.net.NetworkTask;
import com.dallavan.baselib.util.AppInfo;
import com.dallavan.baselib.util.StringUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.ConfirmDialog;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

public class UpdateChecker {

    /**
     * Must also be a BaseLoadingActivity, because the loading indicator calls cast it.
     */
    private RxAppCompatActivity activity;
    /**
     * Holds the last parsed reply. showUpdateDialog and both confirm handlers read it after
     * checkUpdate succeeds.
     */
    private UpdateInfoVo mCurrentUpdateInfo;

    public UpdateChecker(RxAppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * 检测版本更新
     *
     * @param silent 为true时没有新版本不弹出提示
     */
    public void checkUpdate(final boolean silent) {
        // 请求最新版本信息
        new NetworkTask()
                .setUrl("version")
                .addParameter("appcode", "android_pub")
                .addParameter("appversion", String.valueOf(AppInfo.getVersionCode(activity)))
                .onSuccess((code, data, msg) -> {
                    // Parsed with fastjson. A null result falls through to the no-update message.
                    mCurrentUpdateInfo = JSON.parseObject(data, UpdateInfoVo.class);
                    if (mCurrentUpdateInfo != null) {
                        // Both the URL and the description must be non-empty. A reply missing
                        // either is treated as no update.
                        if (!TextUtils.isEmpty(mCurrentUpdateInfo.appurl) &&
                                !TextUtils.isEmpty(mCurrentUpdateInfo.des)) {// 有下载地址和更新说明时提示更新
                            showUpdateDialog();
                        } else {
                            showNoUpdateDialog(silent);
                        }
                    } else {
                        showNoUpdateDialog(silent);
                    }
                })
                .onFail((code, msg) -> ToastUtil.show(msg))
                .onFinish(() -> ((BaseLoadingActivity) activity).dismissLoadingDialog())
                .execute();
    }

    /**
     * Shows nothing when silent is true. Otherwise a dismissable dialog shows the current version
     * name.
     */
    private void showNoUpdateDialog(final boolean silent) {
        if (!silent) {
            String content = AppInfo.getVersionName(activity) + ",\n已是最新版,无需更新!";
            ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
            builder.setMessage(content)
                    .setCancelable(true)
                    .setPositiveButton("", (dialog, which) -> dialog.dismiss())
                    .create()
                    .show();
        }
    }

    /**
     * 显示更新提示对话框
     */
    private void showUpdateDialog() {
        String versionName = AppInfo.getVersionName(activity);

        StringBuilder builder = new StringBuilder();
        builder.append("");
        builder.append(versionName).append("\n");
        builder.append("").append("\n");
        if (mCurrentUpdateInfo.des != null) {
            builder.append(StringUtil.format(mCurrentUpdateInfo.des, "", "\n")).append("\n");
        }
        builder.append("");
        ConfirmDialog.Builder confirmDialogBuilder = new ConfirmDialog.Builder(activity);
        confirmDialogBuilder
                .setMessage(builder.toString())
                .setCancelable(false);

        // 设置是否强制升级
        if (mCurrentUpdateInfo.isForceUpdate()) {
            // A forced update offers only the confirm button.
            confirmDialogBuilder.setPositiveButton("", this::onForceUpdateConfirm);
        } else {
            confirmDialogBuilder
                    .setPositiveButton("", this::onUpdateConfirm)
                    .setNegativeButton("", UpdateChecker::onUpdateCancel);
        }
        confirmDialogBuilder.create().show();
    }

    private void onForceUpdateConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        ((BaseLoadingActivity) activity).showDefaultLoading();
        // Built from the offered version and ".apk". Both download paths use the same name and
        // directory, so a partial file from either one can be resumed by the other.
        String fileName = "" + mCurrentUpdateInfo.appversion + ".apk";
        new ApkDownloadThread(activity, mCurrentUpdateInfo.appurl, fileName).start();
        // The flag is set once the download thread has been started.
        BaseApplication.getInstance().mIsDownLoadingUpdate = true;
    }

    private void onUpdateConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        ((BaseLoadingActivity) activity).showDefaultLoading();
        String fileName = "" + mCurrentUpdateInfo.appversion + ".apk";
        new NotificationDownloadThread(
                activity,
                mCurrentUpdateInfo.appurl,
                fileName
        ).start();
        BaseApplication.getInstance().mIsDownLoadingUpdate = true;
    }

    /**
     * Static because it touches no instance state; declining only closes the dialog.
     */
    private static void onUpdateCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
