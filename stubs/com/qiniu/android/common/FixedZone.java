// Stand-in for the Qiniu Android upload SDK (com.qiniu.android), whose served build only uploads to
// Qiniu's cloud at hosts fixed per zone. Here the upload address is a setting that points at this
// machine: the System property "qiniu.upload.url", read at each upload, by default
// http://localhost:8360/qiniu/upload (the local stub server).
package com.qiniu.android.common;

public final class FixedZone extends Zone {
    public static final String UPLOAD_URL_PROPERTY = "qiniu.upload.url";

    /** South China in the real SDK; here the local upload address. */
    public static final FixedZone zone2 = new FixedZone("http://localhost:8360/qiniu/upload");

    private final String defaultUrl;

    private FixedZone(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }

    @Override
    public String upUrl() {
        return System.getProperty(UPLOAD_URL_PROPERTY, defaultUrl);
    }
}
