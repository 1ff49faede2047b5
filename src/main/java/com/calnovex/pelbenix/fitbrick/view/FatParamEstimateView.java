/*
 * Draws a horizontal bar split into coloured segments, one per estimate, with widths taken from
 * the weights. Each segment gets a shrink-to-fit label beneath it, the boundary numbers from range
 * sit above the dashed dividers between segments, and a face icon marks the measured value.
 * Setters only store arrays and values; onSizeChanged fixes the padded drawing rect and the
 * segment count, and onDraw reads all of them on every pass. The segment count is range.length +
 * 1, and onDraw indexes weights, colors and estimates by it, so each of those needs at least that
 * many entries. None of the setters requests a redraw.
 */
package com.calnovex.pelbenix.fitbrick.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.calnovex.pelbenix.fitbrick.R;
import com.calnovex.pelbenix.fitbrick.standard.ValueLevel;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

/**
 * Describe：
 * 用于显示构成成分测量结果的评估信息
 * 指定从左到右的评估结果
 * 例如：0~10 不及格，10~30 良好，30~50 优秀
 * 还可显示你的测量值所在的评估段
 * 以及获取面部结果图标 faceIcon
 */
public class FatParamEstimateView extends View {
    /**
     * Number of segments, always range.length + 1; computeSlice sets it, and only onSizeChanged
     * and setRange call computeSlice.
     */
    private int slice;
    /**
     * Chooses how boundary numbers are formatted in onDraw: ShowInt, ShowFloat, or any other value
     * for plain String.valueOf.
     */
    @ValuePattern
    private int valuePattern;//value 数值显示模式：整型，浮点型
    private float[] range;//数值评估范围，个数等于评估结果个数-1
    /**
     * Placed on the bar by getIconDst; setRange hides the face icon when this is 0.
     */
    private float value;//你的结果值
    @FaceIcon
    private int faceIcon;//构成成分各项的面部图标

    private String[] estimates;//从左到右的评估结果
    /**
     * Appended directly after each boundary number, e.g. 60 with unit "%" under ShowInt is drawn
     * as "60%".
     */
    private String valueUnit;
    private int[] colors;//从左到右的每一段颜色，个数等于评估结果个数
    private float[] weights;//从左到右的权重，所有权重相加为1，个数等于评估结果个数

    /**
     * Used for segment labels, boundary numbers and the dashed dividers.
     */
    private int mTextColor;
    /**
     * In pixels; it is the starting size from which each label shrinks to fit its segment.
     */
    private int mTextSize;

    private boolean showFaceIcon ;

    /**
     * One paint shared by every drawing step, so each step resets style, stroke width, colour and
     * text size before use.
     */
    private Paint mPaint;
    /**
     * View bounds minus padding, set in onSizeChanged; every coordinate in onDraw is relative to
     * it.
     */
    private Rect mRectDrawn;

    public FatParamEstimateView(Context context) {
        this(context, null);
    }

    /**
     * The defaults give three boundaries, hence four quarter-width segments, and value 80 falls
     * between boundaries 70 and 90.
     */
    public FatParamEstimateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        valueUnit = "";
        valuePattern = ShowInt;
        faceIcon = FaceNo;

        showFaceIcon = true;

        range = new float[]{60f, 70f, 90f};
        value = 80f;

        estimates = new String[]{"不及格", "一般", "良好", "优秀"};
        colors = new int[]{Color.RED, Color.YELLOW, Color.BLUE, Color.GREEN};
        weights = new float[]{0.25f, 0.25f, 0.25f, 0.25f};

