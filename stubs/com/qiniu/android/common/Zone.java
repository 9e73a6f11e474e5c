// Stand-in for the Qiniu Android upload SDK (com.qiniu.android), whose served build only uploads to
// Qiniu's cloud: a zone names the address that form uploads are posted to.
package com.qiniu.android.common;

public abstract class Zone {

    /** The full URL (scheme, host, port, path) that a form upload is posted to. */
    public abstract String upUrl();
}
