/*
 * Derives day, week, month and year bounds for a date. Every method except addOneDay goes through
 * dayOf, so returned dates fall at midnight, except getLastOfDate, which gives the day's last
 * millisecond. addOneDay keeps the time of day. All methods use the default time zone and locale
 * of Calendar.getInstance.
 */
package com.norrilor.lib.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Days start at 00:00:00.000; weeks start on the locale's first day of the week, as in the
 * calendar views.
 */
public class DateUtils {

    private static Calendar dayOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static Date getFirstZeroOfDate(Date date) {
        return dayOf(date).getTime();
    }

    /**
     * @return the last millisecond of the day
     */
    public static Date getLastOfDate(Date date) {
        Calendar calendar = dayOf(date);
        calendar.add(Calendar.DATE, 1);
        // Midnight of the next day minus 1 ms gives 23:59:59.999 of the same day, also across a
        // month or year end.
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    public static Date addOneDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTime();
    }

    public static boolean isSameDay(Date a, Date b) {
        // Both calendars come from Calendar.getInstance with the same settings, so equals reduces
        // to comparing the two midnights.
        return dayOf(a).equals(dayOf(b));
    }

    public static int getMonthDays(Date date) {
        return dayOf(date).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static Date getFirstDayOfWeek(Date date) {
        Calendar calendar = dayOf(date);
        // This is the number of days back to the week's start: with Monday first (2) and a Sunday
        // (1), (1 - 2 + 7) % 7 = 6. The + 7 keeps the value non-negative before the modulo.
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
        calendar.add(Calendar.DATE, -offset);
        return calendar.getTime();
    }

    public static Date getLastDayOfWeek(Date date) {
        Calendar calendar = dayOf(getFirstDayOfWeek(date));
        // Gives 00:00 of the week's last day, not its last millisecond.
        calendar.add(Calendar.DATE, 6);
        return calendar.getTime();
    }

    public static Date getFirstDayOfMonth(Date date) {
        Calendar calendar = dayOf(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public static Date getLastDayOfMonth(Date date) {
        Calendar calendar = dayOf(date);
        // getActualMaximum follows the month and year, for example 29 for February in a leap year.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    public static Date getFirstDayOfYear(Date date) {
        Calendar calendar = dayOf(date);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTime();
    }

    public static Date getLastDayOfYear(Date date) {
        Calendar calendar = dayOf(date);
        calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
        return calendar.getTime();
    }
}
