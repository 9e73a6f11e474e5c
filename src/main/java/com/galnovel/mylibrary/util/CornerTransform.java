/*
 * Glide bitmap transformation that center-crops the image to the requested size, paints it through
 * a shader as a rounded rectangle, then repaints chosen corners square. The radius and the four
 * corner flags decide both the drawing and the cache identity: updateDiskCacheKey, equals and
 * hashCode all fold in the same five values, so instances with equal settings share cached
 * results. The flags are read both at draw time and at key time, so they should be set before the
 * transform is passed to Glide.
 */
package com.galnovel.mylibrary.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 可以指定哪些角不画圆角的圆角变换。半径单位是 px。
 */
public class CornerTransform extends BitmapTransformation {

    private static final String ID = "com.galnovel.mylibrary.util.CornerTransform";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    /**
     * Radius in pixels, used for both the x and y radius and also as the side of each square patch
     * drawn over an excepted corner.
     */
    private final float radius;
    // true 表示这个角保持直角
    private boolean exceptLeftTop;
    private boolean exceptRightTop;
    private boolean exceptLeftBottom;
    private boolean exceptRightBottom;

    public CornerTransform(Context context, float radius) {
        super();
        this.radius = radius;
    }

    /**
     * 除了哪几个角，其余的角画圆角
     */
    public void setExceptCorner(boolean leftTop, boolean rightTop, boolean leftBottom, boolean rightBottom) {
        this.exceptLeftTop = leftTop;
        this.exceptRightTop = rightTop;
        this.exceptLeftBottom = leftBottom;
        this.exceptRightBottom = rightBottom;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // centerCrop scales and crops so the bitmap fills outWidth by outHeight; it can hand back
        // toTransform itself when no change is needed, which the pool step below accounts for.
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        int width = source.getWidth();
        int height = source.getHeight();
        // The pool reuses a free bitmap of this size if it has one; alpha is turned on so the
        // clipped corners stay transparent.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        // 先画整个圆角矩形，再把不要圆角的角用直角方块补上
        canvas.drawRoundRect(new RectF(0f, 0f, width, height), radius, radius, paint);
        // Each patch uses the same shader paint, so it fills the corner the round rect left empty
        // with source pixels; for a 200 by 100 result with radius 20, the right-top patch covers x
        // 180 to 200 and y 0 to 20.
        if (exceptLeftTop) {
            canvas.drawRect(0f, 0f, radius, radius, paint);
        }
        if (exceptRightTop) {
            canvas.drawRect(width - radius, 0f, width, radius, paint);
        }
        if (exceptLeftBottom) {
            canvas.drawRect(0f, height - radius, radius, height, paint);
        }
        if (exceptRightBottom) {
            canvas.drawRect(width - radius, height - radius, width, height, paint);
        }
        canvas.setBitmap(null);
        // Only an intermediate crop goes back to the pool; toTransform belongs to the caller and
        // result is returned.
        if (source != toTransform) {
            pool.put(source);
        }
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        // Eight bytes: four for the float radius, then one per corner flag in the order of
        // setExceptCorner's parameters.
        messageDigest.update(ByteBuffer.allocate(8)
                .putFloat(radius)
                .put((byte) (exceptLeftTop ? 1 : 0))
                .put((byte) (exceptRightTop ? 1 : 0))
                .put((byte) (exceptLeftBottom ? 1 : 0))
                .put((byte) (exceptRightBottom ? 1 : 0))
                .array());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CornerTransform)) {
            return false;
        }
        CornerTransform other = (CornerTransform) o;
        return other.radius == radius
                && other.exceptLeftTop == exceptLeftTop
                && other.exceptRightTop == exceptRightTop
                && other.exceptLeftBottom == exceptLeftBottom
                && other.exceptRightBottom == exceptRightBottom;
    }

    @Override
    public int hashCode() {
        int hash = ID.hashCode() * 31 + Float.floatToIntBits(radius);
        hash = hash * 31 + (exceptLeftTop ? 1 : 0);
        hash = hash * 31 + (exceptRightTop ? 1 : 0);
        hash = hash * 31 + (exceptLeftBottom ? 1 : 0);
        hash = hash * 31 + (exceptRightBottom ? 1 : 0);
        return hash;
    }
}
