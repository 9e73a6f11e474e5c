// Stand-in for ZlwAudioRecorder (com.zlw.main.recorderlib), which is not served. The app used its
// own changed copy, whose start(String) names the file: <recordDir>/<name>.wav. This one records
// mono PCM through android.media.AudioRecord on a background thread into a WAV file and reports
// states, errors and the finished file on the main thread.
package com.zlw.main.recorderlib;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;
import com.zlw.main.recorderlib.recorder.wav.WavUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One shared instance keeps the settings and listeners. start opens the microphone and the file on
 * the caller's thread, a Recording thread then writes samples until stop, and every callback is
 * posted to the main thread. There is no pause or resume here, unlike the real library.
 */
public class RecordManager {
    private static final String TAG = "RecordManager";
    private static final RecordManager INSTANCE = new RecordManager();

    private Application application;
    private boolean showLog;
    private RecordConfig recordConfig = new RecordConfig();
    private RecordConfig.RecordFormat format = RecordConfig.RecordFormat.WAV;
    private String recordDir;
    private RecordStateListener stateListener;
    private RecordResultListener resultListener;
    private Recording recording;

    private RecordManager() {
    }

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, boolean showLog) {
        this.application = application;
        this.showLog = showLog;
    }

    public void changeFormat(RecordConfig.RecordFormat format) {
        this.format = format;
    }

    public RecordConfig getRecordConfig() {
        return recordConfig;
    }

    public void changeRecordConfig(RecordConfig recordConfig) {
        this.recordConfig = recordConfig;
    }

    public void changeRecordDir(String recordDir) {
        this.recordDir = recordDir;
    }

    public void setRecordStateListener(RecordStateListener listener) {
        this.stateListener = listener;
    }

    public void setRecordResultListener(RecordResultListener listener) {
        this.resultListener = listener;
    }

    /** Starts recording into <recordDir>/<fileName>.wav; ignored while a recording runs. */
    public synchronized void start(String fileName) {
        if (recording != null) {
            log("start ignored: already recording");
            return;
        }
        File dir;
        if (recordDir != null) {
            dir = new File(recordDir);
        } else if (application != null) {
            dir = new File(application.getFilesDir(), "Record");
        } else {
            postError("no record dir: call init or changeRecordDir first");
            return;
        }
        // The real library also records 8-bit PCM, but this one refuses any encoding other than
        // 16-bit.
        if (recordConfig.getEncodingConfig() != AudioFormat.ENCODING_PCM_16BIT) {
            postError("only AudioFormat.ENCODING_PCM_16BIT is supported");
            return;
        }
        // Only the extension follows format, and the data written is always WAV. The real library
        // writes raw PCM or encodes MP3 for those formats.
        File file = new File(dir, fileName + format.getExtension());
        try {
            recording = new Recording(file, recordConfig.getSampleRate());
        } catch (IOException | RuntimeException e) {
            postError("recording could not start: " + e.getMessage());
            return;
        }
        log("recording to " + file);
        postState(RecordHelper.RecordState.RECORDING);
        recording.thread.start();
    }

    /** Ends the recording; STOP is reported now, FINISH and the file once it is complete. */
    public synchronized void stop() {
        Recording r = recording;
        if (r == null) {
            return;
        }
        recording = null;
        r.stopRequested = true;
        postState(RecordHelper.RecordState.STOP);
    }

    private synchronized void ended(Recording r) {
        if (recording == r) {
            recording = null;
        }
    }

    private void log(String message) {
        if (showLog) {
            Log.d(TAG, message);
        }
    }

    private void postState(final RecordHelper.RecordState state) {
        post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onStateChange(state);
                }
            }
        });
    }

    private void postError(final String error) {
        log(error);
        post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onError(error);
                }
            }
        });
    }

    private void postResult(final File file) {
        post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onStateChange(RecordHelper.RecordState.FINISH);
                }
                if (resultListener != null) {
                    resultListener.onResult(file);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private final class Recording implements Runnable {
        final File file;
        final int sampleRate;
        final AudioRecord record;
        final RandomAccessFile out;
        final Thread thread;
        volatile boolean stopRequested;

        Recording(File file, int sampleRate) throws IOException {
            this.file = file;
            this.sampleRate = sampleRate;
            int min = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (min <= 0) {
                throw new IOException("sample rate " + sampleRate + " is not supported");
            }
            // The config's channel setting is never read, so recording is always mono, unlike the
            // real library, which records with the configured channels.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, sampleRate / 5 * 2));
            RandomAccessFile f = null;
            try {
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IOException("the microphone could not be opened");
                }
                File dir = file.getAbsoluteFile().getParentFile();
                if (dir != null) {
                    dir.mkdirs();
                }
                f = new RandomAccessFile(file, "rw");
                f.setLength(0);
                f.write(WavUtils.generateWavFileHeader(0, sampleRate, 1, 16));
                record.startRecording();
                if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    throw new IOException("the microphone did not start recording");
                }
            } catch (IOException | RuntimeException e) {
                record.release();
                if (f != null) {
                    f.close();
                }
                throw e;
            }
            out = f;
            thread = new Thread(this, "recorderlib-record");
        }

        @Override
        public void run() {
            short[] buf = new short[Math.max(1, sampleRate / 50)];
            byte[] bytes = new byte[buf.length * 2];
            long samples = 0;
            long t0 = System.nanoTime();
            String error = null;
            try {
                while (!stopRequested) {
                    int n = record.read(buf, 0, buf.length);
                    if (n < 0) {
                        error = "reading the microphone failed (" + n + ")";
                        break;
                    }
                    for (int i = 0; i < n; i++) {
                        bytes[2 * i] = (byte) buf[i];
                        bytes[2 * i + 1] = (byte) (buf[i] >> 8);
                    }
                    out.write(bytes, 0, n * 2);
                    samples += n;
                    // The device delivers samples in real time; a source that answers at once
                    // is held to it.
                    long aheadMs = samples * 1000 / sampleRate - (System.nanoTime() - t0) / 1000000;
                    if (n == 0) {
                        aheadMs = Math.max(aheadMs, 5);
                    }
                    if (aheadMs > 0) {
                        Thread.sleep(aheadMs);
                    }
                }
            } catch (IOException e) {
                error = "writing " + file + " failed: " + e.getMessage();
            } catch (InterruptedException e) {
                // ends the recording like stop()
            }
            try {
                record.stop();
            } catch (IllegalStateException ignored) {
                // already stopped
            }
            record.release();
            try {
                out.seek(0);
                out.write(WavUtils.generateWavFileHeader(samples * 2, sampleRate, 1, 16));
                out.close();
            } catch (IOException e) {
                if (error == null) {
                    error = "closing " + file + " failed: " + e.getMessage();
                }
            }
            ended(this);
            if (error != null) {
                postError(error);
            } else {
                log("recorded " + samples + " samples to " + file);
                postResult(file);
            }
        }
    }
}
