/*
 * Downloads an APK on a background thread, resuming from whatever bytes of the same file already
 * sit in the download directory, and shows progress in a non-cancelable dialog before handing the
 * finished file to ApkInstaller. run calls download, which first asks the server for the full
 * length. It then either installs a file that is already complete, or requests the missing byte
 * range and writes it into the file through a RandomAccessFile. Dialog work is posted with
 * runOnUiThread, while network and file I/O stay on this thread. The application flag
 * mIsDownLoadingUpdate is cleared when the name is rejected, the length is zero, the file is
 * already complete, progress reaches 100, or an I/O error occurs.
 */
package com.dallavan.update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallavan.baselib.FileUtil;
import com.dallavan.baselib.activity.base.BaseLoadingActivity;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.util.DimenUtil;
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
 * Apk下载进度线程
 */
public class ApkDownloadThread extends Thread {
    /**
     * Must be a BaseLoadingActivity, because dismissLoading and onDownloadError cast it to call
     * dismissLoadingDialog.
     */
    private Activity activity;

    private String url;
    private String fileName;
    /**
     * Last percentage pushed to the dialog. It is set before the dialog is built so that
     * showProgressDialog, which runs later on the UI thread, opens at the resumed value. The read
     * loop also uses it to throttle updates.
     */
    private int lastProgress;
    /**
     * The dialog and its three views are assigned in createProgressDialog on the UI thread.
     * updateProgress and onDownloadError read them from runnables posted to that thread.
     */
    private Dialog dialog;
    private TextView promptText;
    private ProgressBar progressBar;
    private TextView progressText;

    public ApkDownloadThread(Activity activity, String url, String fileName) {
        this.activity = activity;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        super.run();
        download();
    }

    /**
     * 下载更新
     */
    private void download() {
        // Only a bare file name is accepted. "a/b.apk" yields the name "b.apk", which differs, so
        // the loading indicator is hidden, the flag is cleared, and nothing is downloaded.
        if (!fileName.equals(new File(fileName).getName())) {
            activity.runOnUiThread(this::dismissLoading);
            BaseApplication.getInstance().mIsDownLoadingUpdate = false;
            return;
        }
        // The length of an existing file is the resume offset. For example, 3,000,000 bytes left
        // by an interrupted run make the request start at byte 3,000,000.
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

            // The loading indicator is hidden once the length request returns, whichever branch
            // follows.
            activity.runOnUiThread(this::dismissLoading);

            // getContentLength returns 0 when the request was not successful or had no body, so
            // nothing can be downloaded.
            if (total == 0) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                BaseApplication.getInstance().mIsDownLoadingUpdate = false;
                ToastUtil.show("");
                return;
            }

            // 已下载过
            if (total == start) {
                // The local file already has the full length, so it is installed without another
                // request. installApk ends the process.
                BaseApplication.getInstance().mIsDownLoadingUpdate = false;
                ApkInstaller.getInstance().installApk(activity, file);
                return;
            }

            // The multiplication happens in long before dividing, so integer precision is kept.
            // For example, 100 * 3,000,000 / 12,000,000 gives 25.
            lastProgress = (int) (100 * start / total);
            activity.runOnUiThread(this::showProgressDialog);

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
                // A successful status other than 206 means the server sent the whole file instead
                // of the requested range, so writing restarts at offset 0.
                if (response.code() != 206) {
                    start = 0;
                }
                is = body.byteStream();

                raf = new RandomAccessFile(file, "rw");
                // Truncating to start drops anything past the write offset. After a full-body
                // reply the old bytes are emptied first, so the file ends up exactly as long as
                // the data written.
                raf.setLength(start);
                raf.seek(start);

                // 总长度 =  前长度(下载前) + 当前下载长度
                byte[] buffer = new byte[1024];
                int len;
                long current = 0;
                int progress;
                while ((len = is.read(buffer)) != -1) {
                    current += len;
                    raf.write(buffer, 0, len);
                    // Percent of the whole file, counting bytes from before this run plus bytes
                    // read now. With start 3,000,000, current 600,000 and total 12,000,000, this
                    // gives 30.
                    progress = (int) (100 * (start + current) / total);

                    // The dialog is refreshed only on steps of at least 2 points, or at 100. From
                    // lastProgress 25, a value of 26 is skipped and 27 is posted.
                    if (progress - lastProgress >= 2 || progress == 100) {
                        updateProgress(progress);
                        lastProgress = progress;

                        if (progress == 100) {
                            BaseApplication.getInstance().mIsDownLoadingUpdate = false;
                            // The 200 ms pause gives the posted 100% update time to run before
                            // installApk starts the installer and kills the process.
                            SystemClock.sleep(200);
                            ApkInstaller.getInstance().installApk(activity, file);
                        }
                    }
                }
                body.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O error clears the flag here; the dialog and loading indicator are dismissed
            // and the message toasted on the UI thread.
            BaseApplication.getInstance().mIsDownLoadingUpdate = false;
            // 请求超时(或连接超时)及其他网络异常
            activity.runOnUiThread(() -> onDownloadError(e));
        } finally {
            // The file and the stream are closed on every exit from the try block, including the
            // early returns.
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
     * Takes no argument so it can be posted as a method reference; the starting value comes from
     * the lastProgress field.
     */
    private void showProgressDialog() {
        createProgressDialog(lastProgress);
    }

    private void onDownloadError(IOException e) {
        ((BaseLoadingActivity) activity).dismissLoadingDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ToastUtil.show(e.getMessage());
    }

    @SuppressLint("")
    private void updateProgress(final int newProgress) {
        activity.runOnUiThread(() -> {
            progressText.setText(newProgress + "%");
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                promptText.setText("");
            }
        });
    }

    /**
     * 创建下载进度对话框
     *
     * @param progress 初始进度
     */
    @SuppressLint("")
    private void createProgressDialog(int progress) {
        // The dialog is 300dp wide with wrapped height, cannot be cancelled by back or touch, and
        // is shown only while the activity is not finishing.
        dialog = new Dialog(activity, R.style.CustomDialog);
        View root = View.inflate(activity, R.layout.update_dialog_force_update, null);

        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(DimenUtil.getDimen(R.dimen.dp_300), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(root, layoutParams);
        promptText = root.findViewById(R.id.prompt_tv);
        progressBar = root.findViewById(R.id.progress_bar);
        progressText = root.findViewById(R.id.progress_tv);
        progressText.setText(progress + "%");
        progressBar.setProgress(progress);
        dialog.setCancelable(false);
        if (!activity.isFinishing())
            dialog.show();
    }

    /**
     * Sends a separate full GET and reads the declared body length, closing the body without
     * reading it. A failed or body-less response yields 0.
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
