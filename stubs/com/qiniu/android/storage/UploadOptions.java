// Stand-in for the Qiniu Android upload SDK (com.qiniu.android), whose served build only uploads to
// Qiniu's cloud: options of one upload. Every argument may be null.
package com.qiniu.android.storage;

import java.util.HashMap;
import java.util.Map;

public final class UploadOptions {
    /** Extra form fields ("x:name" -> value). */
    final Map<String, String> params;
    /** Content type of the file part; application/octet-stream when null. */
    final String mimeType;
    /** When true, a crc32 field with the file's CRC-32 is sent. */
    final boolean checkCrc;
    final UpProgressHandler progressHandler;
    final UpCancellationSignal cancellationSignal;

    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        // Keeps every entry. The SDK drops keys without the "x:" prefix and entries with empty
        // values.
        this.params = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        this.mimeType = mimeType == null || mimeType.isEmpty() ? "application/octet-stream" : mimeType;
        this.checkCrc = checkCrc;
        this.progressHandler = progressHandler;
        this.cancellationSignal = cancellationSignal;
    }
}
