/*
 * Draws a weight gauge: a 270-degree ring of radial tick marks, a thin arc inside it, a
 * value-coloured run of ticks with a triangular pointer, and a dot at the top when a target is
 * set. The view implements Runnable and reposts itself on a Handler every 16 ms, stepping
 * mSweepAngle by mSweepOffset and redrawing each time. While measuring, the sweep bounces between
 * 0 and 270 degrees. Otherwise it settles on mDrawnValueAngle, which showAnimation computes from a
 * value and mRange. setValue and setLockedValue parse weight strings, including stone:pound, and
 * only setLockedValue starts an animation.
 */
package com.calnovex.pelbenix.fitbrick.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.calnovex.pelbenix.fitbrick.utils.AppUnit;

public class WeightDataView extends View implements Runnable {
    /**
     * Degrees between neighbouring tick marks.
     */
    private float mAngleOffset = 2.0f;
    /**
     * mRange is the value that fills the whole 270 degrees, and mSweepOffset is the number of
     * degrees moved per 16 ms frame.
     */
    private float mSweepOffset, mTarget = 0f, mValue = 0f, mRange = 0f;
    private boolean isMeasuring = false, isReverse = false, isShowIndicator;
    /**
     * Created with no Looper argument, so it posts to the thread that constructs the view and run
     * executes there.
     */
    private Handler mHandler = new Handler();
    private int mCenterX, mCenterY;
    private int mDrawnRadius, mDrawnStrokeWidth = (int) dp2px(1), mLineLength = (int) dp2px(12);
    private int mTextColor = 0xFFFFFFFF, mValueColor = 0xFFFFFFFF, mDefaultColor = Color.argb(102, 255, 255, 255);
    private int mValueTextSize;
    private Paint mPaint;
    RectF oval = new RectF();
    private Rect mRectDrawn;
    private String mValueText, mUnitText;
    private int mDrawnAngle = 270;
    /**
     * mDrawnValueAngle is where the settling animation stops, and mSweepAngle is the angle
     * currently drawn.
     */
    private float mDrawnValueAngle = 0f;
    private float mSweepAngle = 0f;

    public WeightDataView(Context context) {
        this(context, null);
    }

    public WeightDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With no target, a value of 180 fills the full arc.
        mRange = 180f;
        isShowIndicator = true;
        mValueTextSize = (int) sp2px(48);
        mValueText = String.valueOf(50);
        mUnitText = "Kg";
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mRectDrawn = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width = (int) dp2px(100);
        int height = (int) dp2px(100);

        width = width + (getPaddingLeft() + getPaddingRight());
        height = height + (getPaddingTop() + getPaddingBottom());

