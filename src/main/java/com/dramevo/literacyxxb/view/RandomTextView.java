/*
 * Animates the view's own text as a rolling count. start() reads the current text as the end value
 * and works out how many frames each digit rolls. A main-thread Handler then calls showFrame every
 * 40 ms; digits that are still rolling show the frame number mod 10 until every digit has reached
 * its end value. mRunning and mLastFrame let a repeated start tell its own intermediate text from
 * new text, and detaching jumps straight to the end value.
 */
package com.dramevo.literacyxxb.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 数字滚动的 TextView：start() 后文字里的每一位数字从 0 往上滚，停在最终的数字上。
 * Characters that are not digits stay as they are.
 */
public class RandomTextView extends TextView {

    /**
     * 速度模式：高位先停
     */
    public static final int FIRSTF_FIRST = 0;
    /**
     * 速度模式：低位先停
     */
    public static final int FIRSTF_LAST = 1;
    /**
     * 速度模式：所有位一起停
     */
    public static final int ALL = 2;

    private static final long FRAME_DELAY = 40;   // 每帧间隔(ms)
    private static final int BASE_ROUNDS = 1;     // 每位至少滚过的整圈数

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mSpeeds = ALL;
    private char[] mFinalChars;
    private int[] mSteps;           // 每一位要走的总帧数
    private int mFrame;
    private boolean mRunning;
    private String mLastFrame;      // 最近一次显示的滚动帧

    private final Runnable mFrameRunnable = new Runnable() {
        @Override
        public void run() {
            // The frame is advanced before drawing, because start() has already shown frame 0.
            mFrame++;
            boolean finished = showFrame();
            if (finished) {
                mRunning = false;
            } else {
                mHandler.postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public RandomTextView(Context context) {
        super(context);
    }

    public RandomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RandomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置速度模式：FIRSTF_FIRST、FIRSTF_LAST 或 ALL
     */
    public void setSpeeds(int speeds) {
        mSpeeds = speeds;
    }

    /**
     * 以当前文字为终值开始滚动
     */
    public void start() {
        mHandler.removeCallbacks(mFrameRunnable);
        String current = getText().toString();
        // 滚动中再次 start 且文字没被改过时，沿用原来的终值，不把中间帧当终值
        if (!mRunning || !current.equals(mLastFrame)) {
            mFinalChars = current.toCharArray();
        }
        int count = mFinalChars.length;
        mSteps = new int[count];
        int digitIndex = 0;
        int digitCount = 0;
        for (char c : mFinalChars) {
            if (Character.isDigit(c)) {
                digitCount++;
            }
        }
        for (int i = 0; i < count; i++) {
            char c = mFinalChars[i];
            if (!Character.isDigit(c)) {
                // Non-digits have 0 steps and show at once.
                mSteps[i] = 0;
                continue;
            }
            int extraRounds;
            // Extra rounds by position set the stopping order: with three digits, FIRSTF_FIRST
            // gives 0, 1, 2 extra rounds from the left, FIRSTF_LAST gives 2, 1, 0, and ALL gives
            // none.
            if (mSpeeds == FIRSTF_FIRST) {
                extraRounds = digitIndex;
            } else if (mSpeeds == FIRSTF_LAST) {
                extraRounds = digitCount - 1 - digitIndex;
            } else {
                extraRounds = 0;
            }
            // 从 0 开始，滚过若干整圈后停在最终数字上
            mSteps[i] = (BASE_ROUNDS + extraRounds) * 10 + (c - '0');
            // Example in ALL mode: "25" gives steps 12 and 15, so the 2 settles at frame 12 and
            // the 5 at frame 15, about 0.6 s in; a final 0 still rolls 10 frames.
            digitIndex++;
        }
        mFrame = 0;
        mRunning = true;
        showFrame();
        mHandler.postDelayed(mFrameRunnable, FRAME_DELAY);
    }

    /**
     * 显示当前帧，全部到位时返回 true
     */
    private boolean showFrame() {
        boolean finished = true;
        char[] chars = new char[mFinalChars.length];
        for (int i = 0; i < mFinalChars.length; i++) {
            // A digit shows its end value once mFrame reaches its steps; before that, every
            // rolling digit shows the same value, mFrame % 10.
            if (mSteps[i] == 0 || mFrame >= mSteps[i]) {
                chars[i] = mFinalChars[i];
            } else {
                chars[i] = (char) ('0' + mFrame % 10);
                finished = false;
            }
        }
        mLastFrame = new String(chars);
        // mLastFrame is kept so start() can recognise the view's own intermediate text.
        setText(mLastFrame);
        return finished;
    }

    @Override
    protected void onDetachedFromWindow() {
        // 离开窗口时直接显示最终文字
        if (mRunning) {
            mHandler.removeCallbacks(mFrameRunnable);
            mRunning = false;
            // Without setting the final text, a view detached mid-roll would keep a partly rolled
            // number.
            setText(new String(mFinalChars));
        }
        super.onDetachedFromWindow();
    }
}
