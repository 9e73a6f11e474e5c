/*
 * Turns a Uri picked by the user into an absolute file path. getPath returns file Uris directly
 * and resolves content Uris through the three system document providers or the MediaStore _data
 * column via getDataColumn. When that yields no path or an unreadable file, it falls back to
 * copyToCache, which streams the content into getCacheDir() under the name from getDisplayName.
 * Null comes back only for a null Uri, a Uri with another scheme, or a copy that fails.
 */
package com.dramevo.literacyxxb.until;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 由 Uri 得到文件路径（兼容 4.4 的 DocumentsContract）。
 * When a content Uri names no readable file, its stream is copied into the cache dir and that
 * copy's path is returned, so uploads always get a real file.
 */
public class GetPathFromUri4kitkat {

    private static final String TAG = "GetPathFromUri4kitkat";

    /**
     * @return 文件的绝对路径；Uri 为 null 或读不到内容时返回 null
     */
    @SuppressLint("NewApi")
    public static String getPath(final Context context, final Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // file:// 直接就是路径
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        // Other schemes, such as http, are not handled and give null without a copy being tried.
        if (!"content".equalsIgnoreCase(scheme)) {
            return null;
        }

        String path = null;
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        // Below KitKat, or for a content Uri not backed by DocumentsContract, the else branch
        // queries the Uri itself.
        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            final String docId = DocumentsContract.getDocumentId(uri);
            if (isExternalStorageDocument(uri)) {
                // ExternalStorageProvider: "primary:DCIM/a.jpg"
                final String[] split = docId.split(":");
                // Only the primary volume maps to a path; a document on another volume leaves path
                // null and falls through to the cache copy. Example: "primary:DCIM/a.jpg" becomes
                // the external storage dir plus "/DCIM/a.jpg".
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                // DownloadsProvider: "raw:/storage/…" or a numeric id
                if (docId.startsWith("raw:")) {
                    // Example: "raw:/storage/emulated/0/Download/a.pdf" gives
                    // "/storage/emulated/0/Download/a.pdf".
                    path = docId.substring("raw:".length());
                } else {
                    try {
                        final Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                        path = getDataColumn(context, contentUri, null, null);
                    } catch (NumberFormatException e) {
                        path = null;
                    }
                }
            } else if (isMediaDocument(uri)) {
                // MediaProvider: "image:123"
                final String[] split = docId.split(":");
                Uri contentUri = null;
                // Any other type prefix leaves contentUri null, so no query is made.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri != null && split.length > 1) {
                    // The id after the colon selects the row; for example, "image:123" queries the
                    // images table with _id = 123.
                    path = getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
                }
            }
        } else {
            // 普通的 content:// (MediaStore 等)
            path = getDataColumn(context, uri, null, null);
        }

        // 解析不到或文件读不了时，把内容拷到缓存目录
        if (TextUtils.isEmpty(path) || !new File(path).canRead()) {
            path = copyToCache(context, uri);
        }
        return path;
    }

    /**
     * 查询 Uri 的 _data 列
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        final String column = MediaStore.MediaColumns.DATA;
        final String[] projection = {column};
        Cursor cursor = null;
        try {
            // Only the first row is read; an empty cursor, a missing column or any exception from
            // the query gives null.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            // 有的 provider 没有 _data 列，或没有权限
            Log.w(TAG, "query _data failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 把 content Uri 的内容拷到 getCacheDir()，返回副本路径
     */
    private static String copyToCache(Context context, Uri uri) {
        String name = getDisplayName(context, uri);
        if (TextUtils.isEmpty(name)) {
            // The timestamp fallback keeps the name non-empty when neither a display name nor a
            // last path segment is available.
            name = "pick_" + System.currentTimeMillis();
        }
        // 文件名里不能有路径分隔符
        name = name.replace('/', '_').replace('\\', '_');
        // A cached file with the same name is overwritten by this copy.
        File out = new File(context.getCacheDir(), name);
        InputStream in = null;
        OutputStream os = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // openInputStream can return null; then no file is created and null is returned.
            if (in == null) {
                return null;
            }
            os = new FileOutputStream(out);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
            return out.getAbsolutePath();
        } catch (Exception e) {
            Log.w(TAG, "copy " + uri + " failed: " + e.getMessage());
            // The partial file is deleted, so no half-written copy is left in the cache.
            out.delete();
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    private static String getDisplayName(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "query display name failed: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when the query gives no row or column or throws; this can itself be null, which
        // copyToCache replaces with a timestamp name.
        return uri.getLastPathSegment();
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
