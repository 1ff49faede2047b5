/*
 * Overlay filled by a child view whose colour and alpha set its tint, shown or hidden through
 * toggleOn and toggleOff. Each toggle changes visibility only when the current state differs.
 * Every touch event the overlay receives hides it and is consumed, so none is passed on to views
 * beneath.
 */
package com.calnovex.pelbenix.fitbrick.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class ScaleHelpView extends FrameLayout {

    private View mBack;

    public ScaleHelpView(Context context) {
        this(context, null);
    }

    public ScaleHelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mBack = new View(getContext());
        mBack.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mBack);
    }

    public void setBackColor(int color, float alpha) {
        mBack.setBackgroundColor(color);
        mBack.setAlpha(alpha);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        toggleOff();
        return true;
    }

    public void toggleOn() {
        if (!isOn()) {
            setVisibility(VISIBLE);
        }
    }

    public void toggleOff() {
        if (isOn()) {
            // INVISIBLE rather than GONE keeps the overlay's layout space reserved.
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Only VISIBLE counts as on, so a view made GONE elsewhere also reads as off.
     */
    public boolean isOn() {
        return getVisibility() == VISIBLE;
    }

}
