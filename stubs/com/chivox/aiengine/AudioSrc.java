// Stand-in for the Chivox aiengine SDK (com.chivox.aiengine), which is not served: the audio
// source handed to Engine.start. Only the engine's own recorder (InnerRecorder) is used by the app.
package com.chivox.aiengine;

import java.io.File;

public abstract class AudioSrc {

    AudioSrc() {
    }

    /** The engine records from the microphone itself, with these settings. */
    public static class InnerRecorder extends AudioSrc {
        public final RecordParam recordParam = new RecordParam();

        public static class RecordParam {
            /** Bytes per sample; only 2 (16-bit PCM) is supported. */
            public int sampleBytes = 2;
            public int sampleRate = 16000;
            /** The recording is saved here as a mono WAV file; null keeps no file. */
            public File saveFile;
            /** Longest recording in ms; the session ends by itself after it. 0 means no limit. */
            public int duration;
        }
    }
}
