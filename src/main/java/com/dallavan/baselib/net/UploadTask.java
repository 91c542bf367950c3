/*
 * Builds and sends a multipart form upload on top of NetworkTask. The chained setters override the
 * parent's only to return UploadTask, so a chain such as setUrl(...).setFiles(...).upload() keeps
 * the subtype. upload() turns the collected request parameters into form fields, adds each
 * readable file path as a part named "file", and passes the finished body to send.
 */
package com.dallavan.baselib.net;

import java.io.File;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 文件上传：multipart/form-data，参数加上每个文件（part 名 "file"）
 */
public class UploadTask extends NetworkTask {
    /**
     * Every file part goes out with this raw-bytes type, whatever the file's extension.
     */
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");
    private String[] files;

    @Override
    public UploadTask setUrl(String path) {
        super.setUrl(path);
        return this;
    }

    @Override
    public UploadTask addParameter(String key, Object value) {
        super.addParameter(key, value);
        return this;
    }

    @Override
    public UploadTask onSuccess(OnSuccessListener listener) {
        super.onSuccess(listener);
        return this;
    }

    @Override
    public UploadTask onFail(OnFailListener listener) {
        super.onFail(listener);
        return this;
    }

    @Override
    public UploadTask onFinish(OnFinishListener listener) {
        super.onFinish(listener);
        return this;
    }

    public UploadTask setFiles(String[] files) {
        this.files = files;
        return this;
    }

    public void upload() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Counts the parts added, so that the no-part case at the end can be detected.
        int parts = 0;
        for (Map.Entry<String, String> entry : requestParams().entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue());
            parts++;
        }
        if (files != null) {
            for (String path : files) {
                if (path == null) {
                    continue;
                }
                File file = new File(path);
                // Missing paths and directories fail isFile() and are skipped without any error,
                // so one bad path does not stop the other files.
                if (file.isFile()) {
                    builder.addFormDataPart("file", file.getName(), RequestBody.create(FILE_TYPE, file));
                    parts++;
                }
            }
        }
        // 没有任何 part 时 MultipartBody 无法构建，发一个空表单
        send(parts > 0 ? builder.build() : RequestBody.create(null, new byte[0]));
    }
}
