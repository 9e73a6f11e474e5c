package com.dramevo.literacyxxb.view;

import android.content.Context;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralBasicParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import java.io.File;

/**
 * 百度文字识别（同百度 OCR 示例）
 */
public class RecognizeService {

    public interface ServiceListener {
        void onResult(String result);
    }

    /**
     * 通用文字识别。
     * On success the listener gets the service's JSON ("words_result":[{"words":…}]); on error it
     * gets the error's message instead, as the Baidu demo does.
     */
    public static void recGeneralBasic(Context ctx, String filePath, final ServiceListener listener) {
        GeneralBasicParams param = new GeneralBasicParams();
        // Asks the service to detect rotated text as well.
        param.setDetectDirection(true);
        param.setImageFile(new File(filePath));
        OCR.getInstance(ctx).recognizeGeneralBasic(param, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                listener.onResult(result.getJsonRes());
            }

            @Override
            public void onError(OCRError error) {
                // Errors also arrive through onResult, so the listener can tell them apart only by
                // the text it receives.
                listener.onResult(error.getMessage());
            }
        });
    }
}
