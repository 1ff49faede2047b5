// Stand-in for MPAndroidChart's YAxis: value range, labels, grid lines and limit lines of the left axis.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Works out the axis range from the data unless a minimum or maximum was set, measures the widest
 * label, and draws labels, grid lines and the axis line, then each limit line and its label. All
 * drawing shares the one Paint passed in, so each step sets the style, color and alignment it
 * needs first.
 */
public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT }

    private final List<LimitLine> mLimitLines = new ArrayList<>();
    private float mMin, mMax, mSpaceMax = 10;
    private boolean mCustomMin, mCustomMax;

    public void setAxisMinimum(float min) {
        mMin = min;
        mCustomMin = true;
    }

    public void setAxisMaximum(float max) {
        mMax = max;
        mCustomMax = true;
    }

    // Percent of the range added above the data when no maximum is set.
    public void setSpaceMax(float percent) {
        mSpaceMax = percent;
    }

    public void addLimitLine(LimitLine line) {
        mLimitLines.add(line);
    }

    // The axis range for data from dataMin to dataMax: the set minimum and maximum win.
    public float[] range(float dataMin, float dataMax) {
        float min = mCustomMin ? mMin : dataMin;
        float max = mCustomMax ? mMax : dataMax + (dataMax - min) * mSpaceMax / 100f;
        return new float[]{min, max};
    }

    // Width the labels take left of the content.
    public float labelWidth(Paint p, float min, float max) {
        textPaint(p);
        float w = 0;
        for (float y : labels(min, max)) w = Math.max(w, p.measureText(format(y)));
        return w + dp(8);
    }

    @Override
    public void render(Canvas c, Paint p, ViewPortHandler v, float min, float max) {
        RectF r = v.getContentRect();
        for (float y : labels(min, max)) {
            float py = v.toPixelY(y);
            if (mDrawGridLines) {
                gridPaint(p);
                line(c, p, r.left, py, r.right, py);
            }
            textPaint(p);
            p.setTextAlign(Paint.Align.RIGHT);
            c.drawText(format(y), r.left - dp(4), py - (p.ascent() + p.descent()) / 2, p);
        }
        axisLine(c, p, r.left, r.top, r.left, r.bottom);
        for (LimitLine l : mLimitLines) {
            float py = v.toPixelY(l.mLimit);
            p.setStyle(Paint.Style.STROKE);
            p.setColor(l.mLineColor);
            p.setStrokeWidth(dp(l.mLineWidth));
            p.setPathEffect(l.mDash);
            line(c, p, r.left, py, r.right, py);
            p.setStyle(Paint.Style.FILL);
            p.setPathEffect(null);
            p.setColor(l.mTextColor);
            p.setTextSize(dp(l.mTextSize));
            boolean left = l.mLabelPosition == LimitLine.LimitLabelPosition.LEFT_TOP;
            p.setTextAlign(left ? Paint.Align.LEFT : Paint.Align.RIGHT);
            c.drawText(l.mLabel, left ? r.left + dp(4) : r.right - dp(4), py - dp(4), p);
        }
    }
}