        mTextColor = Color.parseColor("#666666");
        mTextSize = (int) sp2px(12f);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);

        mRectDrawn = new Rect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Content size wanted is 360dp by 54dp, with padding added on top before the parent's spec
        // is applied.
        int widthExpected = (int) dp2px(360f);
        int heightExpected = (int) dp2px(54f);

        widthExpected += (getPaddingLeft() + getPaddingRight());
        heightExpected += (getPaddingTop() + getPaddingBottom());

        int widthActual = measureSize(widthMode, widthSize, widthExpected);
        int heightActual = measureSize(heightMode, heightSize, heightExpected);

        setMeasuredDimension(widthActual, heightActual);
    }

    /**
     * Example: expected 1080px under AT_MOST 720px gives 720; under EXACTLY the spec size wins
     * even if larger; under UNSPECIFIED or any other mode the expected size is kept.
     */
    private int measureSize(int mode, int sizeMax, int sizeExpected) {
        int ret = sizeExpected;
        switch (mode) {
            case MeasureSpec.UNSPECIFIED:
                break;
            case MeasureSpec.AT_MOST://wrap_content
                ret = Math.min(sizeExpected, sizeMax);
                break;
            case MeasureSpec.EXACTLY://match_parent
                ret = sizeMax;
                break;
        }
        return ret;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        mRectDrawn.set(getPaddingLeft()
                , getPaddingTop()
                , getWidth() - getPaddingRight()
                , getHeight() - getPaddingBottom());

        // Called here so slice is ready before the first onDraw even if setRange was never called.
        computeSlice();
    }

    private void computeSlice() {
        slice = range.length + 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int w = mRectDrawn.width();//bar's whole length
        float startX = mRectDrawn.left;//current start x
        //绘制每段评估颜色条,文字，与中间的虚线
        Rect pre = null;
        for (int i = 0; i < slice; i++) {

            // Example: content width 1000px with weights of 0.25 makes each segment 250px, so
            // segment 0 ends at left + 250, where its divider is centred.
            float length = w * weights[i];//纯粹颜色长度，无虚线长度
            float endX = startX + length;
            // Divider box is 8dp wide and 24dp tall, centred on the segment's end on the bar's
            // centre line; it is built for every segment but dropped for the last.
            Rect rectLine = getVerticalDashedRect((int) endX, mRectDrawn.centerY(), (int) dp2px(24f));
            if (i == slice - 1) {
                //最后一段没有虚线
                rectLine = null;
            }

            // With a 4dp stroke, drawLine gives the bar its thickness.
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(dp2px(4f));
            mPaint.setColor(colors[i]);
            // The save/restore pair keeps both clip exclusions local to this segment's bar.
            canvas.save();
            //裁剪去除上一个虚线
            if (pre != null) {
                // Excluding the previous and current divider boxes leaves gaps in the bar where
                // the dashes are drawn, so no colour shows behind them.
                canvas.clipRect(pre, Region.Op.DIFFERENCE);
            }
            //裁剪去除这个虚线（因为虚线与颜色条有叠加部分，所以绘制只保留虚线区域）
            if (rectLine != null) {
                canvas.clipRect(rectLine, Region.Op.DIFFERENCE);
            }
            canvas.drawLine(startX, mRectDrawn.centerY(), endX, mRectDrawn.centerY(), mPaint);
            canvas.restore();
            startX = endX;

            //再绘制虚线
            if (rectLine != null) {
                // Dashes are drawn 1dp wide in the text colour, split into 11 parts of the divider
                // box.
                mPaint.setStrokeWidth(dp2px(1f));
                mPaint.setColor(mTextColor);
                canvas.drawLines(getVerticalDashedLine(rectLine, 11), mPaint);
            }

            //绘制评估结果
            mPaint.setStrokeWidth(0);
            mPaint.setColor(mTextColor);
            //auto fit the text size
            int textSize = mTextSize;
            mPaint.setTextSize(textSize);
            float textWidth = mPaint.measureText(estimates[i]);
            // Example: a 100px segment at density 3, where 12dp is 36px, leaves a 64px limit; a
            // segment shorter than 12dp gives a negative limit, which shrinks the size to 0.
            float limit = length - dp2px(12f);
            // The label shrinks one pixel at a time until it fits within the segment's length less
            // 12dp, or its size reaches 0.
            while (textWidth > limit && textSize > 0) {
                mPaint.setTextSize(--textSize);
                textWidth = mPaint.measureText(estimates[i]);
            }
            // endX - length / 2 is the segment's midpoint, so each label is centred under its
            // segment.
            canvas.drawText(estimates[i]
                    , endX - length / 2 - textWidth / 2
                    , mRectDrawn.centerY() + dp2px(28f)
                    , mPaint
            );

            // Carries this divider box into the next iteration, so the next segment's bar is also
            // clipped around it.
            pre = rectLine;
        }

        //再绘制范围文字
        startX = mRectDrawn.left;
        mPaint.setStrokeWidth(0);
        mPaint.setColor(mTextColor);
        mPaint.setTextSize(mTextSize);
        // Boundary i is centred on the end of segment i, which is its divider, 20dp above the
        // bar's centre line.
        for (int i = 0; i < range.length; i++) {
            float length = w * weights[i];
            String rangeValue;
            // Example: 60.4 prints as "60" under ShowInt, "60.4" under ShowFloat in a dot-decimal
            // locale, and "60.4" under the fallback.
            if (valuePattern == ShowInt) {
                rangeValue = String.format(Locale.getDefault(), "%.0f", range[i]).concat(valueUnit);
            } else if (valuePattern == ShowFloat) {
                rangeValue = String.format(Locale.getDefault(), "%.1f", range[i]).concat(valueUnit);
            } else {
                rangeValue = String.valueOf(range[i]).concat(valueUnit);
            }
            float textWidth = mPaint.measureText(rangeValue);
            canvas.drawText(rangeValue
                    , startX + length - textWidth / 2
                    , mRectDrawn.centerY() - dp2px(20f)
                    , mPaint
            );
            startX += length;
        }

        if (showFaceIcon) {
            //最后再绘制面部表情在criteria的对应位置
            Bitmap icon = getFaceIcon(faceIcon);
            // The icon is decoded and scaled on every draw.
            RectF dst = getIconDst(icon);
            canvas.save();
            canvas.clipRect(dst);
            // Filling the clipped box white covers the bar and dashes behind the icon before the
            // bitmap is drawn.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(icon, null, getIconDst(icon), mPaint);
            canvas.restore();
        }
    }

    /**
     * Value 0 hides the icon. A longer range needs longer weights, colors and estimates arrays
     * before the next draw.
     */
    public void setRange(float[] range,float value) {
        this.range = range;
        this.value = value;
        showFaceIcon=value!=0;
        computeSlice();
    }

    public void setEstimates(String[] estimates) {
        this.estimates = estimates;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setWeights(float[] weights) {
        this.weights = weights;
    }

    public void setTextColor(int textColor) {
        this.mTextColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.mTextSize = textSize;
    }

    public void setValueUnit(String valueUnit) {
        this.valueUnit = valueUnit;
    }

    public void setValuePattern(@ValuePattern int valuePattern) {
        this.valuePattern = valuePattern;
    }

    public void setFaceIcon(@FaceIcon int faceIcon) {
        this.faceIcon = faceIcon;
    }

    /**
     * Example: len 72px and y 81 give top 45 and bottom 117, with a width of 8dp centred on x.
     */
    private Rect getVerticalDashedRect(int x, int y, int len) {
        Rect rect = new Rect();
        rect.set(x - (int) dp2px(4f)
                , y - len / 2
                , (int) (x + dp2px(4f))
                , y + len / 2);
        return rect;
    }

    private float[] getVerticalDashedLine(Rect r, int n) {
        // Only n of 0, 1 or -1 gives n / 2 == 0, so those are raised by one.
        if (n / 2 == 0) {
            n++;
        }
        float interval = r.height() / ((float) n);
        int x = r.centerX();
        int y = r.top;
        // Holds n / 2 + 1 dashes of four floats each (x0, y0, x1, y1), the layout drawLines
        // expects; dash i covers parts 2i to 2i+1. For odd n the last dash ends at the box's
        // bottom, e.g. n = 11 gives 6 dashes.
        float[] lines = new float[4 * (n / 2 + 1)];
        for (int i = 0; i < lines.length / 4; i++) {
            lines[i * 4] = x;
            lines[i * 4 + 1] = y + interval * 2 * i;
            lines[i * 4 + 2] = x;
            lines[i * 4 + 3] = y + interval * (2 * i + 1);
        }
        return lines;
    }

    private Bitmap getFaceIcon(@FaceIcon int faceIcon) {
        // The no-face image stays the result for FaceNo and for any value not matched below.
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_face_no);
        switch (faceIcon) {
            case FaceHappy:
                icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_face_happy);
                break;
            case FaceSmile:
                icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_face_smile);
                break;
            case FaceAnxiety:
                icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_face_anxiety);
                break;
            case FaceSad:
                icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_face_sad);
                break;
        }
        // Every icon comes back as a 24dp square regardless of the resource's size.
        return scaleBitmap(icon, (int) dp2px(24f), (int) dp2px(24f));
    }

    private RectF getIconDst(Bitmap icon) {
        RectF criteriaRectF = new RectF();

        // Each segment's value span comes from rangeValue(level - 1) up to rangeValue(level), and
        // extraLength(level) gives its start on the bar.
        int level = ValueLevel.getRangeLevel(value, range);
        // Linear interpolation inside the segment. Example: defaults with width 1000px and level 2
        // give extra 500 plus (80 - 70) / (90 - 70) × 0.25 × 1000 = 125, so x = left + 625.
        float x = mRectDrawn.left + (value - rangeValue(level - 1)) * weights[level] * mRectDrawn.width() / (rangeValue(level) - rangeValue(level - 1)) + extraLength(level);
        float y = mRectDrawn.centerY();
        // Only the right edge is clamped; the icon is centred on x and the bar's centre line.
        if (x > mRectDrawn.right) {
            x = mRectDrawn.right;
        }
        criteriaRectF.set(x - icon.getWidth() / 2, y - icon.getHeight() / 2, x + icon.getWidth() / 2, y + icon.getHeight() / 2);
        return criteriaRectF;
    }

    private Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        if (origin == null) {
            return null;
        }
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // The source bitmap is recycled unless it is the one returned, so callers must use only
        // the returned bitmap.
        if (newBM != origin && !origin.isRecycled()) {
            origin.recycle();
        }
        return newBM;
    }

    //获取各个段最大值
    private float rangeValue(int level) {
        // Level -1 is the lower bound of the first segment, so that segment is measured from 0.
        if (level == -1) {
            return 0;
        } else if (level == range.length) {
            float value = range[level - 1];
            // The last segment has no upper boundary, so it gets the last boundary plus half of
            // it, capped at 300. Example: 90 becomes 135, and 1000 becomes 1300.
            if (1.5f * value - value > 300f) {
                value += 300f;
            } else {
                value *= 1.5f;
            }
            return value;
        } else {
            return range[level];
        }
    }

    //估值所在段之前各段的总长度
    private float extraLength(int level) {
        float extra = 0;
        // Sums the widths of segments 0 to level - 1. Example: level 2, width 1000px and quarter
        // weights give 500.
        for (int i = 0; i <= level - 1; i++) {
            extra += weights[i] * mRectDrawn.width();
        }
        return extra;
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private float sp2px(float sp) {
        // Unlike dp2px, this also follows the user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * Values for setValuePattern.
     */
    public static final int ShowInt = 0x01;
    public static final int ShowFloat = ShowInt + 1;

    /**
     * Kept only in source; it marks int fields and parameters that take ShowInt or ShowFloat.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ValuePattern {
    }

    /**
     * Values 1 to 5 for setFaceIcon; FaceNo is 3 and is the constructor's default.
     */
    public static final int FaceHappy = 0x01;
    public static final int FaceSmile = FaceHappy + 1;
    public static final int FaceNo = FaceSmile + 1;
    public static final int FaceSad = FaceNo + 1;
    public static final int FaceAnxiety = FaceSad + 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface FaceIcon {
    }
}
