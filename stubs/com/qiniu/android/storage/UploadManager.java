// Stand-in for the Qiniu Android upload SDK (com.qiniu.android), whose served build only uploads to
// Qiniu's cloud over https at hosts fixed by the zone. This one makes Qiniu's form upload: one
// multipart/form-data POST (fields token, key when given, the options' params, crc32 when asked,
// and file) to the zone's address, on a background thread through HttpURLConnection. Progress and
// completion are delivered on the main thread, as the real SDK does.
package com.qiniu.android.storage;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Each put call starts its own "qiniu-upload" thread and makes a single POST, with no retry and no
 * fallback host, unlike the real SDK, which retries failed requests as its configuration allows.
 */
public final class UploadManager {
    private final Configuration config;

    public UploadManager(Configuration config) {
        this.config = config == null ? new Configuration.Builder().build() : config;
    }

    /**
     * Uploads the file at filePath under key (null lets the server name it) with the upload token.
     * handler.complete gets the key passed here, the outcome and the server's JSON.
     */
    public void put(final String filePath, final String key, final String token,
                    final UpCompletionHandler handler, UploadOptions options) {
        if (handler == null) {
            throw new IllegalArgumentException("put needs an UpCompletionHandler");
        }
        final UploadOptions opts = options != null ? options : new UploadOptions(null, null, false, null, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(filePath, key, token, handler, opts);
            }
        }, "qiniu-upload").start();
    }

    private void upload(String filePath, final String key, String token, UpCompletionHandler handler,
                        final UploadOptions opts) {
        long t0 = System.nanoTime();
        String url = config.zone.upUrl();
        String host = Uri.parse(url).getHost();
        if (token == null || token.isEmpty()) {
            finish(handler, key, new ResponseInfo(ResponseInfo.InvalidToken, "no upload token", host, 0), null);
            return;
        }
        File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            finish(handler, key, new ResponseInfo(ResponseInfo.InvalidFile, "no file at " + filePath, host, 0), null);
            return;
        }
        if (file.length() == 0) {
            finish(handler, key, new ResponseInfo(ResponseInfo.InvalidFile, "file is empty: " + filePath, host, 0), null);
            return;
        }
        HttpURLConnection conn = null;
        try {
            URL target = new URL(url);
            String boundary = "----QiniuFormBoundary" + UUID.randomUUID().toString().replace("-", "");
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            field(head, boundary, "token", token);
            if (key != null) {
                field(head, boundary, "key", key);
            }
            for (Map.Entry<String, String> e : opts.params.entrySet()) {
                field(head, boundary, e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            if (opts.checkCrc) {
                field(head, boundary, "crc32", String.valueOf(crc32(file)));
            }
            String name = file.getName().replace("\"", "%22");
            head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
                    + "\"\r\nContent-Type: " + opts.mimeType + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
            long fileLength = file.length();

            conn = (HttpURLConnection) target.openConnection();
            conn.setConnectTimeout(config.connectTimeout * 1000);
            conn.setReadTimeout(config.responseTimeout * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setFixedLengthStreamingMode(head.size() + fileLength + tail.length);

            try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
                head.writeTo(out);
                byte[] buf = new byte[16 * 1024];
                long sent = 0;
                double reported = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (opts.cancellationSignal != null && opts.cancellationSignal.isCancelled()) {
                        throw new CancelledException();
                    }
                    out.write(buf, 0, n);
                    sent += n;
                    final double percent = (double) sent / fileLength;
                    if (opts.progressHandler != null && (percent - reported >= 0.01 || sent == fileLength)) {
                        reported = percent;
                        onMain(new Runnable() {
                            @Override
                            public void run() {
                                opts.progressHandler.progress(key, percent);
                            }
                        });
                    }
                }
                out.write(tail);
            }

            int status = conn.getResponseCode();
            InputStream body = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = body == null ? "" : read(body);
            JSONObject json = null;
            String error = null;
            if (status == 200) {
                try {
                    json = new JSONObject(text);
                } catch (JSONException e) {
                    error = "unreadable response: " + text;
                }
            } else {
                error = "HTTP " + status + (text.isEmpty() ? "" : ": " + text);
            }
            finish(handler, key, new ResponseInfo(status, error, host, seconds(t0)), json);
        } catch (CancelledException e) {
            finish(handler, key, new ResponseInfo(ResponseInfo.Cancelled, "cancelled by the caller", host, seconds(t0)), null);
        } catch (IOException | RuntimeException e) {
            finish(handler, key, new ResponseInfo(ResponseInfo.NetworkError, e.toString(), host, seconds(t0)), null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static final class CancelledException extends IOException {
    }

    private static void field(ByteArrayOutputStream out, String boundary, String name, String value) throws IOException {
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name.replace("\"", "%22")
                + "\"\r\n\r\n" + value + "\r\n").getBytes(StandardCharsets.UTF_8));
    }

    private static long crc32(File file) throws IOException {
        CRC32 crc = new CRC32();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                crc.update(buf, 0, n);
            }
        }
        return crc.getValue();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static double seconds(long t0) {
        return (System.nanoTime() - t0) / 1e9;
    }

    private static void finish(final UpCompletionHandler handler, final String key, final ResponseInfo info,
                               final JSONObject response) {
        onMain(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, response);
            }
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
