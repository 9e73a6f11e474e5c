/*
 * Copies an asset out of the APK into getFilesDir() once, so an engine that only takes paths can
 * read it, either as a plain file or unpacked from a zip into a folder. Both branches write into a
 * ".tmp" sibling first and rename it into place only when the write has finished. The final name
 * existing, as a non-empty folder or a non-empty file, therefore marks a finished copy and is the
 * reuse check on later calls. unzipAsset and copy do the streaming, deleteAll clears leftovers,
 * and closeQuietly closes input without throwing.
 */
package com.dramevo.literacyxxb.until;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 测评引擎资源工具：引擎只认文件路径，所以先把 assets 里的资源拷到 getFilesDir()。
 */
public class AIEngineHelper {

    private static final String TAG = "AIEngineHelper";

    /**
     * 把 assets 里的资源拷贝一次到 getFilesDir()，返回它的绝对路径。
     * A copy that is already there is reused. With unzip the asset is a zip, unpacked into a
     * folder named after it without the ".zip", and the folder's path is returned.
     *
     * @return 文件（或目录）的绝对路径；asset 不存在或拷贝失败时返回 null
     */
    public static String extractResourceOnce(Context context, String assetName, boolean unzip) {
        File filesDir = context.getFilesDir();
        if (unzip) {
            // Example: "res.zip" unpacks to folder "res"; a name without ".zip", such as "model",
            // goes to "model_res".
            String dirName = assetName.endsWith(".zip")
                    ? assetName.substring(0, assetName.length() - ".zip".length()) : assetName + "_res";
            File dir = new File(filesDir, dirName);
            // list() returns null when dir is missing or is not a directory, so only a folder
            // holding at least one entry counts as already unpacked.
            String[] done = dir.list();
            if (dir.isDirectory() && done != null && done.length > 0) {
                return dir.getAbsolutePath();
            }
            File tmp = new File(filesDir, dirName + ".tmp");
            // A ".tmp" folder left by an earlier interrupted run is removed first, so stale
            // entries cannot mix into the new unpack.
            deleteAll(tmp);
            try {
                unzipAsset(context, assetName, tmp);
            } catch (IOException e) {
                Log.e(TAG, "unzip " + assetName + " failed: " + e.getMessage());
                deleteAll(tmp);
                return null;
            }
            // Any dir still here is empty or not a folder, since a non-empty folder returned
            // above; it is removed so the rename has a free target.
            deleteAll(dir);
            // 解压完整后才改名，半截的目录不会被当成已解压
            if (!tmp.renameTo(dir)) {
                deleteAll(tmp);
                return null;
            }
            return dir.getAbsolutePath();
        }

        File dest = new File(filesDir, assetName);
        // A zero-length file is treated as not yet copied and is written again.
        if (dest.isFile() && dest.length() > 0) {
            return dest.getAbsolutePath();
        }
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        File tmp = new File(dest.getAbsolutePath() + ".tmp");
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            copy(in, tmp);
        } catch (IOException e) {
            Log.e(TAG, "copy " + assetName + " failed: " + e.getMessage());
            tmp.delete();
            return null;
        } finally {
            closeQuietly(in);
        }
        // 拷贝完整后才改名，半截的文件不会被当成已拷贝
        if (!tmp.renameTo(dest)) {
            tmp.delete();
            return null;
        }
        return dest.getAbsolutePath();
    }

    private static void unzipAsset(Context context, String assetName, File dir) throws IOException {
        // mkdirs returns false when the folder already exists, so failure is reported only when it
        // is still not a directory afterwards.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create " + dir);
        }
        // The trailing separator stops a sibling such as "x.tmp2" from passing the prefix test
        // against "x.tmp".
        String root = dir.getCanonicalPath() + File.separator;
        ZipInputStream zin = new ZipInputStream(context.getAssets().open(assetName));
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // 不允许解压到目录外面
                if (!out.getCanonicalPath().startsWith(root)) {
                    // One bad entry fails the whole unpack; the caller then deletes the partial
                    // folder and returns null.
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else {
                    File parent = out.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    // copy reads only to the end of the current entry and leaves zin open, so the
                    // loop can move on to the next one.
                    copy(zin, out);
                }
                zin.closeEntry();
            }
        } finally {
            closeQuietly(zin);
        }
    }

    /**
     * 把流写进文件；不关闭输入流（解压时它还要读下一项）
     */
    private static void copy(InputStream in, File out) throws IOException {
        // FileOutputStream truncates an existing file, so a rerun overwrites rather than appends.
        OutputStream os = new FileOutputStream(out);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
        } finally {
            os.close();
        }
    }

    private static void deleteAll(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteAll(child);
                }
            }
        }
        // A delete that fails is ignored here; the rename or mkdirs that follows is where such a
        // leftover makes the call fail.
        file.delete();
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
