// Stand-in for the Chivox aiengine SDK (com.chivox.aiengine): the vendor's cloud speech evaluation
// is not served. This engine records 16 kHz mono 16-bit PCM through android.media.AudioRecord into
// the recorder's save file (a WAV file) and, when the session ends, scores the take from its
// loudness alone; it does not recognise speech. Silence scores near 0, a clear voice 70 and up.
// With the cloud's session limit set (chivox.cloud.concurrency) and reached, a take is still
// recorded but answered with the cloud's busy error (41030) instead of a score.
package com.chivox.aiengine;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Engine {
    private static final String TAG = "Engine";

    /** Error ids of this stand-in. */
    public static final int ERR_PARAM = 70001;
    public static final int ERR_BUSY = 70002;
    public static final int ERR_NO_SESSION = 70003;
    public static final int ERR_RECORD = 70004;
    /** The cloud's answer when it already evaluates as many sessions as the app key may run. */
    public static final int ERR_CLOUD_FULL = 41030;
    /** How many sessions the cloud evaluates at once for the app key (system property; unset: no limit). */
    public static final String CLOUD_CONCURRENCY = "chivox.cloud.concurrency";
    private static int cloudSessions;

    /** RMS levels in dB below full scale: at or under SILENT_DB scores 0, at or over CLEAR_DB 100. */
    private static final double SILENT_DB = -60;
    private static final double CLEAR_DB = -25;
    /** A 20 ms frame louder than this counts as voice. */
    private static final double VOICED_DB = -45;

    public interface CreateCallback {
        void onSuccess(Engine engine);

        void onFail(RetValue ret);
    }

    private Session current;
    private Session last;

    private Engine() {
    }

    /**
     * Only the shape of cfg is checked (appKey and secretKey present); no key is verified, as
     * there is no vendor service. The callback runs before create returns.
     */
    public static void create(Context context, JSONObject cfg, CreateCallback callback) {
        String appKey = cfg == null ? "" : cfg.optString("appKey");
        String secretKey = cfg == null ? "" : cfg.optString("secretKey");
        if (context == null || appKey.isEmpty() || secretKey.isEmpty()) {
            callback.onFail(new RetValue(ERR_PARAM, "create needs a context and a cfg with appKey and secretKey"));
            return;
        }
        callback.onSuccess(new Engine());
    }

    /**
     * Opens the microphone and starts a session; tokenId receives the session's id. The result
     * comes to listener on the recording thread after stop(), or after recordParam.duration.
     */
    public RetValue start(Context context, AudioSrc audioSrc, StringBuilder tokenId, JSONObject param,
                          EvalResultListener listener) {
        Session previous;
        synchronized (this) {
            if (current != null) {
                return new RetValue(ERR_BUSY, "a session is running; stop it first");
            }
            previous = last;
        }
        // A stopped session may still be closing the same save file.
        if (previous != null) {
            previous.awaitEnd();
        }
        if (!(audioSrc instanceof AudioSrc.InnerRecorder) || param == null || listener == null) {
            return new RetValue(ERR_PARAM, "start needs an InnerRecorder, params and a listener");
        }
        JSONObject request = param.optJSONObject("request");
        if (request == null || request.optString("coreType").isEmpty()) {
            return new RetValue(ERR_PARAM, "params need request.coreType");
        }
        AudioSrc.InnerRecorder.RecordParam rp = ((AudioSrc.InnerRecorder) audioSrc).recordParam;
        if (rp.sampleBytes != 2 || rp.sampleRate <= 0) {
            return new RetValue(ERR_PARAM, "only 16-bit PCM at a positive sample rate is supported");
        }
        synchronized (this) {
            if (current != null) {
                return new RetValue(ERR_BUSY, "a session is running; stop it first");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            Session s;
            try {
                s = new Session(this, token, rp, request.optString("refText"), new JSONObject(param.toString()), listener);
            } catch (IOException | JSONException | RuntimeException e) {
                return new RetValue(ERR_RECORD, String.valueOf(e.getMessage()));
            }
            if (tokenId != null) {
                tokenId.setLength(0);
                tokenId.append(token);
            }
            current = s;
            last = s;
            s.thread.start();
            return new RetValue(0, "");
        }
    }

    /** Ends the running session's recording; its result then goes to the session's listener. */
    public synchronized RetValue stop() {
        Session s = current;
        if (s == null) {
            return new RetValue(ERR_NO_SESSION, "no session is running");
        }
        current = null;
        s.stopRequested = true;
        return new RetValue(0, "");
    }

    private synchronized void ended(Session s) {
        if (current == s) {
            current = null;
        }
    }

    /** Maps a mean square sample value (16-bit scale) to a score 0..100 on a dB scale. */
    static int loudnessScore(double meanSquare) {
        if (meanSquare <= 0) {
            return 0;
        }
        double db = 10 * Math.log10(meanSquare / (32768.0 * 32768.0));
        double score = (db - SILENT_DB) / (CLEAR_DB - SILENT_DB) * 100;
        return (int) Math.round(Math.max(0, Math.min(100, score)));
    }

    static byte[] wavHeader(long dataBytes, int sampleRate) {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + dataBytes));
        b.put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        b.putShort((short) 1).putShort((short) 1);          // PCM, mono
        b.putInt(sampleRate).putInt(sampleRate * 2);       // sample rate, byte rate
        b.putShort((short) 2).putShort((short) 16);         // block align, bits per sample
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataBytes);
        return b.array();
    }

    private static final class Session implements Runnable {
        private final Engine engine;
        private final String token;
        private final String refText;
        private final JSONObject param;
        private final EvalResultListener listener;
        private final int sampleRate;
        private final long maxSamples;
        private final File saveFile;
        private final AudioRecord record;
        private final RandomAccessFile out;
        private final CountDownLatch done = new CountDownLatch(1);
        /** The cloud had no room: the take is still recorded, but it is not scored. */
        private final boolean cloudFull;
        final Thread thread;
        volatile boolean stopRequested;

        /** Mean square of each 20 ms frame. */
        private double[] frames = new double[256];
        private int frameCount;

        Session(Engine engine, String token, AudioSrc.InnerRecorder.RecordParam rp, String refText,
                JSONObject param, EvalResultListener listener) throws IOException {
            this.engine = engine;
            this.token = token;
            this.refText = refText;
            this.param = param;
            this.listener = listener;
            this.sampleRate = rp.sampleRate;
            this.maxSamples = rp.duration > 0 ? (long) rp.duration * sampleRate / 1000 : Long.MAX_VALUE;
            this.saveFile = rp.saveFile;
            int min = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (min <= 0) {
                throw new IOException("sample rate " + sampleRate + " is not supported");
            }
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, sampleRate / 5 * 2));
            RandomAccessFile file = null;
            try {
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IOException("the microphone could not be opened");
                }
                if (saveFile != null) {
                    File dir = saveFile.getAbsoluteFile().getParentFile();
                    if (dir != null) {
                        dir.mkdirs();
                    }
                    file = new RandomAccessFile(saveFile, "rw");
                    file.setLength(0);
                    file.write(wavHeader(0, sampleRate));
                }
                record.startRecording();
                if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    throw new IOException("the microphone did not start recording");
                }
            } catch (IOException | RuntimeException e) {
                record.release();
                if (file != null) {
                    file.close();
                }
                throw e;
            }
            out = file;
            synchronized (Engine.class) {
                int limit = Integer.getInteger(CLOUD_CONCURRENCY, 0);
                cloudFull = limit > 0 && cloudSessions >= limit;
                cloudSessions += cloudFull ? 0 : 1;
            }
            thread = new Thread(this, "chivox-record");
        }

        void awaitEnd() {
            try {
                done.await(2, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        @Override
        public void run() {
            int frameLen = Math.max(1, sampleRate / 50);
            short[] buf = new short[frameLen];
            byte[] bytes = new byte[frameLen * 2];
            long samples = 0;
            double frameSum = 0;
            int inFrame = 0;
            long t0 = System.nanoTime();
            String error = null;
            try {
                while (!stopRequested && samples < maxSamples) {
                    int n = record.read(buf, 0, (int) Math.min(frameLen, maxSamples - samples));
                    if (n < 0) {
                        error = "reading the microphone failed (" + n + ")";
                        break;
                    }
                    for (int i = 0; i < n; i++) {
                        short v = buf[i];
                        bytes[2 * i] = (byte) v;
                        bytes[2 * i + 1] = (byte) (v >> 8);
                        frameSum += (double) v * v;
                        if (++inFrame == frameLen) {
                            addFrame(frameSum / frameLen);
                            frameSum = 0;
                            inFrame = 0;
                        }
                    }
                    if (out != null) {
                        out.write(bytes, 0, n * 2);
                    }
                    samples += n;
                    pace(t0, samples, n == 0);
                }
            } catch (IOException e) {
                error = "writing " + saveFile + " failed: " + e.getMessage();
            }
            if (inFrame > 0) {
                addFrame(frameSum / inFrame);
            }
            try {
                record.stop();
            } catch (IllegalStateException ignored) {
                // already stopped
            }
            record.release();
            if (out != null) {
                try {
                    out.seek(0);
                    out.write(wavHeader(samples * 2, sampleRate));
                    out.close();
                } catch (IOException e) {
                    if (error == null) {
                        error = "closing " + saveFile + " failed: " + e.getMessage();
                    }
                }
            }
            engine.ended(this);
            synchronized (Engine.class) {
                cloudSessions -= cloudFull ? 0 : 1;
            }
            done.countDown();

            String path = saveFile == null ? null : saveFile.getAbsolutePath();
            String text = null;
            int errId = ERR_RECORD;
            if (error == null && cloudFull) {
                errId = ERR_CLOUD_FULL;
                error = "record concurrency is full";
            }
            if (error == null) {
                try {
                    text = resultJson(samples);
                } catch (JSONException e) {
                    error = "building the result failed: " + e.getMessage();
                }
            }
            try {
                if (error == null) {
                    listener.onEvalResult(token, new EvalResult(text, path));
                } else {
                    listener.onError(token, new EvalResult(errorJson(errId, error), path));
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "the listener failed", e);
            }
        }

        /** The device delivers samples in real time; a source that answers at once is held to it. */
        private void pace(long t0, long samples, boolean empty) {
            long aheadMs = samples * 1000 / sampleRate - (System.nanoTime() - t0) / 1000000;
            if (empty) {
                aheadMs = Math.max(aheadMs, 5);
            }
            if (aheadMs > 0) {
                try {
                    Thread.sleep(aheadMs);
                } catch (InterruptedException e) {
                    stopRequested = true;
                }
            }
        }

        private void addFrame(double meanSquare) {
            if (frameCount == frames.length) {
                frames = Arrays.copyOf(frames, frameCount * 2);
            }
            frames[frameCount++] = meanSquare;
        }

        private double mean(int from, int to) {
            if (to <= from) {
                return 0;
            }
            double sum = 0;
            for (int i = from; i < to; i++) {
                sum += frames[i];
            }
            return sum / (to - from);
        }

        /**
         * overall: loudness of the voiced span (first to last voiced frame, or the whole take if
         * none is voiced); fluency.overall: share of voiced frames in that span; details: one
         * array holding each letter or digit of refText with its UTF-8 byte offset (line breaks
         * count 1) and the loudness of its equal slice of the span.
         */
        private String resultJson(long samples) throws JSONException {
            double voiced = 32768.0 * 32768.0 * Math.pow(10, VOICED_DB / 10);
            int first = -1;
            int lastVoiced = -1;
            int voicedCount = 0;
            for (int i = 0; i < frameCount; i++) {
                if (frames[i] >= voiced) {
                    if (first < 0) {
                        first = i;
                    }
                    lastVoiced = i;
                    voicedCount++;
                }
            }
            int from = first < 0 ? 0 : first;
            int to = first < 0 ? frameCount : lastVoiced + 1;

            JSONArray chars = new JSONArray();
            String text = refText == null ? "" : refText;
            int[] charIndex = new int[text.length()];
            int[] byteIndex = new int[text.length()];
            int count = 0;
            int offset = 0;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (Character.isLetterOrDigit(c)) {
                    charIndex[count] = i;
                    byteIndex[count] = offset;
                    count++;
                }
                offset += (c == '\r' || c == '\n') ? 1 : String.valueOf(c).getBytes(StandardCharsets.UTF_8).length;
            }
            int span = to - from;
            for (int j = 0; j < count; j++) {
                int s = from + (int) ((long) span * j / count);
                int e = Math.min(to, Math.max(s + 1, from + (int) ((long) span * (j + 1) / count)));
                JSONObject ch = new JSONObject();
                ch.put("chn_char", String.valueOf(text.charAt(charIndex[j])));
                ch.put("beginindex", byteIndex[j]);
                ch.put("score", loudnessScore(mean(s, e)));
                chars.put(ch);
            }

            JSONObject result = new JSONObject();
            result.put("overall", loudnessScore(mean(from, to)));
            result.put("fluency", new JSONObject().put("overall",
                    span > 0 && first >= 0 ? (int) Math.round(100.0 * voicedCount / span) : 0));
            result.put("details", new JSONArray().put(chars));
            result.put("wavetime", samples * 1000 / sampleRate);

            JSONObject root = new JSONObject();
            root.put("tokenId", token);
            root.put("recordId", token);
            root.put("eof", 1);
            root.put("refText", text);
            root.put("params", param);
            root.put("timestamp", System.currentTimeMillis() / 1000);
            root.put("result", result);
            return root.toString();
        }

        private String errorJson(int errId, String error) {
            try {
                return new JSONObject().put("tokenId", token).put("errId", errId).put("error", error).toString();
            } catch (JSONException e) {
                return "{\"errId\":" + errId + "}";
            }
        }
    }
}
