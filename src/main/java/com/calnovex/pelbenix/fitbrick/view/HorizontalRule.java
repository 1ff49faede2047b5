package com.calnovex.pelbenix.fitbrick.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal ruler component
 */

public class HorizontalRule extends View implements Runnable {
    private VelocityTracker mTracker;
    private OnDataValueChangedListener mListener;
    private Scroller mScroller;//Scroll through the tool
    private Paint mPaint;//Drawing tools

    private int mMinimumVelocity = 50;        // The minimum speed of liftoff
    private int mMaximumVelocity = 8000;    // Lift the maximum speed
    private int mTouchSlop;                // Considered sliding to a maximum distance
    /**
     * Related to precision
     */
    private float perPrecisionWidth;    //The width of the corresponding unit precision
    private int mPrecisionCount;        //Unit precision is how much the smallest value

    private int mCenterX;                // Center x coordinate
    private int mCenterY;                // Center y coordinate

    private int mLabelWidth;            // Adjacent two labels x-axis spacing
    private int mLabelMax = 80;
    private int mLabelMin = 30;
    private List<String> mLabels = new ArrayList<>();    // The value of the label array min - max
    private int mVisibleLabelCount = 5;                // How many labels are displayed in the view at the same time
    /**
     * Two more than the visible count, so a partly visible label at each edge is still drawn while
     * scrolling. This is set once from the initial visible count.
     */
    private int mDrawnLabelCount = mVisibleLabelCount + 2;    // Number of actual labels drawn

    private int mSelectedPosition;    //Label array mLabels selected location of the subscript

    private int mScrollOffsetX;        // Current scroll offset
    private boolean isForceFinishScroll;    //Whether to forcibly terminate the scrolling

    private float mSelectedValue;        //Label array mLables selected value
    private boolean isCyclic;            //Whether the labels wrap around

    private int mIndicatorColor;        //Indicator color
    private int mColor;                    //scale ruler color
    private boolean hasAtmospheric;        //Atmospheric effect flag
    private Rect mRectDrawn;            //Need to draw rectangle
    private Rect mRectIndicator;        //The rectangle when the value appears at the midpoint

    private int mMinFlingX;                //minimum rolling x coordinate
    private int mMaxFlingX;                //The maximum scrolling x coordinates

    private int mLastPointX, mDownPointX;
    private boolean isClick;
    private Handler mHandler;

    public HorizontalRule(Context context) {
        this(context, null);
    }

    public HorizontalRule(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPrecisionCount = 10;
        isCyclic = true;
        mSelectedValue = mLabelMin + 10;

        mIndicatorColor = Color.RED;
        mColor = Color.parseColor("#535252");
        hasAtmospheric = true;
        mScrollOffsetX = 0;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mRectDrawn = new Rect();
        mRectIndicator = new Rect();
        mHandler = new Handler();
        mScroller = new Scroller(getContext());
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mTouchSlop = configuration.getScaledTouchSlop();
        initLabels();
    }

