// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk): the cloud OCR service is not served. The ak/sk
// token exchange answers a token made from the ak/sk; general recognition checks the image and hands
// it on to Debian's tesseract (tesseract-ocr with tesseract-ocr-chi-sim), answering each line that it
// reads in the service's result shape. Work runs in order on one background thread; answers come on
// the main thread.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.stream.Collectors;

public class OCR {
    /** A token lasts 30 days, as the service's do. */
    private static final long TOKEN_SECONDS = 2592000;
    private static OCR instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "baidu-ocr");
            t.setDaemon(true);
            return t;
        }
    });
    private volatile AccessToken accessToken;

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** Stands in for the token exchange: the token is a SHA-256 of ak and sk, stamped with the time. */
    public void initAccessTokenWithAkSk(final OnResultListener<AccessToken> listener, Context context,
                                        final String ak, final String sk) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Any non-empty `ak` and `sk` get a token here, with no call to a server. The real
                // service checks the keys and rejects ones it does not know.
                if (ak == null || ak.isEmpty() || sk == null || sk.isEmpty()) {
                    error(listener, new OCRError(OCRError.ACCESS_TOKEN_ERROR, "ak and sk are required"));
                    return;
                }
                long now = System.currentTimeMillis();
                String token = "24." + sha256Hex(ak + "\n" + sk).substring(0, 32) + "." + TOKEN_SECONDS + "." + now / 1000;
                final AccessToken result = new AccessToken(token, now + TOKEN_SECONDS * 1000);
                accessToken = result;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * Checks the token and the image file (present, not empty, JPEG, PNG or BMP), reads it with
     * tesseract in simplified Chinese, then answers
     * {"log_id":n,["direction":0,]"words_result_num":k,"words_result":[{"words":line}...]}.
     */
    public void recognizeGeneralBasic(final GeneralBasicParams params, final OnResultListener<GeneralResult> listener) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (accessToken == null) {
                    error(listener, new OCRError(OCRError.ACCESS_TOKEN_ERROR,
                            "no access token: call initAccessTokenWithAkSk first"));
                    return;
                }
                File image = params == null ? null : params.getImageFile();
                if (image == null || !image.isFile() || image.length() == 0) {
                    error(listener, new OCRError(OCRError.IMAGE_EMPTY, "image file is missing or empty: " + image));
                    return;
                }
                try {
                    if (!isImage(image)) {
                        error(listener, new OCRError(OCRError.IMAGE_FORMAT_ERROR, "not a JPEG, PNG or BMP image: " + image));
                        return;
                    }
                    JSONObject json = new JSONObject();
                    json.put("log_id", UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
                    // This stub always reports direction 0, whichever way the image lies. The real
                    // service reports the orientation it detects.
                    if (params.isDetectDirection()) {
                        json.put("direction", 0);
                    }
                    JSONArray words = new JSONArray();
                    try {
                        for (String line : tesseract(image)) {
                            words.put(new JSONObject().put("words", line));
                        }
                    } catch (IOException e) {
                        error(listener, new OCRError(OCRError.SERVICE_ERROR, "tesseract cannot read " + image + ": " + e.getMessage()));
                        return;
                    }
                    json.put("words_result_num", words.length());
                    json.put("words_result", words);
                    final GeneralResult result = new GeneralResult(json.toString());
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResult(result);
                        }
                    });
                } catch (IOException | JSONException e) {
                    error(listener, new OCRError(OCRError.IMAGE_FORMAT_ERROR, "cannot read " + image + ": " + e.getMessage()));
                }
            }
        });
    }

    /** Runs `tesseract IMAGE OUTBASE -l chi_sim`; the non-empty lines it writes to OUTBASE.txt. */
    private static List<String> tesseract(File image) throws IOException {
        File base = File.createTempFile("ocr", "");
        File text = new File(base.getPath() + ".txt");
        try {
            Process tesseract = new ProcessBuilder("tesseract", image.getPath(), base.getPath(), "-l", "chi_sim")
                    .redirectErrorStream(true).start();
            String log;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(tesseract.getInputStream(), StandardCharsets.UTF_8))) {
                log = in.lines().collect(Collectors.joining("\n"));
            }
            if (tesseract.waitFor() != 0) {
                throw new IOException("tesseract exited with " + tesseract.exitValue() + ": " + log);
            }
            List<String> lines = new ArrayList<>();
            for (String line : Files.readAllLines(text.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
            return lines;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        } finally {
            base.delete();
            text.delete();
        }
    }

    private static boolean isImage(File file) throws IOException {
        byte[] head = new byte[4];
        int n;
        try (InputStream in = new FileInputStream(file)) {
            n = in.read(head);
        }
        boolean jpeg = n >= 2 && (head[0] & 0xff) == 0xff && (head[1] & 0xff) == 0xd8;
        boolean png = n >= 4 && (head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G';
        boolean bmp = n >= 2 && head[0] == 'B' && head[1] == 'M';
        return jpeg || png || bmp;
    }

    private static String sha256Hex(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(final OnResultListener<?> listener, final OCRError error) {
        onMain(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
