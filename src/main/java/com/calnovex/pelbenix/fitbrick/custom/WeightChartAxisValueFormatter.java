/*
 * Labels the X axis of an MPAndroidChart record chart with dates. Each axis value is a 1-based day
 * offset from a start date, which the constructor moves to the first day of the week, month or
 * year according to indicator. getFormattedValue reapplies a pattern to the single shared
 * SimpleDateFormat on each call. Year charts use the caller's pattern and week charts the short
 * weekday. Other charts use the day number, except on the first day and on the first of each
 * month.
 */
package com.calnovex.pelbenix.fitbrick.custom;

import android.content.Context;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.norrilor.lib.utils.DateUtils;
import com.calnovex.pelbenix.fitbrick.ui.base.fragment.BaseRecordChartFragment;
import com.calnovex.pelbenix.fitbrick.utils.AppLanguage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class WeightChartAxisValueFormatter implements IAxisValueFormatter {
    private SimpleDateFormat format;
    private Date first;
    private int indicator;
    private String pattern;

    public WeightChartAxisValueFormatter(Context context, String pattern, int indicator, Date firstDayInList) {
        this.pattern = pattern;
        this.indicator = indicator;
        // For an unrecognized indicator the list's first day is used as it is.
        if (indicator == BaseRecordChartFragment.IndicatorWeek) {
            first = DateUtils.getFirstDayOfWeek(firstDayInList);
        } else if (indicator == BaseRecordChartFragment.IndicatorMonth) {
            first = DateUtils.getFirstDayOfMonth(firstDayInList);
        } else if (indicator == BaseRecordChartFragment.IndicatorYear) {
            first = DateUtils.getFirstDayOfYear(firstDayInList);
        } else {
            first = firstDayInList;
        }
        format = new SimpleDateFormat(pattern, AppLanguage.getDefaultLocale(context.getResources().getConfiguration()));
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The float is truncated, so 2.7 counts as day 2. Value 1 maps to first itself, and with
        // first on a month's 1st, value 3 maps to the 3rd.
        int delta = (int) value;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(first);
        calendar.add(Calendar.DATE, delta - 1);
        if (indicator == BaseRecordChartFragment.IndicatorYear) {
            // Every branch sets its pattern before formatting, because the format object is shared
            // and still holds the previous call's pattern.
            format.applyLocalizedPattern(pattern);
            return format.format(calendar.getTime());
        } else if (indicator == BaseRecordChartFragment.IndicatorWeek) {
            format.applyLocalizedPattern("EE"); //day of week
            return format.format(calendar.getTime());
        }
        // Day numbers alone would hide month changes, so the full pattern is used for the first
        // point and for any date that is the first day of its month.
        String p = "d";
        if (delta == 1 || calendar.getTime().compareTo(DateUtils.getFirstDayOfMonth(calendar.getTime())) == 0) {
            p = pattern;
        }
        format.applyLocalizedPattern(p);
        return format.format(calendar.getTime());
    }
}