    private void initLabels() {
        mLabels.clear();
        for (int i = mLabelMin; i < mLabelMax+1; i++) {
            mLabels.add(String.valueOf(i));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mRectDrawn.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        mCenterX = mRectDrawn.centerX();
        mCenterY = mRectDrawn.centerY();
        //Calculate the x-axis spacing between two adjacent labels = the actual width of the horizontal ruler / (how many labels are visible at the same time - 1)
        mLabelWidth = mRectDrawn.width() / (mVisibleLabelCount - 1);
        // One minor tick per precision step. For example, 100 px / 10 gives 10 px, so one tick is
        // one tenth of a label.
        perPrecisionWidth = ((float) mLabelWidth / mPrecisionCount);

        //mRectIndicator is the rectangle used when values look at the midpoint
        float rectWidth = perPrecisionWidth;
        mRectIndicator.set(mCenterX - ((int) rectWidth) / 2, mCenterY - mRectDrawn.height() / 4,
                mCenterX + ((int) rectWidth) / 2, mCenterY + mRectDrawn.height() / 4);

        //Update the selected position and mScrollOffsetX
        computeSelectValue();

        computeFlingLimitX();
    }

    private void computeSelectValue() {
        //The integer part of the label value selected
        //e.g. label min = 20 and 20 selected, then mSelectedPosition = 0
        mSelectedPosition = (int) (mSelectedValue - mLabelMin);
        // The decimal part of the label value selected, negated
        float deltaSelectedValue = -(mSelectedValue - (int) mSelectedValue);
        mScrollOffsetX = (int) (deltaSelectedValue * mLabelWidth);
    }

    private void computeFlingLimitX() {
        // In non-cyclic mode, max scrolls the first label to the center and min scrolls the last
        // one there. For example, position 10, width 100 and range 50 give max 1000 and min -4000.
        int offsetX = mSelectedPosition * mLabelWidth;
        //Non-cyclic: limits depend on the current value mSelectedValue and the label range
        mMinFlingX = isCyclic ? Integer.MIN_VALUE : (offsetX - ((mLabelMax - mLabelMin) * mLabelWidth));
        mMaxFlingX = isCyclic ? Integer.MAX_VALUE : offsetX;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawnTriangleIndicator(canvas);
        mPaint.setStyle(Paint.Style.STROKE);
        // A positive offset moves labels right, so -offset / width is how many labels past the
        // selected one are centered. Integer division truncates toward zero. For example, offset
        // -250 with width 100 shifts by 2 and leaves a remainder of -50 for drawX.
        int startPos = (-mScrollOffsetX / mLabelWidth) - mDrawnLabelCount / 2 + mSelectedPosition;
        int endPos = mSelectedPosition + (-mScrollOffsetX / mLabelWidth) - mDrawnLabelCount / 2 + mVisibleLabelCount + 1;

        // The loop draws mVisibleLabelCount + 1 labels. The first sits mDrawnLabelCount / 2
        // spacings left of center.
        int drawIndex = -mDrawnLabelCount / 2;
        for (int i = startPos; i < endPos; i++, drawIndex++) {
            String label = "";
            if (isCyclic) {
                // A floor modulo, so negative indexes wrap to the end. For example, with 51
                // labels, i = -1 gives index 50.
                label = mLabels.get(((i % mLabels.size()) < 0 ? ((i % mLabels.size()) + mLabels.size()) : (i % mLabels.size())));
            } else {
                if (!isValidPos(i)) continue;
                label = mLabels.get(i);
            }

            float drawX = mCenterX + drawIndex * mLabelWidth +
                    (mScrollOffsetX % mLabelWidth);

            int textSize = sp2px(18);
            float maxTextHeight = mRectDrawn.height() / 4.0f;
            // Shrinks the text 1 px at a time until a line fits in a quarter of the drawn height.
            // This is a do-while, so the size is always set at least once.
            do {
                mPaint.setTextSize(textSize--);
            } while (mPaint.descent() - mPaint.ascent() > maxTextHeight);
            float textWidth = mPaint.measureText(label);
            mPaint.setStrokeWidth(0);
            mPaint.setColor(mColor);
            // The baseline is shifted by half of (ascent + descent) so the glyphs are centered 3/8
            // of the height below center, in the band under the ticks.
            canvas.drawText(label, drawX - textWidth / 2, mCenterY + mRectDrawn.height() * 3 / 8.0f -
                    (mPaint.ascent() + mPaint.descent()) / 2, mPaint);

            float[] pts;
            // The last label of a non-cyclic ruler gets only its major tick, so no minor ticks run
            // past the maximum.
            if (!isCyclic && (i == (mLabelMax - mLabelMin))) {
                pts = new float[4];
                pts[0] = drawX;
                pts[1] = mCenterY - mRectDrawn.height() / 4.0f;
                pts[2] = drawX;
                pts[3] = mCenterY + mRectDrawn.height() / 4.0f - dp2px(4);
            } else {
                pts = new float[mPrecisionCount * 4];
                for (int j = 0; j < mPrecisionCount; j++) {
                    int offset = j * 4;
                    pts[offset + 0] = drawX + perPrecisionWidth * j;
                    pts[offset + 1] = mCenterY - mRectDrawn.height() / 4.0f;
                    pts[offset + 2] = drawX + perPrecisionWidth * j;
                    // The label tick is longest, tick 5 (the half step when the precision is 10)
                    // is medium, and the rest end at the center line.
                    if (j == 0)
                        pts[offset + 3] = mCenterY + mRectDrawn.height() / 4.0f - dp2px(4);
                    else if (j == 5) {
                        pts[offset + 3] = mCenterY + mRectDrawn.height() / 8.0f;
                    } else {
                        pts[offset + 3] = mCenterY;
                    }
                }
            }
            mPaint.setStrokeWidth(dp2px(1.5f));
            mPaint.setColor(mColor);
            canvas.save();
            // Each tick is drawn twice: outside mRectIndicator in the scale color and inside it in
            // the indicator color. The part under the center is therefore highlighted.
            canvas.clipRect(mRectIndicator, Region.Op.DIFFERENCE);
            canvas.drawLines(pts, mPaint);
            canvas.restore();

            mPaint.setColor(mIndicatorColor);
            canvas.save();
            canvas.clipRect(mRectIndicator);
            canvas.drawLines(pts, mPaint);
            canvas.restore();
        }

    }

    /**
     * Draw the intermediate marks
     *
     * @param canvas Canvas
     */
    private void drawnTriangleIndicator(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mIndicatorColor);
        float padding = dp2px(4);
        float triangleHeight = mRectDrawn.height() / 4 - padding * 2;
        Path path = new Path();
        path.moveTo(mCenterX, mRectDrawn.top + padding);
        // The half base is tan(40°) × height, giving an 80° apex. For example, a height of 20 px
        // gives about 16.8 px each side.
        path.lineTo((float) (mCenterX - Math.tan(40 * Math.PI / 180) * triangleHeight),
                mRectDrawn.top + padding + triangleHeight);
        path.lineTo((float) (mCenterX + Math.tan(40 * Math.PI / 180) * triangleHeight),
                mRectDrawn.top + padding + triangleHeight);
        path.close();
        canvas.drawPath(path, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over horizontal drags until the finger
                    // lifts or the gesture is cancelled.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mTracker == null) {
                    mTracker = VelocityTracker.obtain();
                } else {
                    mTracker.clear();
                }
                mTracker.addMovement(event);

                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                    // The flag stops run() from reporting a final value for a scroll that the user
                    // interrupted.
                    isForceFinishScroll = true;
                }
                mLastPointX = (int) event.getX();
                mDownPointX = mLastPointX;
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement inside the touch slop counts as a click and does not scroll. The first
                // move past the slop is measured from the down point, so it includes the slop
                // distance.
                if (Math.abs(mDownPointX - event.getX()) < mTouchSlop) {
                    isClick = true;
                } else {
                    isClick = false;

                    mTracker.addMovement(event);    //Add every touch event, otherwise the computed velocity is 0

                    float scrollDelta = event.getX() - mLastPointX;
                    // mLastPointX is not updated here, so moves under one pixel add up until they
                    // reach a whole pixel.
                    if (Math.abs(scrollDelta) < 1) break;
                    mScrollOffsetX += scrollDelta;
                    mLastPointX = (int) event.getX();
                    if (mListener != null) {
                        mListener.onScrolling(this, getDataValue());
                    }
                    invalidate();
                }

