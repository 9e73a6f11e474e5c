package com.dramevo.literacyxxb;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 微信分享用的工具方法（同微信 SDK 示例）
 */
public class Util {

    /**
     * 小程序封面图的上限是 128 KB
     */
    private static final int MAX_THUMB_BYTES = 128 * 1024;

    /**
     * Bitmap 转字节数组，作为 WXMediaMessage.thumbData。
     * Compresses to PNG like the WeChat sample. When the PNG is over 128 KB it compresses to JPEG
     * at quality 100 instead, which is the format BitmapUtil.drawWXMiniBitmap sizes its result
     * for.
     *
     * @param bmp         图片
     * @param needRecycle 转换后是否回收 bmp
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (output.size() > MAX_THUMB_BYTES) {
            // Without the reset, the JPEG bytes would be appended after the discarded PNG bytes.
            output.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        }
        // Recycling comes after both compress calls because the JPEG retry still reads bmp. When
        // needRecycle is true, the caller must not touch bmp afterwards.
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
