// Stand-in for AndroidSwipeLayout's SwipeLayout: a FrameLayout whose last child (the surface) is dragged left to pull in the bottom view from the right edge.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {
    /**
     * Only Open and Close exist here. The library also has Middle, which getOpenStatus reports
     * while a row is partly dragged; this stub keeps the last settled status instead.
     */
    public enum Status { Open, Close }

    public enum ShowMode { PullOut }

    public enum DragEdge { Right }

    private final List<SimpleSwipeListener> mListeners = new ArrayList<>();
    private final int mTouchSlop;
    private View mBottom;
    private Status mStatus = Status.Close;
    private boolean mSwipeEnabled = true, mDragging;
    private float mDownX, mDownY, mDownOffset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setRightSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    // The bottom view always moves in together with the surface.
    public void setShowMode(ShowMode mode) {
    }

    // bottomView must be a direct child; it is laid out just past the right edge.
    public void addDrag(DragEdge edge, View bottomView) {
        mBottom = bottomView;
        requestLayout();
    }

    public void addSwipeListener(SimpleSwipeListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public Status getOpenStatus() {
        return mStatus;
    }

    public void close() {
        setOpen(false, true);
    }

    // The status changes at once; the views slide there when animated.
    void setOpen(boolean open, boolean animate) {
        float to = open ? -mBottom.getWidth() : 0;
        for (View v : new View[]{getChildAt(getChildCount() - 1), mBottom}) {
            v.animate().cancel();
            if (animate) v.animate().translationX(to).setDuration(200);
            else v.setTranslationX(to);
        }
        Status status = open ? Status.Open : Status.Close;
        if (status == mStatus) return;
        mStatus = status;
        // Only onOpen and onClose are called here, and only when the settled status changes. The
        // library also reports the start of opening and closing, each drag update and the hand
        // release.
        for (SimpleSwipeListener l : mListeners) {
            if (open) l.onOpen(this);
            else l.onClose(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mBottom != null) mBottom.offsetLeftAndRight(getWidth() - mBottom.getLeft());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mSwipeEnabled && mBottom != null && drag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mSwipeEnabled && mBottom != null && (drag(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN);
    }

    // Follows a horizontal drag and settles open when released past half the bottom view's width.
    private boolean drag(MotionEvent ev) {
        View surface = getChildAt(getChildCount() - 1);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownOffset = surface.getTranslationX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    float offset = Math.max(-mBottom.getWidth(), Math.min(0, mDownOffset + dx));
                    surface.setTranslationX(offset);
                    mBottom.setTranslationX(offset);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    setOpen(surface.getTranslationX() < -mBottom.getWidth() / 2f, true);
                    return true;
                }
        }
        return mDragging;
    }
}
