// Stand-in for MPAndroidChart's LineChartRenderer: draws each line data set of a chart as a line through its entries with a circle on each.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class LineChartRenderer {
    protected final LineChart mChart;
    protected final ViewPortHandler mViewPortHandler;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // The stand-in does not animate, so the animator is not kept.
    public LineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mViewPortHandler = viewPortHandler;
    }

    public void drawData(Canvas c) {
        for (LineDataSet set : mChart.getData().getDataSets()) drawDataSet(c, set);
    }

    protected void drawDataSet(Canvas c, LineDataSet dataSet) {
        drawEntries(c, dataSet, dataSet.getEntries());
    }

    // Joins the given entries in order with the set's line, then marks each with a circle and its hole.
    protected void drawEntries(Canvas c, LineDataSet dataSet, List<Entry> entries) {
        float density = mChart.getResources().getDisplayMetrics().density;
        Path path = new Path();
        for (int i = 0; i < entries.size(); i++) {
            float x = mViewPortHandler.toPixelX(entries.get(i).getX()), y = mViewPortHandler.toPixelY(entries.get(i).getY());
            if (i == 0) path.moveTo(x, y);
            else path.lineTo(x, y);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(dataSet.getColor());
        mPaint.setStrokeWidth(dataSet.getLineWidth() * density);
        c.drawPath(path, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        float radius = dataSet.getCircleRadius() * density;
        for (Entry e : entries) {
            float x = mViewPortHandler.toPixelX(e.getX()), y = mViewPortHandler.toPixelY(e.getY());
            mPaint.setColor(dataSet.getCircleColor());
            c.drawCircle(x, y, radius, mPaint);
            mPaint.setColor(dataSet.getCircleHoleColor());
            c.drawCircle(x, y, radius / 2, mPaint);
        }
    }
}