                break;
            case MotionEvent.ACTION_UP:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (!isClick || isForceFinishScroll) {
                    mTracker.addMovement(event);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.DONUT) {
                        // 1000 gives pixels per second, capped at the system maximum fling
                        // velocity.
                        mTracker.computeCurrentVelocity(1000, mMaximumVelocity);//The unit of the returned data is pixels / second.
                    } else {
                        mTracker.computeCurrentVelocity(1000);//The unit of the returned data is pixels / second.
                    }

                    isForceFinishScroll = false;
                    int velocityX = (int) mTracker.getXVelocity();
                    if (Math.abs(velocityX) > mMinimumVelocity) {

                        mScroller.fling(mScrollOffsetX, 0, velocityX, 0, mMinFlingX, mMaxFlingX, 0, 0);
                        //Get a position that is easy to stop
                        mScroller.setFinalX(mScroller.getFinalX() + computeDistanceToEnd(mScroller.getFinalX() % perPrecisionWidth));
                    } else {
                        //start scrolling
                        mScroller.startScroll(mScrollOffsetX, 0, computeDistanceToEnd(mScrollOffsetX % perPrecisionWidth), 0);
                    }
                    //Limit positioning
                    if (!isCyclic) {
                        //The final position exceeds the maximum or minimum scrolling distance
                        if (mScroller.getFinalX() > mMaxFlingX) {
                            mScroller.setFinalX(mMaxFlingX);
                        } else if (mScroller.getFinalX() < mMinFlingX) {
                            mScroller.setFinalX(mMinFlingX);
                        }
                    }

                    // Starts the animation loop in run(), which reposts itself while the scroller
                    // is running.
                    mHandler.post(this);

