// Stand-in for the Baidu OCR SDK (com.baidu.ocr.sdk): the cloud OCR service is not served. The
// answer of a general (basic) text recognition, as the service's JSON.
package com.baidu.ocr.sdk.model;

public class GeneralResult {
    private final String jsonRes;

    public GeneralResult(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    /** The service's JSON: {"log_id":n,"words_result_num":k,"words_result":[{"words":...}...]}. */
    public String getJsonRes() {
        return jsonRes;
    }
}
