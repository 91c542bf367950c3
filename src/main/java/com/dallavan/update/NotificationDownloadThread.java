/*
 * Downloads an APK on a background thread with the same resume logic as the dialog-based
 * downloader. Progress is shown in an ongoing, silent notification with id 1, and the download can
 * be stopped through a static cancel flag. The constructor builds the channel, RemoteViews and
 * Notification once. download then requests the length, installs an already-complete file, or
 * fetches the missing byte range and appends it, refreshing the notification in steps of at least
 * 2 points. updateProgress calls NotificationManager directly from this thread. On completion,
 * cancellation or an I/O error, the notification is removed.
 */
package com.dallavan.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.dallavan.baselib.FileUtil;
import com.dallavan.baselib.activity.base.BaseLoadingActivity;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Apk下载通知进度线程
 */
public class NotificationDownloadThread extends Thread {
    private Activity activity;

    private String url;
    private String fileName;
    /**
     * Static, so setCancelled reaches whichever instance is running. It is volatile so a write
     * from another thread is seen inside the read loop.
     */
    private static volatile boolean cancelled;
    private Notification notification;
    private RemoteViews notificationView;
    private NotificationManager notificationManager;

    public NotificationDownloadThread(Activity activity, String url, String fileName) {
        this.activity = activity;
        this.url = url;
        this.fileName = fileName;
        // The notification objects are built on the constructing thread, so they exist before run
        // starts.
        createNotification();
    }

    @Override
    public void run() {
        super.run();
        // Reset at the start so a cancel left over from an earlier download does not stop this
        // one.
        cancelled = false;
        download();
    }

    public static void setCancelled(boolean isCancelled) {
        cancelled = isCancelled;
    }

