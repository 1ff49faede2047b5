/*
 * Checks DateUtils' week, month and day boundaries around the 2024 leap day, with weeks running
 * Sunday to Saturday. Expected edges are local midnights built by day(). getLastOfDate is the
 * exception: it is expected one millisecond before the next midnight.
 */
package com.norrilor.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Period edges that the record queries and charts use (en-US: weeks start on Sunday). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until ScalesApplication compiles
public class DateUtilsTest {

    /**
     * Takes a 1-based month and turns it into GregorianCalendar's 0-based one, giving local
     * midnight.
     */
    private static Date day(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    @Test
    public void weekAndMonthEdges() {
        // The month here is 0-based, so this is Friday 1 March 2024 at 15:30.
        Date leapFriday = new GregorianCalendar(2024, 2, 1, 15, 30).getTime();
        // 1 March falls in the week from Sunday 25 February to Saturday 2 March, and the time of
        // day is dropped.
        assertEquals(day(2024, 2, 25), DateUtils.getFirstDayOfWeek(leapFriday));
        assertEquals(day(2024, 3, 2), DateUtils.getLastDayOfWeek(leapFriday));
        assertEquals(day(2024, 3, 1), DateUtils.getFirstDayOfMonth(leapFriday));
        assertEquals(day(2024, 2, 29), DateUtils.getLastDayOfMonth(day(2024, 2, 10)));
        assertEquals(29, DateUtils.getMonthDays(day(2024, 2, 10)));
        assertEquals(day(2024, 3, 2).getTime() - 1, DateUtils.getLastOfDate(day(2024, 3, 1)).getTime());
        // 29 February plus one day is 1 March, the same day as leapFriday despite its 15:30 time.
        assertTrue(DateUtils.isSameDay(DateUtils.addOneDay(day(2024, 2, 29)), leapFriday));
    }
}
