// Stand-in for the Chivox aiengine SDK (com.chivox.aiengine), which is not served: the session
// callbacks. The first argument is the session's token id. Calls come on the engine's recording
// thread, not the main thread.
package com.chivox.aiengine;

public interface EvalResultListener {
    void onEvalResult(String id, EvalResult result);

    void onBinResult(String id, EvalResult result);

    void onError(String id, EvalResult result);

    void onVad(String id, EvalResult result);

    void onSoundIntensity(String id, EvalResult result);

    void onOther(String id, EvalResult result);
}
