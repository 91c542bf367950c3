/*
 * Resolves a Uri to a file system path by its kind. File Uris give their path directly. Document
 * Uris from the external storage, downloads and media providers are mapped through their document
 * ID. Any other content Uri is queried for the _data column, and every branch that cannot resolve
 * a path ends in null.
 */
package com.dallavan.baselib.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Uri 转文件路径，找不到时返回 null
 */
public class UriUtil {

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document IDs have the form type:value, so "primary:Download/a.jpg" splits into
            // "primary" and "Download/a.jpg".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority) && split.length > 1) {
                // The volume name before the colon is ignored, and the rest is joined to the
                // primary external storage directory.
                return android.os.Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            if ("com.android.providers.downloads.documents".equals(authority)) {
                try {
                    // The download ID is the last part of the split; an ID that is not numeric
                    // makes the method return null.
                    Uri content = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                            Long.parseLong(split[split.length - 1]));
                    return query(context, content, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            if ("com.android.providers.media.documents".equals(authority) && split.length > 1) {
                // The type before the colon picks the media table, with images as the fallback,
                // and the value after it is matched against _id.
                Uri content = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return query(context, content, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return query(context, uri, null, null);
        }
        return null;
    }

    private static String query(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor. Any failure in the query or in the column lookup
        // leads to null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            // 无权限或无该列
        }
        return null;
    }
}
