/*
 * Draws an animated radar-style scan: a small centre ring, a gradient outer ring, a translucent
 * sweeping band with an indicator line at mAngle, and four icons (right, bottom, left, top) that
 * fade as the sweep moves past them. onSizeChanged fixes the padded drawing area and builds the
 * three shaders from it and mAngle. startScan posts this Runnable; each run advances mAngle,
 * rebuilds the shaders, redraws and reposts itself until stopScan removes it. Every draw step
 * resets the single shared Paint before setting it up, so the steps do not leak settings into each
 * other.
 */
package com.calnovex.pelbenix.fitbrick.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.calnovex.pelbenix.fitbrick.R;

public class WeightMeasureView extends View implements Runnable{

    private SweepGradient mSweepShader;
    private RadialGradient mRadialShader;
    private LinearGradient mLinearShader;
    private float mOutsideLineWidth;
    private float mInsideRadius;
    private Paint mPaint;
    private Rect mRectDrawn;
    private Bitmap left, top, right, bottom;
    /**
     * Scan angle in degrees, measured clockwise from the positive x axis because canvas y grows
     * downward; run keeps it in [0, 360), and computeAlpha depends on that range.
     */
    private float mAngle = 0;
    private boolean isVisibleDrawable = true;

    private Handler mHandler;
    private boolean isRunning;


    public WeightMeasureView(Context context) {
        this(context,null);
    }

    public WeightMeasureView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The no-argument Handler binds to the Looper of the thread that builds the view, so run
        // executes on that thread.
        mHandler = new Handler();
        isRunning = false;

        Resources resources = getResources();
        left = BitmapFactory.decodeResource(resources, R.drawable.radar_bone);
        top = BitmapFactory.decodeResource(resources,R.drawable.radar_moisture);
        right = BitmapFactory.decodeResource(resources,R.drawable.radar_molecular);
        bottom = BitmapFactory.decodeResource(resources,R.drawable.radar_lung);

