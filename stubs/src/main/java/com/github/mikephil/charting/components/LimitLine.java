// Stand-in for MPAndroidChart's LimitLine: a horizontal line at one value with a label above it (sizes in dp).
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

public class LimitLine {
    /**
     * Only the two top positions exist here; the library also offers LEFT_BOTTOM and RIGHT_BOTTOM.
     */
    public enum LimitLabelPosition { LEFT_TOP, RIGHT_TOP }

    final float mLimit;
    final String mLabel;
    LimitLabelPosition mLabelPosition = LimitLabelPosition.RIGHT_TOP;
    float mLineWidth = 1, mTextSize = 10;
    int mLineColor = Color.RED, mTextColor = Color.BLACK;
    DashPathEffect mDash;

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public void setLabelPosition(LimitLabelPosition position) {
        mLabelPosition = position;
    }

    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDash = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void setLineColor(int color) {
        mLineColor = color;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }
}
