// Stand-in for MPAndroidChart's ViewPortHandler: the chart's content rectangle and the value ranges mapped onto it.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    private final RectF mContentRect = new RectF();
    private float mXMin, mXMax, mYMin, mYMax;

    public void set(RectF content, float xMin, float xMax, float yMin, float yMax) {
        mContentRect.set(content);
        mXMin = xMin;
        mXMax = xMax;
        mYMin = yMin;
        mYMax = yMax;
    }

    public RectF getContentRect() {
        return mContentRect;
    }

    // A flat range maps to the middle of the content rectangle.
    public float toPixelX(float x) {
        return mContentRect.left + (mXMax > mXMin ? (x - mXMin) / (mXMax - mXMin) : 0.5f) * mContentRect.width();
    }

    public float toPixelY(float y) {
        return mContentRect.bottom - (mYMax > mYMin ? (y - mYMin) / (mYMax - mYMin) : 0.5f) * mContentRect.height();
    }
}
