/*
 * Draws evenly spaced horizontal rules under the lines of an EditText, like ruled paper. The
 * colour and stroke width come from the constructor or the setters, and onDraw reads them on every
 * draw.
 */
package com.dramevo.literacyxxb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class myEditText extends EditText {
    private int lineColor;
    private float lineWidth;

    public myEditText(Context context) {
        super(context);
        lineColor = Color.BLUE;
        lineWidth = 0.5f;
    }

    /**
     * Leaves lineColor and lineWidth at 0 until the setters are used.
     */
    public myEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public myEditText(Context context, int lineColor, float lineWidth) {
        super(context);
        this.lineColor = lineColor;
        this.lineWidth = lineWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(lineColor);

        int left=getPaddingLeft();
        int right=getPaddingRight();
        int top=getPaddingTop();
        int lineCount=getLineCount();
        float textSize=getTextSize();
        // The first rule sits textSize / 6 below the top padding, plus one line height. With
        // padding 10, text size 36 and line height 42, the rules fall at 58, 100 and 142.
        float baseline=top+textSize/6;
        float lineHeight = getLineHeight();
        // One rule per text line, running from the left padding to the right padding.
        for (int i = 1; i <= lineCount; i++) {
            canvas.drawLine(left, baseline + i * lineHeight, getWidth() - right, baseline + i * lineHeight, paint);
        }
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
