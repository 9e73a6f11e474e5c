package com.dramevo.literacyxxb.until;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具：生成微信小程序分享的封面图
 */
public class BitmapUtil {

    private static final int MAX_SIZE_KB = 128;

    /**
     * 小程序封面图：把图片放在 5:4 的白底上，再压到 128 KB 以内（按 JPEG 100 计）。
     * Like JavaScriptMethod.drawWXMiniBitmap, the 5:4 frame is enlarged by a further 5/4 so the
     * picture has a white margin; here the picture is centred in it. The given bitmap is left as
     * it is; a new one is returned.
     */
    public static Bitmap drawWXMiniBitmap(Bitmap bitmap) {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        int width;
        int height;
        // 小程序默认大图比例是5:4
        if (srcWidth * 4 > srcHeight * 5) {
            width = srcWidth;
            height = srcWidth * 4 / 5;
        } else {
            height = srcHeight;
            width = srcHeight * 5 / 4;
        }
        width = Math.max(1, width * 5 / 4);
        height = Math.max(1, height * 5 / 4);

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);  // 防止bitmap全透明的时候被保存为黑色背景
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, (width - srcWidth) / 2f, (height - srcHeight) / 2f, paint);

        //处理到128kb之内
        int size;
        while ((size = jpegSizeKb(bmp)) > MAX_SIZE_KB) {
            // 长宽同时缩小根号(size/128)倍，至少缩小一成，保证循环能结束
            double scale = Math.min(0.9, Math.sqrt((double) MAX_SIZE_KB / size));
            int w = Math.max(1, (int) (bmp.getWidth() * scale));
            int h = Math.max(1, (int) (bmp.getHeight() * scale));
            Bitmap zoomed = Bitmap.createScaledBitmap(bmp, w, h, true);
            if (zoomed != bmp) {
                bmp.recycle();
            }
            bmp = zoomed;
        }
        return bmp;
    }

    /**
     * 按 JPEG 100 压缩后的大小(kb)
     */
    private static int jpegSizeKb(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Integer division rounds down, so anything under 129 KB counts as 128 and passes.
        return baos.size() / 1024;
    }
}
