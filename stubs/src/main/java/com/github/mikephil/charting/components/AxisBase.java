// Stand-in for MPAndroidChart's AxisBase: label placement, label text, grid and axis line of one chart axis (sizes in dp).
package com.github.mikephil.charting.components;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter mFormatter;
    private float mGranularity, mGridLineWidth = 1;
    private int mLabelCount = 6, mTextColor = Color.DKGRAY, mGridColor = Color.LTGRAY;
    private boolean mForceLabels, mDrawAxisLine = true;
    boolean mDrawGridLines = true;
    private DashPathEffect mGridDash;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mFormatter = formatter;
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    // Forced: exactly count labels, evenly spaced from the first to the last value of the axis.
    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setGridLineWidth(float width) {
        mGridLineWidth = width;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    // Draws grid, labels and axis line for the values min..max inside the handler's content rectangle.
    public abstract void render(Canvas c, Paint p, ViewPortHandler v, float min, float max);

    // Label values from min: forced ones evenly spaced, others a step apart that is at least the
    // granularity, with labelCount as the upper bound.
    float[] labels(float min, float max) {
        int n = Math.max(mLabelCount, 2);
        float step = mForceLabels ? (max - min) / (n - 1) : Math.max((max - min) / (n - 1), mGranularity);
        int count = mForceLabels ? n : step > 0 ? (int) ((max - min) / step + 1e-3f) + 1 : 1;
        float[] values = new float[count];
        for (int i = 0; i < count; i++) values[i] = min + i * step;
        return values;
    }

    String format(float value) {
        return mFormatter != null ? mFormatter.getFormattedValue(value, this) : new DecimalFormat("0.#").format(value);
    }

    void textPaint(Paint p) {
        p.setStyle(Paint.Style.FILL);
        p.setPathEffect(null);
        p.setColor(mTextColor);
        p.setTextSize(dp(10));
        p.setTextAlign(Paint.Align.LEFT);
    }

    void gridPaint(Paint p) {
        p.setStyle(Paint.Style.STROKE);
        p.setColor(mGridColor);
        p.setStrokeWidth(dp(mGridLineWidth));
        p.setPathEffect(mGridDash);
    }

    void axisLine(Canvas c, Paint p, float x0, float y0, float x1, float y1) {
        if (mDrawAxisLine) {
            gridPaint(p);
            p.setPathEffect(null);
            line(c, p, x0, y0, x1, y1);
        }
    }

    // Drawn as a path so that dash effects apply on every canvas.
    static void line(Canvas c, Paint p, float x0, float y0, float x1, float y1) {
        Path path = new Path();
        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
        c.drawPath(path, p);
    }

    static float dp(float value) {
        return value * Resources.getSystem().getDisplayMetrics().density;
    }
}
