/*
 * Covers the view with a mask bitmap and erases it along the finger's path with a CLEAR paint, so
 * whatever lies beneath shows through. The mask is created in onSizeChanged, drawn in onDraw until
 * completed, and cut in onTouchEvent. At the end of each gesture updateErasePercent samples the
 * mask's alpha and reports progress; at 70% it clears the mask, marks it completed and stops
 * taking touches. reset repaints the mask and re-arms completion.
 */
package com.dramevo.literacyxxb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * 刮刮卡：盖在内容上的一层蒙版，手指划过的地方被擦掉。
 * When about 70% of the mask is gone the rest is cleared and the listener's onCompleted is called
 * once; reset() puts the whole mask back.
 */
public class ScratchView extends View {

    private static final int DEFAULT_MASK_COLOR = 0xFFCCCCCC;   // 蒙版颜色
    private static final int DEFAULT_ERASE_SIZE_DP = 20;        // 擦除线宽(dp)
    private static final int COMPLETE_PERCENT = 70;             // 擦掉多少算完成
    /**
     * Every 4th pixel of every 4th row is sampled, 1 in 16; a 400 × 300 mask gives 7,500 samples.
     */
    private static final int SAMPLE_STEP = 4;                   // 统计时每隔几个像素取一点

    public interface EraseStatusListener {
        /**
         * 擦除进度，0..100
         */
        void onProgress(int percent);

        /**
         * 擦除完成
         */
        void onCompleted(View view);
    }

    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mErasePath = new Path();
    private Bitmap mMaskBitmap;
    private Canvas mMaskCanvas;
    private float mLastX;
    private float mLastY;
    /**
     * 2 dp; smaller moves are skipped, so jitter does not extend the path.
     */
    private int mTouchSlop;
    private int mPercent = 0;
    private boolean mIsCompleted = false;
    private EraseStatusListener mEraseStatusListener;

    public ScratchView(Context context) {
        this(context, null);
    }

    public ScratchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScratchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // CLEAR makes every pixel under the stroke fully transparent, which is exactly what the
        // alpha count looks for.
        mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mErasePaint.setStyle(Paint.Style.STROKE);
        mErasePaint.setStrokeCap(Paint.Cap.ROUND);
        mErasePaint.setStrokeJoin(Paint.Join.ROUND);
        mErasePaint.setStrokeWidth(DEFAULT_ERASE_SIZE_DP * density);
        mTouchSlop = (int) (2 * density);
    }

    public void setEraseStatusListener(EraseStatusListener listener) {
        mEraseStatusListener = listener;
    }

    /**
     * 重新盖上蒙版
     */
    public void reset() {
        mIsCompleted = false;
        mPercent = 0;
        mErasePath.reset();
        if (mMaskCanvas != null) {
            // SRC writes the mask colour over every pixel whatever its current alpha. Before the
            // first size change there is no canvas yet, so only the flags are reset.
            mMaskCanvas.drawColor(DEFAULT_MASK_COLOR, PorterDuff.Mode.SRC);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        // The old mask is dropped on a resize, so a new size starts with a full mask again, or an
        // empty one once completed.
        if (mMaskBitmap != null) {
            mMaskBitmap.recycle();
        }
        mMaskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mMaskCanvas = new Canvas(mMaskBitmap);
        if (!mIsCompleted) {
            mMaskCanvas.drawColor(DEFAULT_MASK_COLOR);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMaskBitmap != null && !mIsCompleted) {
            canvas.drawBitmap(mMaskBitmap, 0, 0, mBitmapPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsCompleted || mMaskCanvas == null) {
            // Once completed, or before a mask exists, touches go to the default View handling.
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 刮的时候不让列表滚动
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops a scrolling parent from taking over the gesture while scratching.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                mErasePath.reset();
                mErasePath.moveTo(x, y);
                // 点一下也擦掉一个点
                mErasePath.lineTo(x + 0.1f, y + 0.1f);
                mMaskCanvas.drawPath(mErasePath, mErasePaint);
                mLastX = x;
                mLastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - mLastX) >= mTouchSlop || Math.abs(y - mLastY) >= mTouchSlop) {
                    // Quadratic segments to the midpoint, with the last point as control, smooth
                    // the stroke between sampled touch points.
                    mErasePath.quadTo(mLastX, mLastY, (x + mLastX) / 2, (y + mLastY) / 2);
                    // The whole path of this gesture is redrawn each time; clearing pixels that
                    // are already cleared changes nothing.
                    mMaskCanvas.drawPath(mErasePath, mErasePaint);
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mErasePath.lineTo(x, y);
                mMaskCanvas.drawPath(mErasePath, mErasePaint);
                mErasePath.reset();
                invalidate();
                // The percentage is measured only when a finger lifts or the gesture is cancelled,
                // not during moves.
                updateErasePercent();
                return true;
            default:
                // Other actions, such as a second pointer, are consumed without erasing.
                return true;
        }
    }

    /**
     * 统计被擦掉(透明)的比例，到了 70% 就清掉整层蒙版并回调完成
     */
    private void updateErasePercent() {
        int width = mMaskBitmap.getWidth();
        int height = mMaskBitmap.getHeight();
        int[] row = new int[width];
        int total = 0;
        int erased = 0;
        for (int y = 0; y < height; y += SAMPLE_STEP) {
            mMaskBitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x += SAMPLE_STEP) {
                total++;
                // Only fully transparent samples count; anti-aliased edges with partial alpha do
                // not.
                if (Color.alpha(row[x]) == 0) {
                    erased++;
                }
            }
        }
        if (total == 0) {
            return;
        }
        // The integer percent rounds down: 5,249 of 7,500 samples gives 69, which is not yet
        // complete.
        int percent = erased * 100 / total;
        // onProgress fires only when the percent changes.
        if (percent != mPercent) {
            mPercent = percent;
            if (mEraseStatusListener != null) {
                mEraseStatusListener.onProgress(percent);
            }
        }
        // mIsCompleted makes onCompleted fire once until the next reset.
        if (percent >= COMPLETE_PERCENT && !mIsCompleted) {
            mIsCompleted = true;
            mMaskCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            invalidate();
            if (mEraseStatusListener != null) {
                mEraseStatusListener.onCompleted(this);
            }
        }
    }
}
