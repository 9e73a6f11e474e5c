/*
 * Implements a scratch card: a mutable copy of the guagua image is drawn over the TextView's own
 * text, and finger strokes are drawn into that copy with a CLEAR paint so the text shows through.
 * The touch handlers build a Path from the latest ACTION_DOWN, and onDraw burns it into the
 * bitmap. touchUp flags a background thread that counts cleared pixels every 100 ms and posts a
 * percentage to mHandler, which calls the onWipeListener. The constructors leave isScratchEnd
 * true, so touches go to TextView and the thread loop exits until scratchStart is called.
 */
package com.dramevo.literacyxxb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import com.dramevo.literacyxxb.R;

/**
 * Android 刮刮卡效果的自定义view
 *
 */
public class GGKView extends AppCompatTextView {

    private static final int SW = 100;// 线宽
    /**
     * Message code the counting thread puts in what; handleMessage does not check it.
     */
    private static final int MV = 1;
    /**
     * Last positive measured size, zero until the first measure.
     */
    private int mWidth;
    private int mHeight;
    private Canvas mCanvas;

    private float mX;
    private float mY;

    private Paint mPaint;
    private Paint mBitmapPaint;
    private Bitmap mBitmap;
    private Path mPath;
    private int mStrokeWidth;// 线宽

    //是否需要计算擦除比例
    private boolean caculate;
    private int mPixels[];
    private boolean mRun;
    private Thread mThread;

    public GGKView(Context context) {
        super(context);
        scratchInit();
    }

