/*
 * Marks every calendar day with an oval selection drawable in MaterialCalendarView: shouldDecorate
 * accepts each day, and decorate installs one shared GradientDrawable on each of them.
 */
package com.calnovex.pelbenix.fitbrick.custom;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

public class SelectedDecorator implements DayViewDecorator {
    private final GradientDrawable drawable;

    public SelectedDecorator(Context context) {
        // Only the shape is set here. The same instance is reused for every decorated day.
        drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return true;
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.setSelectionDrawable(drawable);
    }
}
