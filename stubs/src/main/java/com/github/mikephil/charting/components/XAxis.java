// Stand-in for MPAndroidChart's XAxis: labels (and grid lines) along the bottom of the chart.
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    private float mYOffset = 5;

    public void setPosition(XAxisPosition position) {
    }

    // Gap in dp between the content and the labels.
    public void setYOffset(float offset) {
        mYOffset = offset;
    }

    // Height the labels take below the content.
    public float height(Paint p) {
        textPaint(p);
        return p.getFontSpacing() + dp(mYOffset);
    }

    @Override
    public void render(Canvas c, Paint p, ViewPortHandler v, float min, float max) {
        RectF r = v.getContentRect();
        for (float x : labels(min, max)) {
            float px = v.toPixelX(x);
            if (mDrawGridLines) {
                gridPaint(p);
                line(c, p, px, r.top, px, r.bottom);
            }
            textPaint(p);
            String label = format(x);
            float w = p.measureText(label);
            // Centred under the value, but kept inside the view.
            c.drawText(label, Math.max(0, Math.min(px - w / 2, c.getWidth() - w)), r.bottom + dp(mYOffset) - p.ascent(), p);
        }
        axisLine(c, p, r.left, r.bottom, r.right, r.bottom);
    }
}
