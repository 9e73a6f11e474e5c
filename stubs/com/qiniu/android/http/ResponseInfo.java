// Stand-in for the Qiniu Android upload SDK (com.qiniu.android), whose served build only uploads to
// Qiniu's cloud: the outcome of one upload.
package com.qiniu.android.http;

public final class ResponseInfo {
    public static final int NetworkError = -1;
    public static final int Cancelled = -2;
    public static final int InvalidFile = -3;
    public static final int InvalidArgument = -4;
    public static final int InvalidToken = -5;

    /** The HTTP status, or one of the negative codes above when no answer came. */
    public final int statusCode;
    /** Null on success. */
    public final String error;
    public final String host;
    /** Seconds the upload took. */
    public final double duration;

    public ResponseInfo(int statusCode, String error, String host, double duration) {
        this.statusCode = statusCode;
        this.error = error;
        this.host = host;
        this.duration = duration;
    }

    /** True when the server answered 200 with a readable body. */
    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", host:" + host + ", duration:" + duration
                + " s, error:" + error + "}";
    }
}
