package com.calnovex.pelbenix.fitbrick.standard;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The baby growth ranges that the baby home screen compares each weighing with. */
@RunWith(RobolectricTestRunner.class)
public class ValueRangeTest {

    @Test
    public void babyRangesFollowAgeBandsAndGender() {
        // Monthly up to a year, then one band per three months: 15 months is the 13th band.
        assertArrayEquals(new float[]{7.68f, 14.88f}, ValueRange.getBabyWeightRange(15, 1), 0.001f);
        assertArrayEquals(new float[]{7.34f, 14.02f}, ValueRange.getBabyWeightRange(15, 0), 0.001f);
        // Past the table the last band is kept.
        assertArrayEquals(new float[]{15.66f, 37.89f}, ValueRange.getBabyWeightRange(200, 1), 0.001f);
        // Head circumference goes to six-month bands after three years: 37 months keeps the band
        // of 36, and 48 months is the 22nd.
        assertArrayEquals(ValueRange.getBabyHeadCircleRange(36, 1), ValueRange.getBabyHeadCircleRange(37, 1), 0f);
        assertArrayEquals(new float[]{46.5f, 54.2f}, ValueRange.getBabyHeadCircleRange(48, 1), 0.001f);
    }
}
