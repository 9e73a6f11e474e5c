/*
 * Draws a list of LrcRow entries as centered lines of text, stacked around the highlighted row,
 * which sits at the vertical center. seekLrcToTime moves the highlight during playback.
 * onTouchEvent turns a vertical drag into mDragOffset, which shifts every row in onDraw and picks
 * the row under a center line through rowAtCenter. On release that row becomes the highlight and
 * is passed to the listener.
 */
package com.dramevo.literacyxxb.view.lrc.impl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.dramevo.literacyxxb.view.lrc.ILrcViewListener;

import java.util.List;

/**
 * 歌词控件：当前行居中高亮，其余行上下排开。
 * seekLrcToTime moves the highlight to the row playing at that time. Dragging up or down picks
 * another row; on release it becomes current and the listener is told, so the player can seek.
 */
public class LrcView extends View {

    private static final int DEFAULT_TEXT_SP = 16;
    private static final int DEFAULT_HIGHLIGHT_SP = 18;
    private static final int ROW_PADDING_DP = 12;

    /**
     * Held by reference and expected in startTime order, as DefaultLrcBuilder returns it; the
     * early break in seekLrcToTime depends on that order.
     */
    private List<LrcRow> mLrcRows;
    /**
     * Index into mLrcRows of the row drawn at the center when no drag is active.
     */
    private int mHighlightRow = 0;
    private ILrcViewListener mListener;

    private final Paint mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSeekLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRowPadding;
    /**
     * Vertical movement, 8 dp in pixels, that a finger must pass before a press turns into a drag.
     */
    private final int mTouchSlop;

    private float mDownY;
    private float mDragOffset;      // 拖动的距离，向上为负
    private boolean mDragging;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LrcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mRowPadding = ROW_PADDING_DP * density;
        mTouchSlop = (int) (8 * density);

        mNormalPaint.setTextAlign(Paint.Align.CENTER);
        mNormalPaint.setColor(Color.parseColor("#999999"));
        mNormalPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                DEFAULT_TEXT_SP, context.getResources().getDisplayMetrics()));

        mHighlightPaint.setTextAlign(Paint.Align.CENTER);
        mHighlightPaint.setColor(Color.parseColor("#FF7A45"));
        mHighlightPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                DEFAULT_HIGHLIGHT_SP, context.getResources().getDisplayMetrics()));

        mSeekLinePaint.setColor(Color.parseColor("#FF7A45"));
        mSeekLinePaint.setStrokeWidth(density);
    }

    /**
     * 设置歌词，回到第一行
     */
    public void setLrc(List<LrcRow> rows) {
        mLrcRows = rows;
        mHighlightRow = 0;
        mDragOffset = 0;
        mDragging = false;
        invalidate();
    }

    public void setListener(ILrcViewListener listener) {
        mListener = listener;
    }

    /**
     * 高亮 time(ms) 时正在唱的那一行；拖动中不跟随播放
     */
    public void seekLrcToTime(long time) {
        // While a drag is active, playback updates are ignored so the list does not jump under the
        // finger.
        if (mLrcRows == null || mLrcRows.isEmpty() || mDragging) {
            return;
        }
        int row = 0;
        // Finds the last row whose start is at or before time: with rows at 0, 5000 and 9000 ms,
        // time 7000 picks row 1. A time before the first row leaves row 0.
        for (int i = 0; i < mLrcRows.size(); i++) {
            if (mLrcRows.get(i).startTime <= time) {
                row = i;
            } else {
                break;
            }
        }
        if (row != mHighlightRow) {
            mHighlightRow = row;
            invalidate();
        }
    }

    private float rowHeight() {
        // Every row is spaced by the normal text size, even the larger highlighted one.
        return mNormalPaint.getTextSize() + mRowPadding;
    }

    /**
     * 按拖动距离算出居中的那一行
     */
    private int rowAtCenter() {
        // Example: with rowHeight 60 px, highlight 5 and offset -130 (dragged up), this gives 5 -
        // round(-2.17) = 7. The result is clamped to a valid index, so callers must have at least
        // one row.
        int row = mHighlightRow - Math.round(mDragOffset / rowHeight());
        return Math.max(0, Math.min(mLrcRows.size() - 1, row));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mLrcRows == null || mLrcRows.isEmpty()) {
            return;
        }
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float rowHeight = rowHeight();
        int current = mDragging ? rowAtCenter() : mHighlightRow;
        for (int i = 0; i < mLrcRows.size(); i++) {
            // At zero offset the highlighted row lands on centerY, with each neighbour one
            // rowHeight further away.
            float y = centerY + (i - mHighlightRow) * rowHeight + mDragOffset;
            if (y < -rowHeight || y > getHeight() + rowHeight) {
                continue;
            }
            Paint paint = i == current ? mHighlightPaint : mNormalPaint;
            // 以行中线为基准画文字
            float baseline = y - (paint.descent() + paint.ascent()) / 2;
            String content = mLrcRows.get(i).content;
            canvas.drawText(content == null ? "" : content, centerX, baseline, paint);
        }
        if (mDragging) {
            // 拖动时显示定位线和时间
            canvas.drawLine(0, centerY, getWidth(), centerY, mSeekLinePaint);
            mSeekLinePaint.setTextSize(mNormalPaint.getTextSize() * 0.75f);
            // mSeekLinePaint keeps the default left alignment, so the time starts at the left
            // edge, just above the line.
            canvas.drawText(mLrcRows.get(current).strTime, 0, centerY - mRowPadding / 3, mSeekLinePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLrcRows == null || mLrcRows.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDragOffset = 0;
                // Consuming DOWN is what makes the following MOVE and UP events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (!mDragging && Math.abs(dy) > mTouchSlop) {
                    mDragging = true;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        // Keeps a scrolling parent from taking over the gesture once the drag has
                        // started.
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    // The offset is the total distance from the down point, not a per-event delta.
                    mDragOffset = dy;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // rowAtCenter reads mDragOffset, so the row must be taken before the offset is
                    // reset.
                    int row = rowAtCenter();
                    mDragging = false;
                    mDragOffset = 0;
                    mHighlightRow = row;
                    invalidate();
                    if (mListener != null) {
                        mListener.onLrcSought(row, mLrcRows.get(row));
                    }
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag neither changes the highlight nor notifies the listener.
                mDragging = false;
                mDragOffset = 0;
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
