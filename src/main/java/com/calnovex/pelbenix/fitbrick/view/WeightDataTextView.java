/*
 * Draws a weight reading as a large value string centred in the padded content area, with a
 * smaller unit string on a line below it. The view asks for 100dp square plus padding unless the
 * parent fixes or limits the size. onSizeChanged derives the content rectangle and a radius, and
 * onDraw uses them to place the text. onDraw shrinks the value text until it fits. setValue swaps
 * both strings and triggers a redraw.
 */
package com.calnovex.pelbenix.fitbrick.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 显示体重数据，居中的文本显示
 */

public class WeightDataTextView extends View {

    /**
     * These hold half the content width and height, measured from the content rectangle's own
     * corner rather than in view coordinates. They are used only to derive mDrawnRadius, which
     * sets the unit line's position.
     */
    private int mCenterX, mCenterY;
    private int mDrawnRadius;
    private int mTextColor = 0xFFFFFFFF;
    private int mValueTextSize = (int) sp2px(48);
    private Paint mPaint;
    private Rect mRectDrawn;
    private String mValueText = String.valueOf(50);
    private String mUnitText = "Kg";
    private int mDrawnAngle = 270;

    public WeightDataTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mRectDrawn = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // The wanted size is 100dp of content plus padding on each axis; measureSize then applies
        // the parent's constraint.
        int width = (int) dp2px(100);
        int height = (int) dp2px(100);

        width = width + (getPaddingLeft() + getPaddingRight());
        height = height + (getPaddingTop() + getPaddingBottom());

        width = measureSize(widthMode, widthSize, width);
        height = measureSize(heightMode, heightSize, height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mRectDrawn.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        mCenterX = mRectDrawn.width() / 2;
        mCenterY = mRectDrawn.height() / 2;
        mDrawnRadius = Math.min(mCenterX, mCenterY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With a 270-degree arc, (360 - 270) / 2 is 45 in integer maths, so startAngle is 135.
        // sin(135°) ≈ 0.707 puts the unit baseline about 1.707 radii below the content top, e.g.
        // radius 150 px gives about 256 px.
        float startAngle = 90 + (360 - mDrawnAngle) / 2;
        float unitTextY = (float) (mDrawnRadius * (1 + Math.sin(startAngle / 180 * Math.PI)));

        canvas.translate(0, dp2px(14));

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(0);
        mPaint.setColor(mTextColor);

        float textWidth, textHeight;
        // The width limit is the content height minus 80dp. The loop measures at the current size,
        // then decrements it, and stops once the text fits or the decremented size reaches the
        // 16sp floor. The smallest size measured is therefore one pixel above that floor.
        float maxTextWidth = mRectDrawn.height() - dp2px(40) * 2;
        final int minTextSize = (int) sp2px(16);
        int textSize = mValueTextSize;
        // shrink the value text until it fits or reaches the minimum size
        do {
            mPaint.setTextSize(textSize);
            textWidth = mPaint.measureText(mValueText);
        } while (--textSize > minTextSize && textWidth > maxTextWidth);
        // ascent is negative, so subtracting half of ascent plus descent centres the glyph box
        // vertically. For example, ascent -40 and descent 10 put the baseline 15 px below the
        // centre.
        textHeight = mPaint.ascent() + mPaint.descent();
        canvas.drawText(mValueText, mRectDrawn.centerX() - textWidth / 2, mRectDrawn.centerY() - textHeight / 2, mPaint);
        mPaint.setTextSize(sp2px(18));
        textWidth = mPaint.measureText(mUnitText);
        textHeight = mPaint.ascent() + mPaint.descent();
        canvas.drawText(mUnitText, mRectDrawn.centerX() - textWidth / 2, unitTextY - textHeight / 2, mPaint);
    }

    /**
     * Both strings are stored as given, with no parsing, and invalidate schedules onDraw to show
     * them.
     */
    public void setValue(String value, String unit) {
        mValueText = value;
        mUnitText = unit;
        invalidate();
    }

    /**
     * EXACTLY takes the parent's size, AT_MOST takes the smaller of wanted and limit (wanted 300,
     * limit 250 gives 250), and UNSPECIFIED takes the wanted size.
     */
    private int measureSize(int mode, int sizeExpect, int sizeActual) {
        int realSize;
        if (mode == MeasureSpec.EXACTLY) {
            realSize = sizeExpect;
        } else {
            realSize = sizeActual;
            if (mode == MeasureSpec.AT_MOST)
                realSize = Math.min(realSize, sizeExpect);
        }
        return realSize;
    }

    private float dp2px(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Unlike dp, sp also scales with the user's font-size setting.
     */
    private float sp2px(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
