// Stand-in for ZlwAudioRecorder (com.zlw.main.recorderlib), which is not served; the app used its
// own changed copy. Called on the main thread.
package com.zlw.main.recorderlib.recorder.listener;

import com.zlw.main.recorderlib.recorder.RecordHelper;

public interface RecordStateListener {
    void onStateChange(RecordHelper.RecordState state);

    void onError(String error);
}
