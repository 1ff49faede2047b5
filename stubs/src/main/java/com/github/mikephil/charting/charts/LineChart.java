// Stand-in for MPAndroidChart's LineChart: a View drawing its LineData over a left Y axis and a bottom X axis, always showing the whole x range; a tap shows the marker at the nearest entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LineChart extends View {
    // Description, legend and right axis are never drawn.
    private final ComponentBase mDescription = new ComponentBase(), mLegend = new ComponentBase();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
    private final ChartAnimator mAnimator = new ChartAnimator();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mExtraOffsets = new RectF();
    private LineChartRenderer mRenderer = new LineChartRenderer(this, mAnimator, mViewPortHandler);
    private MarkerView mMarker;
    private LineData mData;
    private Entry mHighlighted;
    private boolean mTouchEnabled = true;

    public LineChart(Context context) {
        super(context);
    }

    public ComponentBase getDescription() {
        return mDescription;
    }

    public ComponentBase getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    public void setRenderer(LineChartRenderer renderer) {
        mRenderer = renderer;
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public LineData getData() {
        return mData;
    }

    public void setData(LineData data) {
        mData = data;
        mHighlighted = null;
    }

    // Space in dp kept free around the chart.
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraOffsets.set(left, top, right, bottom);
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    // No dragging, zooming or scrolling: the whole x range is always shown.
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    public void setDragDecelerationFrictionCoef(float coef) {
    }

    public void setVisibleXRangeMaximum(float range) {
    }

    public void moveViewToAnimated(float x, float y, YAxis.AxisDependency axis, long duration) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data nothing is drawn here, where the library draws its no-data text instead.
        if (mData == null) return;
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        if (xMin > xMax) return;
        float density = getResources().getDisplayMetrics().density;
        float[] y = mAxisLeft.range(yMin, yMax);
        mPaint.setTextSize(10 * density);
        // Room for the y labels on the left, half a label above and the x labels below.
        RectF content = new RectF(mExtraOffsets.left * density + (mAxisLeft.isEnabled() ? mAxisLeft.labelWidth(mPaint, y[0], y[1]) : 0),
                mExtraOffsets.top * density + mPaint.getFontSpacing() / 2, getWidth() - mExtraOffsets.right * density,
                getHeight() - mExtraOffsets.bottom * density - (mXAxis.isEnabled() ? mXAxis.height(mPaint) : 0));
        mViewPortHandler.set(content, xMin, xMax, y[0], y[1]);
        if (mAxisLeft.isEnabled()) mAxisLeft.render(canvas, mPaint, mViewPortHandler, y[0], y[1]);
        if (mXAxis.isEnabled()) mXAxis.render(canvas, mPaint, mViewPortHandler, xMin, xMax);
        mRenderer.drawData(canvas);
        if (mHighlighted != null && mMarker != null) {
            // The marker gets an empty Highlight here, not one carrying the tapped entry's data
            // set and values as in the library.
            mMarker.refreshContent(mHighlighted, new Highlight());
            mMarker.draw(canvas, mViewPortHandler.toPixelX(mHighlighted.getX()), mViewPortHandler.toPixelY(mHighlighted.getY()));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) return false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A second tap on the entry already highlighted keeps it highlighted here, where the
            // library clears the highlight.
            mHighlighted = nearestEntry(event.getX(), event.getY());
            invalidate();
            performClick();
        }
        return true;
    }

    // The entry drawn closest to the point, among those inside the value range shown.
    private Entry nearestEntry(float x, float y) {
        RectF content = mViewPortHandler.getContentRect();
        Entry nearest = null;
        float best = Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getEntries()) {
                float dx = mViewPortHandler.toPixelX(e.getX()) - x, py = mViewPortHandler.toPixelY(e.getY());
                float d = dx * dx + (py - y) * (py - y);
                if (py >= content.top && py <= content.bottom && d < best) {
                    nearest = e;
                    best = d;
                }
            }
        }
        return nearest;
    }
}