        mOutsideLineWidth = dp2px(2);
        mInsideRadius = dp2px(10);
        // The indicator starts at 305 degrees, which is where it is drawn before any scan starts.
        mAngle = 305;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mRectDrawn = new Rect();
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Every shape and icon position is computed from this padded area, so the shaders must be
        // rebuilt whenever it changes.
        mRectDrawn.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        initLinearShader();
        initRadialShader();
        initSweepShader();
    }

    private void initLinearShader() {
        // A horizontal gradient runs from transparent to half-opaque white across the area, then
        // is rotated about the centre by mAngle so the outer ring's bright side turns with the
        // scan.
        mLinearShader = new LinearGradient(mRectDrawn.left, mRectDrawn.top, mRectDrawn.right, mRectDrawn.top, new int[]{0x00FFFFFF, 0x7FFFFFFF}, null, Shader.TileMode.CLAMP);
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(mAngle, mRectDrawn.centerX(), mRectDrawn.centerY());
        mLinearShader.setLocalMatrix(rotateMatrix);
    }

    private void initRadialShader() {
        // RadialGradient rejects a radius of zero or less, so it is only built for a non-empty
        // area; otherwise the earlier shader, or null, is kept.
        if (! mRectDrawn.isEmpty()) {
            mRadialShader = new RadialGradient(mRectDrawn.centerX(), mRectDrawn.centerY(), mRectDrawn.width() / 2, new int[]{0xFFFFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP);
        }
    }

    private void initSweepShader() {
        // The sweep runs from transparent at its start angle to half-opaque white at its end;
        // rotating by mAngle puts the brightest edge just behind the line drawn at mAngle, forming
        // a trailing glow.
        mSweepShader = new SweepGradient(mRectDrawn.centerX(), mRectDrawn.centerY(), 0x00FFFFFF, 0x7fFFFFFF);
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(mAngle, mRectDrawn.centerX(), mRectDrawn.centerY());
        mSweepShader.setLocalMatrix(rotateMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawInnerArc(canvas);
        drawCircleStroke(canvas);
        drawLineIndicator(canvas);
        drawSweepCircle(canvas);
        if(isVisibleDrawable) {
            mPaint.reset();
            mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            drawRightBitmap(canvas);
            drawTopBitmap(canvas);
            drawLeftBitmap(canvas);
            drawBottomBitmap(canvas);
        }
    }

    private void drawInnerArc(Canvas canvas) {
        mPaint.reset();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(dp2px(2));
        canvas.drawCircle(mRectDrawn.centerX(), mRectDrawn.centerY(), dp2px(6), mPaint);
    }

    private void drawCircleStroke(Canvas canvas) {
        mPaint.reset();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mOutsideLineWidth);
        mPaint.setShader(mLinearShader);
        // Inset by half the stroke width because the stroke is centred on the path, which keeps it
        // inside the padded area.
        RectF tmp = new RectF(mRectDrawn);
        tmp.inset(mOutsideLineWidth / 2, mOutsideLineWidth / 2);
        canvas.drawArc(tmp, 0, 360, false, mPaint);
    }

    private void drawLineIndicator(Canvas canvas) {
        mPaint.reset();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp2px(2));
        mPaint.setShader(mRadialShader);
        // The line runs along mAngle from mInsideRadius out to just inside the outer ring; both
        // radii come from the width, so the drawing assumes a circle sized by the width.
        canvas.drawLine((float) (mRectDrawn.centerX() + mInsideRadius * Math.cos(angle2Radians(mAngle))),
                (float) (mRectDrawn.centerY() + mInsideRadius * Math.sin(angle2Radians(mAngle))),
                (float) (mRectDrawn.centerX() + (mRectDrawn.width() / 2 - mOutsideLineWidth) * Math.cos(angle2Radians(mAngle))),
                (float) (mRectDrawn.centerY() + (mRectDrawn.width() / 2 - mOutsideLineWidth) * Math.sin(angle2Radians(mAngle))),
                mPaint);
    }

    private void drawSweepCircle(Canvas canvas) {
        mPaint.reset();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setShader(mSweepShader);
        float strokeWidth = (mRectDrawn.width() / 2 - mOutsideLineWidth - mInsideRadius);
        RectF tmp = new RectF(mRectDrawn);
        tmp.inset(mOutsideLineWidth + strokeWidth / 2, mOutsideLineWidth + strokeWidth / 2);
        mPaint.setStrokeWidth(strokeWidth);
        canvas.drawArc(tmp, 0, 360, false, mPaint);
    }
    private void drawRightBitmap(Canvas canvas) {
        // Icons sit one sixth in from the area's edges, using integer division; a width of 300
        // puts the right icon at x 250.
        float x = mRectDrawn.width() * 5 / 6;
        float y = mRectDrawn.height() / 2;
        int alpha = computeAlpha(0);
        drawBitmap(canvas, right, x, y, alpha);
    }

    private void drawBottomBitmap(Canvas canvas) {
        float x = mRectDrawn.width() / 2;
        float y = mRectDrawn.height() * 5 / 6;
        int alpha = computeAlpha(90);
        drawBitmap(canvas, bottom,x,y, alpha);
    }

    private void drawLeftBitmap(Canvas canvas) {
        float x = mRectDrawn.width() / 6;
        float y = mRectDrawn.height() / 2;
        int alpha = computeAlpha(180);
        drawBitmap(canvas, left, x, y, alpha);
    }

    private void drawTopBitmap(Canvas canvas) {
        float x = mRectDrawn.width() / 2;
        float y = mRectDrawn.height() / 6;
        int alpha = computeAlpha(270);
        drawBitmap(canvas, top, x, y, alpha);
    }

    private void drawBitmap(Canvas canvas, Bitmap bitmap, float x, float y, int alpha) {
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // x and y are within the padded area, so its offset is added.
        x += mRectDrawn.left;
        y += mRectDrawn.top;
        // The icon is scaled so it is drawn 32 dp high, with its width scaled by the same factor,
        // and it is centred on (x, y).
        final float scale = dp2px(32) / src.height();
        RectF dst = new RectF(x - src.centerX() * scale,
                y - src.centerY() * scale,
                x + src.centerX() * scale,
                y + src.centerY() * scale);
        // onDraw reset the Paint before drawing the icons, so only this alpha differs between
        // them.
        mPaint.setAlpha(alpha);
        canvas.drawBitmap(bitmap, src, dst, mPaint);
    }

    private int computeAlpha(int angle) {
        // This is how far the line has swept past the icon's angle, wrapped into [0, 360). Opacity
        // drops linearly from 127 as the line passes the icon to about 25 just before it returns.
        // With mAngle 305, the top icon (270) gets 117 and the right icon (0) gets 41.
        float currentAngle = mAngle - angle;
        if (currentAngle < 0) {
            currentAngle += 360;
        }
        return (int) ((0.5f - currentAngle / 900) * 255f);
    }

    private float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void startScan() {
        // The flag stops a second call from posting another copy of this Runnable, which would
        // advance the angle twice per frame.
        if (! isRunning) {
            isRunning = true;
            mHandler.post(this);
        }
    }

    public void stopScan() {
        if (isRunning) {
            isRunning = false;
            // Removes the pending repost so the angle freezes where it is.
            mHandler.removeCallbacks(this);
        }
    }

    public void setVisibleDrawable(boolean visible) {
        // The new value is only read by the next onDraw; this setter does not request a redraw.
        this.isVisibleDrawable = visible;
    }

    @Override
    public void run() {
        // A step of 2 degrees with the 16 ms delay below (1000 / 60 in integer arithmetic) gives
        // one full turn in 180 frames, roughly 2.9 s.
        mAngle = (mAngle + 2) % 360;

        // The linear and sweep shaders hold the angle in their rotation matrix, so they must be
        // rebuilt before the redraw or the rings would lag the line.
        initLinearShader();
        initRadialShader();
        initSweepShader();

        // postInvalidate works from any thread and schedules onDraw.
        postInvalidate();

        mHandler.postDelayed(this, 1000 / 60);
    }

    private float angle2Radians(float angle) {
        return (float) (angle * Math.PI / 180);
    }
}
