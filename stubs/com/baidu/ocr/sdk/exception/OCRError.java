// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk): the cloud OCR service is not served. A failed
// OCR call, with the service's error code.
package com.baidu.ocr.sdk.exception;

public class OCRError extends Exception {
    /** The service's code for an invalid or missing access token (ak/sk). */
    public static final int ACCESS_TOKEN_ERROR = 110;
    /** The service's code for an empty image. */
    public static final int IMAGE_EMPTY = 216200;
    /** The service's code for an image it cannot read. */
    public static final int IMAGE_FORMAT_ERROR = 216201;
    /** The service's code for an internal error: here, tesseract could not read the image. */
    public static final int SERVICE_ERROR = 282000;

    private final int errorCode;

    public OCRError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
