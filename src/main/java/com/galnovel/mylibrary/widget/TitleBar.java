/*
 * Builds a white title bar in code: a drawn back arrow at the left, a centered single-line title,
 * and right-side text and icon views that stay hidden until their setters give them content. Click
 * listeners are attached through setters, one per clickable view, and getTvRight exposes the right
 * TextView for further changes. Every size goes through dp, which rounds density-scaled values to
 * whole pixels.
 */
package com.galnovel.mylibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 标题栏，全部在代码里创建：左边返回图标，中间标题，右边文字和图标（默认隐藏）。
 */
public class TitleBar extends RelativeLayout {

    private final ImageView ivLeft;
    private final TextView tvTitle;
    private final TextView tvRight;
    private final ImageView ivRight;

    public TitleBar(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        // 12 dp of padding on each side of the 48 dp wide side views leaves 24 dp of width for the
        // arrow or icon.
        int padding = dp(12);

        ivLeft = new ImageView(context);
        ivLeft.setImageDrawable(new BackArrowDrawable(Color.parseColor("#333333"), dp(2)));
        ivLeft.setPadding(padding, padding, padding, padding);
        LayoutParams leftParams = new LayoutParams(dp(48), LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(ivLeft, leftParams);

        tvTitle = new TextView(context);
        tvTitle.setTextColor(Color.parseColor("#333333"));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(CENTER_IN_PARENT);
        // The 56 dp side margins keep the title clear of the 48 dp side views; longer titles are
        // cut with an ellipsis at the end.
        titleParams.leftMargin = dp(56);
        titleParams.rightMargin = dp(56);
        addView(tvTitle, titleParams);

        tvRight = new TextView(context);
        tvRight.setTextColor(Color.parseColor("#333333"));
        tvRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tvRight.setGravity(Gravity.CENTER);
        tvRight.setPadding(padding, 0, padding, 0);
        // tvRight and ivRight are both anchored to the right edge and start GONE; each is shown
        // only by its own setter.
        tvRight.setVisibility(GONE);
        LayoutParams rightTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        rightTextParams.addRule(ALIGN_PARENT_RIGHT);
        addView(tvRight, rightTextParams);

        ivRight = new ImageView(context);
        ivRight.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ivRight.setPadding(padding, padding, padding, padding);
        ivRight.setVisibility(GONE);
        LayoutParams rightImageParams = new LayoutParams(dp(48), LayoutParams.MATCH_PARENT);
        rightImageParams.addRule(ALIGN_PARENT_RIGHT);
        addView(ivRight, rightImageParams);
    }

    public void setTitleText(String title) {
        tvTitle.setText(title);
    }

    public void setLeftImageClick(OnClickListener listener) {
        ivLeft.setOnClickListener(listener);
    }

    /**
     * 显示右边的文字（参数是文字本身，不是资源 id）
     */
    public void setRightTextRes(String text) {
        tvRight.setText(text);
        // Showing happens only here; nothing in this class hides the text again.
        tvRight.setVisibility(VISIBLE);
    }

    public TextView getTvRight() {
        return tvRight;
    }

    public void setRightTextClick(OnClickListener listener) {
        tvRight.setOnClickListener(listener);
    }

    /**
     * 显示右边的图标
     */
    public void setRightImageRes(int resId) {
        ivRight.setImageResource(resId);
        ivRight.setVisibility(VISIBLE);
    }

    public void setRightImageClick(OnClickListener listener) {
        ivRight.setOnClickListener(listener);
    }

    /**
     * Rounds to nearest: 12 dp at density 2.625 is 31.5, and adding 0.5 then truncating gives 32
     * px.
     */
    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 返回箭头 "<"，用 Path 画，不依赖图片资源
     */
    private static class BackArrowDrawable extends Drawable {
        /**
         * Paint and path are reused: the path is rebuilt only when the bounds change, and draw
         * just strokes it.
         */
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        BackArrowDrawable(int color, float strokeWidth) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            // The chevron spans 60 percent of the shorter side, centered: for 40 by 40 bounds,
            // size is 24 and the points are (cx+6, cy-12), (cx-6, cy) and (cx+6, cy+12).
            float size = Math.min(bounds.width(), bounds.height()) * 0.6f;
            float cx = bounds.exactCenterX();
            float cy = bounds.exactCenterY();
            path.reset();
            path.moveTo(cx + size / 4, cy - size / 2);
            path.lineTo(cx - size / 4, cy);
            path.lineTo(cx + size / 4, cy + size / 2);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and color filter both change the shared paint, so the drawable asks to be
            // redrawn right away.
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // Only the stroke is painted and the rest stays see-through, so the drawable reports
            // itself as translucent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
