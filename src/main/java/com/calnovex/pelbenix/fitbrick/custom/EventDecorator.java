package com.calnovex.pelbenix.fitbrick.custom;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Collection;

/**
 * Puts a dot in the given colour under each of the given days, the days that have records.
 */
public class EventDecorator implements DayViewDecorator {
    private final int color;
    private final Collection<CalendarDay> days;

    public EventDecorator(int color, Collection<CalendarDay> days) {
        this.color = color;
        this.days = days;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return days.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(5, color));
    }
}