        width = measureSize(widthMode, widthSize, width);
        height = measureSize(heightMode, heightSize, height);
        setMeasuredDimension(width, height);
    }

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

    private float sp2px(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mRectDrawn.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        mCenterX = mRectDrawn.centerX();
        mCenterY = mRectDrawn.centerY();
        // The radius is half the smaller content side, so the ring fits a non-square view.
        mDrawnRadius = Math.min(mRectDrawn.width() / 2, mRectDrawn.height() / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Canvas angles run clockwise from the positive x-axis because y points down. Starting at
        // 135 degrees (lower left) and sweeping 270 ends at 45 degrees (lower right), which leaves
        // the gap at the bottom.
        float startAngle = 90 + (360 - mDrawnAngle) / 2;

        canvas.translate(0, dp2px(14));

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mDrawnStrokeWidth);
        mPaint.setColor(mDefaultColor);
        // The dimmed ticks cover the whole arc first, so the value-coloured ticks drawn later
        // overlay them.
        drawnCircleLines(canvas, mPaint, startAngle, mDrawnAngle);

        // The inner arc sits 14dp inside the tick's inner ends.
        float radius = mDrawnRadius - mLineLength - dp2px(14);
        oval.set(mCenterX - radius, mCenterY - radius,
                mCenterX + radius, mCenterY + radius);
        canvas.drawArc(oval, startAngle, mDrawnAngle, false, mPaint);

        // Truncating to whole degrees keeps the tick count and the pointer position consistent
        // with each other.
        int sweepValue = (int) mSweepAngle;

        mPaint.setColor(mValueColor);
        drawnCircleLines(canvas, mPaint, startAngle, sweepValue);

        if (isShowIndicator) {
            mPaint.setStyle(Paint.Style.FILL);
            // The pointer's apex sits 2dp inside the inner end of the ticks.
            canvas.drawPath(getIndicatorPath(startAngle + sweepValue, mDrawnRadius - mLineLength - dp2px(2)), mPaint);
        }

        if (isHaveTarget()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(0);
            // 270 degrees is straight up. setTarget makes mRange twice the target, so the target
            // maps to 135 + 135 = 270 degrees, and the dot marks it 8dp beyond the outer tick end.
            ps = getRadiusLinePoints(270, mDrawnRadius, mLineLength);
            canvas.drawCircle(ps[0], ps[1] - dp2px(8), dp2px(3), mPaint);
        }
    }

    float[] ps;

    private void drawnCircleLines(Canvas canvas, Paint paint, float startAngle, float sweepAngle) {
        // Ticks are drawn every 2 degrees, including both ends: a 270-degree sweep gives 136
        // ticks, and a sweep of 0 still draws one tick at the start.
        int lineCount = (int) (sweepAngle / mAngleOffset) + 1;
        for (int i = 0; i < lineCount; i++) {
            float[] ps = getRadiusLinePoints(startAngle + mAngleOffset * i, mDrawnRadius, mLineLength);
            canvas.drawLine(ps[0], ps[1], ps[2], ps[3], paint);
        }
    }

    /**
     * The returned array holds the outer point at radius, then the inner point lineLength closer
     * to the centre.
     */
    private float[] getRadiusLinePoints(float angle, float radius, float lineLength) {
        float[] pa = getRadiusPoint(angle, radius, mCenterX, mCenterY);
        float[] pb = getRadiusPoint(angle, radius - lineLength, mCenterX, mCenterY);
        return new float[]{pa[0], pa[1], pb[0], pb[1]};
    }

    private float[] getRadiusPoint(float angle, float radius, float cx, float cy) {
        // Converts polar to screen coordinates. Because y grows downward, positive angles turn
        // clockwise.
        double radians = (float) ((angle / 180) * Math.PI);
        float x = (float) (cx + radius * Math.cos(radians));
        float y = (float) (cy + radius * Math.sin(radians));
        return new float[]{x, y};
    }

    /**
     * The apex sits at radius, and the base centre lies 8dp inward. Each base corner is offset
     * 8/√3 dp perpendicular to the ray, so every side is 16/√3 dp and the triangle is equilateral,
     * pointing outward.
     */
    private Path getIndicatorPath(float angle, float radius) {
        Path path = new Path();
        float[] p1 = getRadiusLinePoints(angle, radius, dp2px(8));
        path.moveTo(p1[0], p1[1]);    // 此点为多边形的起点
        float[] p2 = getRadiusPoint(angle - 90, (float) (dp2px(8) / Math.sqrt(3)), p1[2], p1[3]);
        float[] p3 = getRadiusPoint(angle + 90, (float) (dp2px(8) / Math.sqrt(3)), p1[2], p1[3]);
        path.lineTo(p2[0], p2[1]);
        path.lineTo(p3[0], p3[1]);
        path.close(); // 使这些点构成封闭的多边形
        return path;
    }

    private boolean isHaveTarget() {
        return mTarget != 0f;
    }

    /**
     * A target of 70 gives a range of 140, so a value of 70 fills half the arc. A target of 0
     * restores 180. Nothing is redrawn and the current animation goal is not recomputed.
     */
    public void setTarget(float target) {
        mTarget = target;
        if (isHaveTarget())
            mRange = mTarget * 2;
        else
            mRange = 180f;
    }

    /**
     * A later setTarget call overwrites this range.
     */
    public void setRange(float range) {
        mRange = range;
    }

    public void setValue(String value, String unit) {
        mValueText = value;
        mUnitText = unit;

        AppUnit.WeightUnit weightUnit = AppUnit.getWeightUnit(unit);
        if (weightUnit != AppUnit.WeightUnit.stlb) {
            // Replacing commas accepts decimal-comma input, so "72,5" parses as 72.5. Malformed
            // text throws NumberFormatException.
            float weight = Float.parseFloat(value.replace(',', '.'));
            mValue = AppUnit.applyConvertWeightToKg(weight, weightUnit);
        } else {
            // Stone-pound text is "stones:pounds", so "11:4.5" becomes 11 × 14 + 4.5 = 158.5
            // pounds. Text without a colon throws ArrayIndexOutOfBoundsException.
            String[] ws = value.split(":");
            float intWeight = Integer.parseInt(ws[0]);
            float floatWeight = Float.parseFloat(ws[1]);
            float weight = intWeight * 14 + floatWeight;
            mValue = AppUnit.applyConvertWeightToKg(weight, weightUnit);
        }
        // Only the stored value changes here; the sweep is redrawn where it already is.
        invalidate();
    }

    public void setLockedValue(String value, String unit) {
        mValueText = value;
        mUnitText = unit;

        AppUnit.WeightUnit weightUnit = AppUnit.getWeightUnit(unit);
        if (weightUnit != AppUnit.WeightUnit.stlb) {
            float weight = Float.parseFloat(value.replace(',', '.'));
            mValue = AppUnit.applyConvertWeightToKg(weight, weightUnit);
        } else {
            String[] ws = value.split(":");
            float intWeight = Integer.parseInt(ws[0]);
            float floatWeight = Float.parseFloat(ws[1]);
            float weight = intWeight * 14 + floatWeight;
            mValue = AppUnit.applyConvertWeightToKg(weight, weightUnit);
        }
        // Restarting from 0 makes the arc grow to the new value over 1400 ms.
        mSweepAngle = 0f;
        showAnimation(mValue, 1400);
    }

    public void measureStart() {
        isMeasuring = true;
        mValueText = "0";
        mUnitText = "";
        mSweepAngle = 0f;
        // 1.44 degrees per 16 ms frame covers 270 degrees in 187.5 frames, about 3 seconds per
        // direction.
        mSweepOffset = 1.44f;
        // Removing pending callbacks before posting keeps a single loop running, so the per-frame
        // steps never add up.
        mHandler.removeCallbacks(this);
        mHandler.post(this);
    }

    /**
     * With isMeasuring false, run settles on the last mDrawnValueAngle using whatever mSweepOffset
     * is current.
     */
    public void measureCancel() {
        isMeasuring = false;
        mHandler.removeCallbacks(this);
        mHandler.post(this);
    }

    public boolean isMeasuring() {
        return isMeasuring;
    }

    public void showAnimation(float value, long duration) {
        // For a value of 70 with a range of 180, the goal is 105 degrees. Over 1400 ms that is 105
        // / 1400 × 16 = 1.2 degrees per frame, about 88 frames.
        mDrawnValueAngle = value * 270f / mRange;
        mDrawnValueAngle = mDrawnValueAngle > 270f ? 270f : mDrawnValueAngle;
        mSweepOffset = mDrawnValueAngle / duration * 16;
        mHandler.removeCallbacks(this);
        mHandler.post(this);
    }

    @Override
    public void run() {
        // In measuring mode the sweep bounces between 0 and 270, reversing at each clamp, and
        // reposts with no end.
        if (isMeasuring) {
            if (isReverse) {
                mSweepAngle -= mSweepOffset;
                mSweepAngle = mSweepAngle <= 0 ? 0 : mSweepAngle;
                isReverse = !(mSweepAngle == 0f);
            } else {
                mSweepAngle += mSweepOffset;
                mSweepAngle = mSweepAngle >= 270 ? 270 : mSweepAngle;
                isReverse = mSweepAngle == 270;
            }
            invalidate();
            mHandler.postDelayed(this, 16);
        } else {
            // The direction is picked again every frame, so the sweep can approach the goal from
            // either side and is clamped so it never passes it.
            isReverse = mSweepAngle > mDrawnValueAngle;

            if (isReverse) {
                mSweepAngle -= mSweepOffset;
                mSweepAngle = mSweepAngle <= mDrawnValueAngle ? mDrawnValueAngle : mSweepAngle;
            } else {
                mSweepAngle += mSweepOffset;
                mSweepAngle = mSweepAngle >= mDrawnValueAngle ? mDrawnValueAngle : mSweepAngle;
            }

            // Reposting stops once the goal is reached exactly, and the final invalidate still
            // draws that last frame.
            if (mSweepAngle != mDrawnValueAngle) {
                mHandler.postDelayed(this, 16);
            }
            invalidate();
        }
    }
}
