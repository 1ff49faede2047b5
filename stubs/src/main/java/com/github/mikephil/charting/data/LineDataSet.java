// Stand-in for MPAndroidChart's LineDataSet: entries joined by straight lines and marked with circles (sizes in dp).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {
    public enum Mode { LINEAR }

    private final List<Entry> mEntries;
    private int mColor = Color.BLUE, mCircleColor = Color.BLUE, mCircleHoleColor = Color.WHITE;
    private float mLineWidth = 1, mCircleRadius = 4;

    // The label names the set in a legend, which the stand-in does not draw.
    public LineDataSet(List<Entry> entries, String label) {
        mEntries = entries;
    }

    public List<Entry> getEntries() {
        return mEntries;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getCircleColor() {
        return mCircleColor;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public int getCircleHoleColor() {
        return mCircleHoleColor;
    }

    public void setCircleColorHole(int color) {
        mCircleHoleColor = color;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public float getCircleRadius() {
        return mCircleRadius;
    }

    public void setCircleRadius(float radius) {
        mCircleRadius = radius;
    }

    // No highlight line, fill or curve mode: the tapped entry is shown by the marker only, lines are straight.
    public void setHighLightColor(int color) {
    }

    public void setDrawFilled(boolean filled) {
    }

    public void setMode(Mode mode) {
    }
}
