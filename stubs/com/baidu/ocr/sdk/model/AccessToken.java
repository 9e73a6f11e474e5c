// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk): the cloud OCR service is not served. The token
// that the ak/sk exchange answers.
package com.baidu.ocr.sdk.model;

public class AccessToken {
    private final String accessToken;
    private final long expiresTime;

    public AccessToken(String accessToken, long expiresTime) {
        this.accessToken = accessToken;
        this.expiresTime = expiresTime;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** Milliseconds since the epoch at which the token runs out. */
    public long getExpiresTime() {
        return expiresTime;
    }
}
