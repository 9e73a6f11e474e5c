// Stand-in for ZlwAudioRecorder (com.zlw.main.recorderlib), which is not served; the app used its
// own changed copy. Here RecordHelper only carries the recorder's states; RecordManager records.
package com.zlw.main.recorderlib.recorder;

public class RecordHelper {

    private RecordHelper() {
    }

    public enum RecordState {
        /** Nothing is being recorded. */
        IDLE,
        /** The microphone is being written to the file. */
        RECORDING,
        /** stop() was called; the file is being closed. */
        STOP,
        /** The file is complete; the result listener gets it next. */
        FINISH
    }
}
