package com.calnovex.pelbenix.fitbrick.custom;

import android.graphics.Canvas;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a record line without its zero points: y = 0 stands for a day with no record, so the line
 * joins only the recorded days.
 */
public class MyLineChartRenderer extends LineChartRenderer {

    public MyLineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawDataSet(Canvas c, LineDataSet dataSet) {
        List<Entry> recorded = new ArrayList<>();
        for (Entry e : dataSet.getEntries()) {
            if (e.getY() != 0) recorded.add(e);
        }
        drawEntries(c, dataSet, recorded);
    }
}
