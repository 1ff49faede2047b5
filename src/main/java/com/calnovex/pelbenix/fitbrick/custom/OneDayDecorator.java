/*
 * Highlights the one calendar day that is current when the decorator is built: the calendar asks
 * shouldDecorate about each day cell and applies the spans from decorate to the cells that match.
 */
package com.calnovex.pelbenix.fitbrick.custom;

import android.graphics.Typeface;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Shows today's date bold and larger. Today is taken when the decorator is created.
 */
public class OneDayDecorator implements DayViewDecorator {
    private final CalendarDay date;

    public OneDayDecorator() {
        // The day is fixed once here, so a decorator kept past midnight still marks the day before
        // until a new one is created.
        date = CalendarDay.today();
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return date.equals(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new StyleSpan(Typeface.BOLD));
        view.addSpan(new RelativeSizeSpan(1.4f));
    }
}
