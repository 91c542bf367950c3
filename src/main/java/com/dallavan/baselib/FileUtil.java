/*
 * Returns the path of the app's download directory. It prefers the external Downloads files dir
 * and falls back to a "download" folder in internal storage when getExternalFilesDir returns null,
 * creating the folder if needed.
 */
package com.dallavan.baselib;

import android.content.Context;
import android.os.Environment;

import com.dallavan.baselib.application.BaseApplication;

import java.io.File;

/**
 * 文件目录
 */
public class FileUtil {

    /**
     * 下载目录，以 "/" 结尾
     */
    public static String getDownloadDir() {
        Context context = BaseApplication.getInstance();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
