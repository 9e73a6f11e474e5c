/*
 * Draws a solid bar along the bottom edge of a TextView, in a colour and height read from the
 * UnderlineTextView styleable attributes. It adds that height to the bottom padding so the text
 * stays above the bar.
 */
package com.dramevo.literacyxxb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.dramevo.literacyxxb.R;

public class UnderlineTextView extends TextView {

    private int underlineHeight = 0;                                                       //高度
    private int underLineColor;                                                            //颜色
    private final Paint paint = new Paint();

    public UnderlineTextView(Context context, AttributeSet attrs, int defstyle){
        super(context,attrs,defstyle);
    }

    public UnderlineTextView(Context context) {
        this(context,null);
    }

    public UnderlineTextView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        // underlineHeight stays 0 until the end of this constructor, so any setPadding call made
        // before then adds nothing to the bottom padding.
        TypedArray array= context.obtainStyledAttributes(attrs, R.styleable.UnderlineTextView);
        // The colour defaults to the current text colour, and the height to 2dp.
        underLineColor = array.getColor(R.styleable.UnderlineTextView_underlineColor,getTextColors().getDefaultColor());
        //默认高度2dp转px
        float def = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // The dimension comes back in px and is truncated; 2dp at density 3 gives 6.
        underlineHeight = (int) array.getDimension(R.styleable.UnderlineTextView_underlineHeight,def);
    }


    /**
     * 设置填充
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        bottom = bottom + underlineHeight;
        super.setPadding(left, top, right, bottom);
    }

    /**
     * 绘图
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(underLineColor);

        // The bar spans the full width and the last underlineHeight px of the view. It is drawn
        // after the text, so it sits on top of anything there.
        canvas.drawRect(0, getHeight() - underlineHeight, getWidth(), getHeight(), paint);
    }
}
