/*
 * Draws a round progress indicator: a filled disc, a ring and an arc on top, all at the same
 * radius. In normal mode the arc sweeps clockwise from 12 o'clock in proportion to mProgress. In
 * intermediate mode mSpinRunnable reposts itself every frame, advancing mSpinAngle and redrawing,
 * for as long as the mode is on and the view is attached. The setters only change a paint or the
 * state and invalidate; onDraw works out all geometry from the current size and padding.
 */
package com.dramevo.literacyxxb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条：底圆、进度底环和进度弧。
 * In intermediate mode a quarter arc spins round the ring until a real progress is set.
 */
public class CircleProgressBar extends View {

    /**
     * 8 degrees every 16 ms is 45 frames, about 0.72 s, per full turn.
     */
    private static final int SPIN_STEP = 8;        // 每帧转动的角度
    private static final long FRAME_DELAY = 16;    // 每帧间隔(ms)

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    private float mStrokeWidth;
    private float mProgress = 0;            // 0..100
    private boolean mIntermediateMode = false;
    /**
     * -90 is 12 o'clock in Canvas angles, which count clockwise from 3 o'clock.
     */
    private int mSpinAngle = -90;

    private final Runnable mSpinRunnable = new Runnable() {
        @Override
        public void run() {
            // Turning the mode off stops the loop here, even if a post is still queued.
            if (!mIntermediateMode) {
                return;
            }
            // The modulo keeps the angle below 360: from -90 it runs -82, -74, … up to 358, then
            // wraps to 6.
            mSpinAngle = (mSpinAngle + SPIN_STEP) % 360;
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke is 4 dp, for example 8 px at density 2, and is shared by the ring and the
        // arc.
        mStrokeWidth = 4 * context.getResources().getDisplayMetrics().density;

        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(Color.TRANSPARENT);

        mProgressBackgroundPaint.setStyle(Paint.Style.STROKE);
        mProgressBackgroundPaint.setStrokeWidth(mStrokeWidth);
        mProgressBackgroundPaint.setColor(Color.parseColor("#CFCFCF"));

        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.parseColor("#FF7A45"));
    }

    /**
     * 底圆（圆内部）的颜色
     */
    public void setBackgroudColor(int color) {
        mBackgroundPaint.setColor(color);
        invalidate();
    }

    /**
     * 进度弧的颜色
     */
    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    /**
     * 进度底环的颜色
     */
    public void setProgressBackgroundColor(int color) {
        mProgressBackgroundPaint.setColor(color);
        invalidate();
    }

    /**
     * 不确定模式：true 时一段弧一直转，false 时显示 setProgress 的进度
     */
    public void setIntermediateMode(boolean intermediate) {
        if (mIntermediateMode == intermediate) {
            return;
        }
        mIntermediateMode = intermediate;
        // Removing first keeps a single spin chain running, however often the mode is toggled.
        removeCallbacks(mSpinRunnable);
        if (intermediate) {
            mSpinAngle = -90;
            // Each switch into the mode restarts the spin from 12 o'clock.
            post(mSpinRunnable);
        }
        invalidate();
    }

    /**
     * 设置进度，0..100，超出范围的取边界值
     */
    public void setProgress(float progress) {
        if (Float.isNaN(progress)) {
            progress = 0;
        }
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mIntermediateMode) {
            // Callbacks were removed on detach, so the spin is restarted when the view comes back;
            // removing first avoids two chains.
            removeCallbacks(mSpinRunnable);
            post(mSpinRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mSpinRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(width, height);
        // A view too small to fit even the stroke draws nothing.
        if (diameter <= mStrokeWidth) {
            return;
        }
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        // Subtracting the stroke keeps its outer half inside the view: a 100 px square with an 8
        // px stroke gets radius 46, so the outer edge sits at 50.
        float radius = (diameter - mStrokeWidth) / 2;

        // 底圆
        canvas.drawCircle(cx, cy, radius, mBackgroundPaint);
        // 进度底环
        canvas.drawCircle(cx, cy, radius, mProgressBackgroundPaint);
        // 进度弧，从 12 点方向顺时针
        mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        if (mIntermediateMode) {
            canvas.drawArc(mArcRect, mSpinAngle, 90, false, mProgressPaint);
        } else if (mProgress > 0) {
            // The sweep is proportional, so progress 25 gives a 90 degree arc and zero draws
            // nothing. mProgress is kept during intermediate mode and shows again when the mode is
            // turned off.
            canvas.drawArc(mArcRect, -90, 360 * mProgress / 100f, false, mProgressPaint);
        }
    }
}