    /**
     * 下载更新
     */
    private void download() {
        // A value that is not a bare file name, such as "a/b.apk", aborts before any request.
        if (!fileName.equals(new File(fileName).getName())) {
            activity.runOnUiThread(this::dismissLoading);
            BaseApplication.getInstance().mIsDownLoadingUpdate = false;
            return;
        }
        long start = 0L;
        File file = new File(FileUtil.getDownloadDir() + fileName);
        if (file.exists()) {
            start = file.length();
        }

        InputStream is = null;
        RandomAccessFile raf = null;
        try {
            // 获取内容的总长度
            long total = getContentLength(url);

            activity.runOnUiThread(this::dismissLoading);

            // Zero comes from a failed or body-less length request. At this point no progress
            // notification has been posted yet.
            if (total == 0) {
                ToastUtil.show("");
                BaseApplication.getInstance().mIsDownLoadingUpdate = false;
                return;
            }

            // 已下载过
            if (total == start) {
                // The full file is already on disk, so it is installed directly.
                ApkInstaller.getInstance().installApk(activity, file);
                BaseApplication.getInstance().mIsDownLoadingUpdate = false;
                return;
            }

            // Local here, unlike the dialog downloader. It seeds the first notification with the
            // resumed percentage, for example 25 for 3,000,000 of 12,000,000 bytes.
            int lastProgress = (int) (100 * start / total);
            updateProgress(lastProgress);

            // 从已下载的长度处继续请求
            Response response = new OkHttpClient()
                    .newCall(new Request.Builder()
                            .addHeader("RANGE", "bytes=" + start + "-")
                            .url(url)
                            .build())
                    .execute();

            ResponseBody body = response == null ? null : response.body();
            if (body != null) {
                // 错误状态不写入；服务器未按 Range 续传(非206)时从头写入
                if (!response.isSuccessful()) {
                    body.close();
                    throw new IOException(response.message());
                }
                // A non-206 success carries the whole file, so writing restarts at 0. The next
                // line truncates the old bytes.
                if (response.code() != 206) {
                    start = 0;
                }
                is = body.byteStream();

                raf = new RandomAccessFile(file, "rw");
                raf.setLength(start);
                raf.seek(start);

                // 总长度 =  前长度(下载前) + 当前下载长度
                byte[] buffer = new byte[1024];
                int len;
                long current = 0;
                int progress;
                while ((len = is.read(buffer)) != -1) {
                    // Checked after each read and before writing, so the chunk just read is
                    // dropped. The bytes already written stay on disk, and a later run resumes
                    // from the file length.
                    if (cancelled) {
                        break;
                    }
                    current += len;
                    raf.write(buffer, 0, len);
                    progress = (int) (100 * (start + current) / total);

                    // Refreshes only on steps of at least 2 points, or at 100. From 25, a value of
                    // 27 is the next one posted.
                    if (progress - lastProgress >= 2 || progress == 100) {
                        updateProgress(progress);
                        lastProgress = progress;

                        if (progress == 100) {
                            // A short pause follows the final update; the notification is then
                            // removed before installApk hands over to the installer.
                            SystemClock.sleep(100);
                            notificationManager.cancel(1);
                            ApkInstaller.getInstance().installApk(activity, file);
                            BaseApplication.getInstance().mIsDownLoadingUpdate = false;
                        }
                    }
                }
                body.close();

                // After a cancel, the loop has exited early, so the progress notification is
                // removed here.
                if (this.cancelled) {
                    notificationManager.cancel(1);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            BaseApplication.getInstance().mIsDownLoadingUpdate = false;
            // 请求超时(或连接超时)及其他网络异常
            activity.runOnUiThread(() -> onDownloadError(e));
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void dismissLoading() {
        ((BaseLoadingActivity) activity).dismissLoadingDialog();
    }

    /**
     * Runs on the UI thread. It hides the loading indicator, removes the notification, and toasts
     * the exception message.
     */
    private void onDownloadError(IOException e) {
        ((BaseLoadingActivity) activity).dismissLoadingDialog();
        notificationManager.cancel(1);
        ToastUtil.show(e.getMessage());
    }

    /**
     * Reuses the single RemoteViews. Notifying again with id 1 replaces the shown notification
     * instead of adding a new one.
     */
    private void updateProgress(final int newProgress) {
        notificationView.setTextViewText(R.id.progress_tv, newProgress + "%");
        notificationView.setProgressBar(R.id.progress_bar, 100, newProgress, false);
        notification.contentView = notificationView;
        notificationManager.notify(1, notification);
    }

    /**
     * From 8.0 on, the "updateId" channel is created with low importance, no vibration and no
     * sound. Older versions get an empty vibrate pattern and null sound on the builder. The
     * notification is ongoing and not auto-cancelled, and its content intent wraps an empty
     * Intent.
     */
    private void createNotification() {
        notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        String channel = "updateId";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channel, "update", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false); // 不震动
            notificationChannel.setSound(null, null); // 不播放声音
            notificationManager.createNotificationChannel(notificationChannel);
        }
        Intent placeIntent = new Intent();
        PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, placeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationView = new RemoteViews(activity.getPackageName(), R.layout.update_layout_notification);
        notificationView.setImageViewResource(R.id.down_load_iv, R.drawable.app_icon);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, channel)
                .setSmallIcon(R.drawable.app_icon)
                .setCustomContentView(notificationView)
                .setContentIntent(pendingIntent)
                .setAutoCancel(false)
                .setOngoing(true);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            builder.setVibrate(new long[]{}).setSound(null);
        }

        notification = builder.build();
    }

    /**
     * Sends a full GET and returns the declared body length. A failed or body-less response yields
     * 0.
     */
    private long getContentLength(String downloadUrl) throws IOException {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(downloadUrl)
                .build();
        Response response = mOkHttpClient.newCall(request).execute();
        if (response != null && response.isSuccessful()) {
            ResponseBody body = response.body();
            if (body != null) {
                long contentLength = body.contentLength();
                body.close();
                return contentLength;
            }
        }
        if (response != null) {
            response.close();
        }
        return 0L;
    }
}
