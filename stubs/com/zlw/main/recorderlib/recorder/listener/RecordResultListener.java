// Stand-in for ZlwAudioRecorder (com.zlw.main.recorderlib), which is not served; the app used its
// own changed copy. Called on the main thread with the finished WAV file.
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener {
    void onResult(File result);
}
