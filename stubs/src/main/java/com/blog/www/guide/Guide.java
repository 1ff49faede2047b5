// Stand-in for the guide library's Guide: a translucent mask over the activity window with a hole around the target and the components beside it; a tap dismisses it.
package com.blog.www.guide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Guide {
    private final GuideBuilder mBuilder;

    Guide(GuideBuilder builder) {
        mBuilder = builder;
    }

    // The target is always located in window coordinates.
    public void setShouldCheckLocInWindow(boolean check) {
    }

    // Adds the mask as the last child of the window's decor view and reports onShown; a click on
    // it removes it and reports onDismiss once.
    public void show(Activity activity) {
        View target = mBuilder.mTargetView != null ? mBuilder.mTargetView : activity.findViewById(mBuilder.mTargetViewId);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        Mask mask = new Mask(activity, target);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component c : mBuilder.mComponents) {
            mask.addView(c.getView(inflater), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mask.setOnClickListener(v -> {
            if (mask.getParent() != null) {
                decor.removeView(mask);
                mBuilder.mListener.onDismiss();
            }
        });
        decor.addView(mask, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mBuilder.mListener.onShown();
    }

    private class Mask extends FrameLayout {
        private final View mTarget;
        private final RectF mHole = new RectF();
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Mask(Context context, View target) {
            super(context);
            mTarget = target;
            mPaint.setColor(Color.argb(mBuilder.mAlpha, 0, 0, 0));
        }

        // Every touch goes to the mask itself, so any tap is a click on it.
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return true;
        }

        // The hole is the target's rectangle plus the padding; each component sits on the side
        // given by its anchor, aligned by its fit position, then moved by its offsets.
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int[] target = new int[2], self = new int[2];
            mTarget.getLocationInWindow(target);
            getLocationInWindow(self);
            Rect p = mBuilder.mPadding;
            float x0 = target[0] - self[0], y0 = target[1] - self[1];
            mHole.set(x0 - p.left, y0 - p.top, x0 + mTarget.getWidth() + p.right, y0 + mTarget.getHeight() + p.bottom);
            float density = getResources().getDisplayMetrics().density;
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                Component c = mBuilder.mComponents.get(i);
                int w = v.getMeasuredWidth(), h = v.getMeasuredHeight(), anchor = c.getAnchor();
                float x, y;
                if (anchor == 1 || anchor == 3) {
                    x = anchor == 1 ? mHole.left - w : mHole.right;
                    y = fit(c.getFitPosition(), mHole.top, mHole.bottom, h);
                } else {
                    x = fit(c.getFitPosition(), mHole.left, mHole.right, w);
                    y = anchor == 2 ? mHole.top - h : anchor == 4 ? mHole.bottom : mHole.top;
                }
                x += c.getXOffset() * density;
                y += c.getYOffset() * density;
                v.layout((int) x, (int) y, (int) x + w, (int) y + h);
            }
        }

        private float fit(int fitPosition, float start, float end, int size) {
            return fitPosition == 16 ? start : fitPosition == 32 ? (start + end - size) / 2 : end - size;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            Path path = new Path();
            if (!mBuilder.mOverlayTarget) {
                if (mBuilder.mGraphStyle == 1) {
                    path.addCircle(mHole.centerX(), mHole.centerY(), Math.max(mHole.width(), mHole.height()) / 2, Path.Direction.CW);
                } else {
                    path.addRoundRect(mHole, mBuilder.mCorner, mBuilder.mCorner, Path.Direction.CW);
                }
            }
            // Inverse fill: everything outside the hole.
            path.setFillType(Path.FillType.INVERSE_WINDING);
            canvas.drawPath(path, mPaint);
            super.dispatchDraw(canvas);
        }
    }
}