                    if (mTracker != null) {
                        // Recycle the velocity object
                        mTracker.recycle();
                        mTracker = null;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                if (mTracker != null) {
                    // Recycle the velocity object
                    mTracker.recycle();
                    mTracker = null;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Returns the distance to the end of the point
     *
     * @param mod value relative to the remainder of perPrecisionWidth
     * @return distance to the nearest precision mark
     */
    private int computeDistanceToEnd(float mod) {
        int distance;
        // A remainder over half a step rounds outward, and anything else rounds back. The
        // direction follows the sign of the remainder.
        if (Math.abs(mod) > perPrecisionWidth / 2) {
            if (mod < 0)
                distance = (int) (-perPrecisionWidth - mod);
            else
                distance = (int) (perPrecisionWidth - mod);
        } else {
            distance = (int) -mod;
        }
        return distance;
    }

    /**
     * Determine if the position is valid
     */
    private boolean isValidPos(int pos) {
        return pos >= 0 && pos < mLabels.size();
    }

    /**
     * One step of the scroll animation; notifies the listener when scrolling has finished.
     */
    @Override
    public void run() {
        // computeScrollOffset() still returns true on the step that finishes, so the final value
        // is reported on the next, last pass.
        if (mScroller.isFinished() && !isForceFinishScroll) {
            // The settled value is kept, so a resize or a new label range starts from it.
            mSelectedValue = getDataValue();
            if (mListener != null) {
                mListener.onDataValueChanged(this, getDataValue());
            }
        }

        if (mScroller.computeScrollOffset()) {
            mScrollOffsetX = mScroller.getCurrX();
            if (mListener != null) {
                mListener.onScrolling(this, getDataValue());
            }
            postInvalidate();

            // 16 ms is about one frame at 60 Hz.
            mHandler.postDelayed(this, 16);  //The display refresh speed is 60 fps or 60 Hz
        }
    }

    /**
     * Get the current data
     */
    public float getDataValue() {
        float baseValue = Float.valueOf(mLabels.get(mSelectedPosition).replace(',', '.'));
        float deltaValue = 0;
        // The offset is clamped to the fling limits. Offset / perPrecisionWidth / mPrecisionCount
        // equals offset / mLabelWidth in labels, and the modulo keeps it within one lap. For
        // example, position 10 (value 40), offset -250 and width 100 give 42.5.
        deltaValue = -Math.max(Math.min((float) mScrollOffsetX, (float) mMaxFlingX), mMinFlingX) / perPrecisionWidth / mPrecisionCount % (mLabelMax - mLabelMin + 1);
        float currDataValue;
        if (isCyclic) {
            currDataValue = baseValue + deltaValue;
            currDataValue = getCyclicValue(currDataValue);

        } else {
            currDataValue = baseValue + deltaValue;
        }

        String value = new DecimalFormat("0.0").format(currDataValue);
        // Replacing ',' lets the parse succeed when the default locale formats with a decimal
        // comma.
        return Float.valueOf(value.replace(',', '.'));
    }

    public void setLabelRange(int min, int max) {
        if (min > max) {
            // Swaps min and max without a temporary. For example, (80, 30) becomes 110, 80, 30.
            min = min + max;
            max = min - max;
            min = min - max;
        }
        mLabelMin = min;
        mLabelMax = max;
        initLabels();
        // The selected value is held inside the new range and its position recomputed.
        mSelectedValue = Math.max(min, Math.min(max, mSelectedValue));
        computeSelectValue();
        computeFlingLimitX();
        invalidate();
    }

    public void setSelectedValue(float selectedValue) {
        // Values outside [min, max] are ignored with no change.
        if (isValidRange(selectedValue)) {
            mSelectedValue = selectedValue;
            computeSelectValue();
            computeFlingLimitX();
            invalidate();
        }
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        computeFlingLimitX();
        invalidate();

    }

    public void setIndicatorColor(int color) {
        this.mIndicatorColor = color;
        invalidate();
    }

    /**
     * Set the color of the scale
     */
    public void setColor(int color) {
        this.mColor = color;
        invalidate();
    }

    /**
     * @param listener Data waiting for a change
     */
    public void setOnDataValueChangedListener(OnDataValueChangedListener listener) {
        this.mListener = listener;
    }

    /**
     * Data waiting for a change
     */
    public interface OnDataValueChangedListener {

        public void onDataValueChanged(HorizontalRule rule, float selectedValue);

        public void onScrolling(HorizontalRule rule, float dataValue);

    }

    /**
     * Determine if the value lies within the label range
     *
     * @param selectedValue Displays the label value
     */
    private boolean isValidRange(float selectedValue) {
        return selectedValue >= mLabelMin && selectedValue <= mLabelMax;
    }


    /**
     * Wraps a value that left the label range back into it
     */
    private float getCyclicValue(float delValue) {
        // The valid range is [min, max + 1), because the last label also covers one full unit. For
        // example, with 30..80 (span 51), 29.5 becomes 80.5 and 81.2 becomes 30.2. Only one lap is
        // wrapped.
        if (delValue < mLabelMin) {
            return (delValue + (mLabelMax - mLabelMin + 1));
        } else if (delValue >= mLabelMax + 1) {
            return (delValue - (mLabelMax - mLabelMin + 1));
        } else {
            return delValue;
        }
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private int sp2px(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }
}
