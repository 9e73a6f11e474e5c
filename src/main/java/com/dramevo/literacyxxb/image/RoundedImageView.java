/*
 * Clips the image to a rounded rectangle. onSizeChanged rebuilds the clip path to match the view's
 * size, and onDraw clips the canvas to that path around the normal ImageView drawing.
 */
package com.dramevo.literacyxxb.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：绘制时按圆角矩形裁剪
 */
public class RoundedImageView extends ImageView {

    private static final int DEFAULT_RADIUS_DP = 8;

    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    /**
     * Radius in pixels, converted once from 8 dp; at density 3.0 it is 24 px.
     */
    private float mRadius;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRadius = DEFAULT_RADIUS_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mRect.set(0, 0, w, h);
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first size change the path is empty, so a zero-sized view draws without
        // clipping.
        if (getWidth() <= 0 || getHeight() <= 0) {
            super.onDraw(canvas);
            return;
        }
        // Saving first and restoring to that count undoes the clip, so later drawing on the same
        // canvas is not cut.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
