// Stand-in for the Chivox aiengine SDK (com.chivox.aiengine), which is not served: one message
// from the engine, a JSON text plus the path of the recording it belongs to.
package com.chivox.aiengine;

public class EvalResult {
    private final String text;
    private final String recFilePath;

    EvalResult(String text, String recFilePath) {
        this.text = text;
        this.recFilePath = recFilePath;
    }

    /** The JSON text of the message. */
    public String text() {
        return text;
    }

    /** The absolute path of the saved recording, or null when none was saved. */
    public String recFilePath() {
        return recFilePath;
    }

    @Override
    public String toString() {
        return "EvalResult{recFilePath=" + recFilePath + ", text=" + text + "}";
    }
}