    public GGKView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scratchInit();
    }

    /**
     * Rebuilds all drawing state, so a width from setStrokeWidth returns to SW and scratched
     * pixels are restored from the image. Each call also starts a new counting thread, whose loop
     * only runs while isScratchEnd is false.
     */
    private final void init() {
        mStrokeWidth = SW;
        mPath = new Path();
        mBitmapPaint = new Paint();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mStrokeWidth);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.guagua);
        // The decoded resource is immutable, so it is copied into a mutable ARGB_8888 bitmap that
        // mCanvas can draw into; the alpha channel lets cleared pixels become 0.
        mBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        mCanvas = new Canvas(mBitmap);
        mCanvas.drawBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.guagua), new Matrix(),
                new Paint());
        mRun = true;
        mThread = new Thread(mRunnable);
        mThread.start();
        setGravity(Gravity.CENTER);
        invalidate();
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Polls instead of counting on each touch; the loop stops once isScratchEnd is set or
            // mRun is false.
            while (mRun && !isScratchEnd) {
                SystemClock.sleep(100);
                if (caculate) {

                    // Cleared before the scan, so a touchUp that arrives during the scan requests
                    // another pass.
                    caculate = false;

                    //作擦除处理：只数刮层图片在视图里露出的部分
                    final int w = Math.min(mWidth, mBitmap.getWidth());
                    // Clipped to both the view and the bitmap. Before the first positive measure
                    // mWidth is 0, so the area is empty and no message is sent.
                    final int h = Math.min(mHeight, mBitmap.getHeight());
                    final int wipeArea = w * h;
                    final float total = wipeArea;
                    float wipe = 0;

                    // The buffer is reused until a larger size needs a larger one.
                    if (mPixels == null || mPixels.length < w * h) {
                        mPixels = new int[w * h];
                    }
                    //复制图像像素
                    mBitmap.getPixels(mPixels, 0, w, 0, 0, w, h);
                    for (int i = 0; i < w; i++) {
                        for (int j = 0; j < h; j++) {
                            // getPixels writes rows with stride w, so pixel (i, j) is at i + j*w.
                            // A CLEAR stroke leaves a pixel as 0, as does any fully transparent
                            // black pixel already in the image.
                            int index = i + j * w;
                            if (mPixels[index] == 0) {
                                wipe++;
                            }
                        }
                    }

                    if (wipe > 0 && total > 0) {
                        // Percent of the shown scratch area that is cleared. For example, 2500
                        // cleared pixels in a 100x100 area gives 25.
                        int percent = (int) (wipe * 100 / total);
                        // Posted through mHandler so the listener runs on the Looper of the thread
                        // that created the view, not on this worker thread.
                        Message m = mHandler.obtainMessage();
                        m.what = MV;
                        m.arg1 = percent;
                        mHandler.sendMessage(m);
                    }
                }
            }
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (mWipeListener != null) {
                int percent = msg.arg1;
                mWipeListener.onWipe(percent);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The whole current path is drawn into mBitmap on every frame. Pixels it clears stay
        // cleared after the next ACTION_DOWN resets the path.
        mCanvas.drawPath(mPath, mPaint);
        // Drawn after super.onDraw so the scratch layer covers the text, placed at the top-left
        // and not scaled.
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // A zero size, as an UNSPECIFIED spec can give, keeps the previous values.
        if (width > 0 && height > 0) {
            mWidth = width;
            mHeight = height;
        }
    }

    public void reset() {
        // 重新开始
        mPath.reset();
        // 用清除模式的画笔擦除整个画布
        mCanvas.drawPaint(mPaint);
        // Afterwards the scratch layer is fully transparent; only init, through scratchStart or
        // scratchInit, paints the image back.
        invalidate();
    }

    private onWipeListener mWipeListener;

    public void setOnWipeListener(onWipeListener listener) {
        mWipeListener = listener;
    }

    public void setStrokeWidth(int width) {
        mStrokeWidth = width;
        // onDraw redraws the whole current path, so a change also restyles the stroke begun at the
        // last ACTION_DOWN.
        mPaint.setStrokeWidth(width);
    }

    public interface onWipeListener {
        public void onWipe(int percent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isScratchEnd == false) {
            boolean handled = false;
            boolean needInvalidate = false;
            // Only DOWN, MOVE and UP are consumed; other actions such as ACTION_CANCEL fall
            // through to TextView.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    handled = true;
                    touchDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    needInvalidate = touchMove(event);
                    handled = true;
                    break;
                case MotionEvent.ACTION_UP:
                    touchUp(event);
                    handled = true;
                    break;
            }

            if (needInvalidate) {
                invalidate();
            }
            if (handled) {
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    private void touchDown(MotionEvent event) {
        // DOWN and MOVE cancel a pending count, so counting waits until the finger lifts.
        caculate = false;
        mPath.reset();
        float x = event.getX();
        float y = event.getY();
        mX = x;
        mY = y;
        mPath.moveTo(mX, mY);
    }

    /**
     * @param event
     * @return true if invalidate() required.
     */
    private boolean touchMove(MotionEvent event) {
        boolean needInvalidate = false;
        caculate = false;
        float x = event.getX();
        float y = event.getY();

        float previousX = mX;
        float previousY = mY;
        final float cX = (x + previousX) / 2;
        final float cY = (y + previousY) / 2;
        final float dx = Math.abs(x - previousX);
        final float dy = Math.abs(y - previousY);

        // Smaller moves are skipped without updating mX and mY, so they add up. For example, from
        // (10,10), an event at (10.4,10.6) is skipped, but a later one at (10.8,11.2) has dy 1.2
        // and is added.
        if (dx >= 1 || dy >= 1) {
            mPath.quadTo(cX, cY, x, y);
            mX = x;
            mY = y;
            needInvalidate = true;
        }
        return needInvalidate;
    }

    private void touchUp(MotionEvent event) {
        // Requests one pixel count, which the thread picks up within about 100 ms.
        caculate = true;
        mRun = true;
    }
    public boolean isScratchEnd = false;

    @Override
    protected void onDetachedFromWindow() {
        // Stops touch handling, and the counting loop ends within one sleep.
        scratchEnd();
        super.onDetachedFromWindow();
    }

    public void scratchEnd() {
        isScratchEnd = true;
    }

    public void scratchStart() {
        isScratchEnd = false;
        // The flag is cleared before init so the new thread's loop runs and touches are handled.
        init();
    }

    public void scratchInit() {
        // Leaves isScratchEnd true, so the image is drawn but the new thread exits at once and
        // touches are not consumed.
        scratchEnd();
        init();
    }

}
