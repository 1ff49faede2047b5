/*
 * Supplies reference ranges for body measurements, each returned as a new float array. Weight,
 * height and head circumference for young children come from paired per-gender lower and upper
 * tables indexed by age in months, while weight for older children and adults comes from formulas.
 * The other body-composition ranges are fixed per gender, and bone mass is also banded by weight.
 * Gender 1 selects the male values and any other value selects the female ones. computeAgeByBirth
 * turns a birth Calendar into whole years and leftover months against the current clock, and
 * weightRange and bmrRange use that split to choose a formula.
 */
package com.calnovex.pelbenix.fitbrick.standard;

import com.calnovex.pelbenix.fitbrick.agreement.AppAgreementCompat;

import java.util.Calendar;

/**
 * 标准值范围
 */
public class ValueRange {

    /**
     * Each weight and height table has 36 entries, one per index from switchIndexByMonths. The
     * Start and End arrays with the same index form one lower-upper pair.
     */
    private static float[] boyWeightRangeStart = {2.26f, 3.09f, 3.94f, 4.69f, 5.25f, 5.66f, 5.97f, 6.24f,
        6.46f, 6.67f, 6.86f, 7.04f, 7.21f, 7.68f, 8.13f, 8.61f, 9.06f, 9.47f, 9.86f,
        10.24f, 10.61f, 10.97f, 11.31f, 11.66f, 12.01f, 12.37f, 12.74f, 13.12f, 13.5f
        , 13.86f, 14.18f, 14.48f, 14.74f, 15.01f, 15.30f, 15.66f};

    private static float[] boyWeightRangeEnd = {4.66f, 6.33f, 7.97f, 9.37f, 10.39f, 11.15f, 11.72f, 12.20f, 12.60f, 12.99f, 13.34f,
        13.68f, 14.00f, 14.88f, 15.75f, 16.66f, 17.54f, 18.36f, 19.13f, 19.89f, 20.64f, 21.39f,
        22.13f, 22.91f, 23.73f, 24.63f, 25.61f, 26.68f, 27.85f, 29.04f, 30.22f, 31.43f,
        32.57f, 33.89f, 35.41f, 37.89f};

    private static float[] girlWeightRangeStart = {2.26f, 2.98f, 3.72f, 4.40f, 4.93f, 5.33f, 5.64f, 5.90f, 6.13f, 6.34f, 6.53f,
        6.71f, 6.87f, 7.34f, 7.79f, 8.26f, 8.70f, 9.10f, 9.48f, 9.86f, 10.23f, 10.60f,
        10.95f, 11.29f, 11.62f, 11.96f, 12.30f, 12.62f, 12.93f, 13.23f, 13.54f, 13.84f, 14.11f,
        14.38f, 14.66f, 14.96f};

    private static float[] girlWeightRangeEnd = {4.65f, 6.05f, 7.46f, 8.71f, 9.66f, 10.38f, 10.93f, 11.40f, 11.80f,
        12.18f, 12.52f, 12.85f, 13.15f, 14.02f, 14.90f, 15.85f, 16.77f, 17.63f, 18.47f,
        19.29f, 20.10f, 20.90f, 21.69f, 22.49f, 23.30f, 24.14f, 25.04f, 25.96f, 26.87f
        , 27.84f, 28.89f, 29.95f, 30.94f, 32.00f, 33.14f, 34.40f};


    private static float[] boyHeightRangeStart = {45.2f, 48.7f, 52.2f, 55.3f, 57.9f, 59.9f, 61.4f, 62.7f, 63.9f, 65.2f, 66.4f,
        67.5f, 68.6f, 71.2f, 73.6f, 76.0f, 78.3f, 80.5f, 82.4f, 84.4f, 86.3f, 87.3f,
        89.3f, 90.9f, 92.5f, 94.0f, 95.6f, 97.1f, 98.7f, 100.2f, 101.6f, 103f, 104.1f,
        105.3F, 106.5F, 107.9F};

    private static float[] boyHeightRangeEnd = {55.8f, 61.2f, 65.7f, 69.0f, 71.7f, 73.9f, 75.8f, 77.4f, 78.9f, 80.5f, 82.1f,
        83.6f, 85.0f, 88.9f, 92.4f, 95.9f, 99.5f, 102.5f, 105.0f, 107.2f, 109.4f, 110.7f,
        112.7f, 114.6f, 116.5f, 118.5f, 120.6f, 122.6f, 124.7f, 126.7f, 128.6f, 130.4f, 132.1f,
        133.8f, 135.6f, 137.6f};

    private static float[] girlHeightRangeStart = {44.7f, 47.9f, 51.1f, 54.2f, 56.7f, 58.6f, 60.1f, 61.3f, 62.5f, 63.7f,
        64.9f,
        66.1f, 67.2f, 70.2f, 72.8f, 75.1f, 77.3f, 79.3f, 81.4f, 83.4f, 85.4F, 86.6F, 88.4F,
        90.1f, 91.7f, 93.2f, 94.8f, 96.4f, 97.8f, 99.3f, 100.7f, 102.0f, 103.2f, 104.4f,
        105.5f, 106.7f};

    private static float[] girlHeightRangeEnd = {55.0f, 59.9f, 64.1f, 67.5f, 70.0f, 72.1f, 74.0f, 75.6f, 77.3F, 78.9F,
        80.5F, 82.0F, 83.4F, 87.4F, 91.0F, 94.5F, 98.0F, 101.2F,
        103.8F, 106.1F, 108.1f, 109.4F, 111.3F, 113.3F, 115.3F, 117.4F, 119.5F, 121.6F, 123.4F, 125.3F, 127.2F,
        129.1f,
        130.8F, 132.5f, 134.2f, 136.1f};

    /**
     * The head-circumference tables have 27 entries, which matches the index range of
     * switchIndexByMonthsExtended up to 77 months.
     */
    private static float[] boyHeadCircleRangeStart = {30.9F, 33.3f, 35.2f, 36.7f, 38.0F, 39.0F, 39.8F, 40.4F, 41.0f,
        41.5F, 41.9f, 42.3f, 42.6f, 43.2f, 43.7F, 44.2f, 44.6f, 45.0f, 45.3F, 45.5f,
        45.7F, 46.2F, 46.5F, 46.9F, 47.2F, 47.5F, 47.8F};

    private static float[] boyHeadCircleRangeEnd = {37.9f, 40.7F, 42.9F, 44.6F, 45.9F, 46.9f, 47.7F, 48.4F, 48.9F,
        49.4F, 49.8F, 50.2F, 50.5F, 51.1F, 51.6F, 52.1F, 52.5F, 52.8F,
        53.1F, 53.3F, 53.5F, 53.9F, 54.2f, 54.6F, 54.9F, 55.2F, 55.4F};

    private static float[] girlHeadCircleRangeStart = {30.4F, 32.6F, 34.5F, 36.0F, 37.2F, 38.1F, 38.9F, 39.5F, 40.1F,
        40.5F, 40.9F, 41.3F, 41.5F, 42.2F, 42.8F, 43.2F, 43.6F, 44F, 44.3F, 44.6F, 44.8F,
        45.3F, 45.7F, 46F, 46.3F, 46.6F, 46.8F};

    private static float[] girlHeadCircleRangeEnd = {37.5F, 39.9F, 41.8F, 43.4F, 44.6F, 45.7F, 46.5F, 47.2F, 47.7F,
        48.2F, 48.6F, 49f, 49.3F, 50F, 50.5F, 51.0F, 51.4F, 51.7F, 52.1F,
        52.3F, 52.6F, 53F, 53.3F, 53.7F, 53.9F, 54.2F, 54.4F};

    /**
     * Months are mapped to a table index, and any index past the end uses the last entry. Only the
     * upper end is clamped, so callers must pass months >= 0. For example, a boy of 20 months gets
     * index 8 + 20/3 = 14, which gives {8.13, 15.75}.
     */
    public static float[] getBabyWeightRange(int months, int gender) {
        int index = switchIndexByMonths(months);
        if (index >= boyWeightRangeStart.length) {
            index = boyWeightRangeEnd.length - 1;
        }
        if (gender == 1) {
            return new float[]{boyWeightRangeStart[index], boyWeightRangeEnd[index]};
        } else {
            return new float[]{girlWeightRangeStart[index], girlWeightRangeEnd[index]};
        }
    }

    /**
     * Uses the same month-to-index mapping and clamping as the weight lookup, but reads the height
     * tables.
     */
    public static float[] getBabyHeightRange(int months, int gender) {
        int index = switchIndexByMonths(months);
        if (index >= boyHeightRangeStart.length) {
            index = boyHeightRangeStart.length - 1;
        }
        if (gender == 1) {
            return new float[]{boyHeightRangeStart[index], boyHeightRangeEnd[index]};
        } else {
            return new float[]{girlHeightRangeStart[index], girlHeightRangeEnd[index]};
        }
    }

    /**
     * Uses the coarser extended index. For example, a boy of 50 months gets index 14 + 50/6 = 22,
     * which gives {46.5, 54.2}, and any age past 77 months stays at index 26.
     */
    public static float[] getBabyHeadCircleRange(int months, int gender) {
        int index = switchIndexByMonthsExtended(months);
        if (index >= boyHeadCircleRangeStart.length) {
            index = boyHeadCircleRangeEnd.length - 1;
        }
        if (gender == 1) {
            return new float[]{boyHeadCircleRangeStart[index], boyHeadCircleRangeEnd[index]};
        } else {
            return new float[]{girlHeadCircleRangeStart[index], girlHeadCircleRangeEnd[index]};
        }
    }

    /**
     * 成人标准体重=（身高cm-80）*0.7(男性），（身高cm-70）*0.6(女性）
     */
    public static float getAdultWeightStandard(float height, int gender) {
        // Worked values: a male 170 cm tall gives (170 - 80) * 0.7 = 63. A female 160 cm tall
        // gives (160 - 70) * 0.6 = 54. Heights below 80 or 70 give a negative result.
        float stand = 0;
        if (gender == 1) {
            stand = (height - 80) * 0.7f;
        } else {
            stand = (height - 70) * 0.6f;
        }
        return stand;
    }

    /**
     * Depends only on age, with a band of ±15% around 8 + 2·age. For example, age 10 gives a
     * centre of 28 and returns {23.8, 32.2}.
     */
    public static float[] getJuvenileWeightRange(int age) {
        float stand = 8 + (age * 2);
        return new float[]{stand * 0.85f, stand * 1.15f};
    }

    /**
     * 成人男女都 +-10%
     */
    public static float[] getAdultWeightRange(float height, int gender) {
        // For example, a standard of 63 gives {56.7, 69.3}.
        float stand = getAdultWeightStandard(height, gender);
        return new float[]{stand * 0.9f, stand * 1.1f};
    }

    /**
     * Height is read only in the adult branch.
     */
    public static float[] weightRange(float height, int gender, Calendar birth) {
        int[] time = computeAgeByBirth(birth);
        int age = time[0];
        // Ages 0 to 6 are passed on as total months. For example, 3 years 5 months becomes 41
        // months, which maps to table index 21.
        if (age <= 6) {
            return getBabyWeightRange(age * 12 + time[1], gender);
        } else if (age <= 16) {
            // Ages 7 to 16 are rounded up when there are leftover months. For example, 16 years 3
            // months becomes 17, which still goes to the juvenile formula with a centre of 42.
            if (time[1] > 0) {
                age = age + 1;//有剩余月份则进一岁
            }
            return getJuvenileWeightRange(age);
        } else {
            return getAdultWeightRange(height, gender);
        }
    }

    /**
     * 脂肪率的范围
     */
    public static float[] fatRange(int gender) {
        // Returns three ascending thresholds rather than a lower-upper pair, so callers must read
        // three elements.
        if (gender == 1) {
            return new float[]{19.1f, 24.0f, 29.1f};
        } else {
            return new float[]{23.1f, 30.0f, 34.1f};
        }
    }

    /**
     * 水份率的范围数据
     *
     * @return 下限 和上限
     */
    public static float[] moistureRange(int gender) {
        if (gender == 1) {
            return new float[]{53.0f, 67.0f};
        } else {
            return new float[]{45.0f, 60.0f};
        }
    }

    /**
     * 基础代谢的理论标准值
     */
    public static float[] bmrRange(float w, float h, int gender, Calendar birth) {
        // Age is rounded up the same way as in the juvenile weight branch. For a male with w = 70,
        // h = 175 and age 30, the result is 961.1 + 67 + 875 - 207 = 1696.1. The single value is
        // wrapped in a one-element array.
        int[] timeNow = computeAgeByBirth(birth);
        int age = timeNow[0];
        if (timeNow[1] > 0) {
            age = age + 1;//有剩余月份则进一岁
        }
        float def = 0;
        if (gender == 1) {
            def = 13.73f * w + 67.0f + 5.0f * h - 6.9f * age;
        } else {
            def = 9.6f * w + 661.0f + 1.72f * h - 4.7f * age;
        }
        return new float[]{def};
    }

    /**
     * 内脏脂肪指数的标准值范围
     */
    public static float[] visceralFatRange() {
        // This range is the same for both genders.
        return new float[]{8.0f, 14.00f};
    }

    /**
     * 蛋白质的范围
     *
     * @param gender 性别
     */
    public static float[] proteinRange(int gender) {
        if (gender == 1) {
            return new float[]{16.0f, 18.0f};
        } else {
            return new float[]{14.0f, 16.0f};
        }
    }

    /**
     * 肌肉率的范围
     */
    public static float[] muscleRange(int gender, boolean isAthlete) {
        // The athlete flag selects a different pair within each gender.
        if (gender == 1) {
            if (isAthlete) {
                return new float[]{30.0f, 45.0f};
            } else {
                return new float[]{72.0f, 82.0f};
            }
        } else {
            if (isAthlete) {
                return new float[]{25.0f, 35.0f};
            } else {
                return new float[]{66.0f, 76.0f};
            }
        }

    }

    /**
     * 骨骼肌范围
     */
    public static float[] skeletalMuscleRange(int gender) {
        if (gender == 1) {
            return new float[]{49.2F, 60.2F};
        } else {
            return new float[]{39.2f, 47.9f};
        }
    }


    /**
     * 骨量的范围，按体重分档
     */
    public static float[] boneRange(float weight, int gender) {

        // The band limits use strict less-than comparisons. A male weighing exactly 60.0 therefore
        // falls in the middle band {2.6, 3.0}, and a female weighing exactly 45.0 gets {1.9, 2.3}.
        if (gender == 1) {
            if (weight < 60.0F) {//不超过60F
                return new float[]{2.2F, 2.6F};
            } else if (weight < 75.0F) {
                return new float[]{2.6F, 3.0F};
            } else {
                return new float[]{2.8F, 3.3F};
            }
        } else {
            if (weight < 45.0f) {
                return new float[]{1.5f, 1.9f};
            } else if (weight < 60.0F) {
                return new float[]{1.9f, 2.3f};
            } else {
                return new float[]{2.1f, 2.6f};
            }
        }

    }


    /**
     * BMI 的范围数据
     */
    public static float[] bmiRange() {
        // Like fatRange, this returns three ascending thresholds.
        return new float[]{18.5f, 24.0f, 28.0f};
    }

    /**
     * 按年月计算年龄，忽略日
     *
     * @return [0] 是年 【1】是月
     */
    public static int[] computeAgeByBirth(Calendar birth) {
        // Relies on the current system time, so the result changes as the clock moves on.
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);//相差
        int month = now.get(Calendar.MONTH);
        int birMonth = birth.get(Calendar.MONTH);

        // When the birth month has not yet been reached this year, one year is borrowed as 12
        // months. For example, birth month 10 and current month 2 give year - 1 and 2 + 12 - 10 =
        // 4 months. Calendar.MONTH is zero-based, but only the difference is used, so that does
        // not matter here.
        if (month < birMonth) {
            year--;//还没到出生月份，年龄减一
            month += 12;
        }
        // Month is always 0 to 11, and the day of the month is ignored. A birth date later than
        // now gives a negative year.
        return new int[]{year, month - birMonth};
    }

    // 12个月内按月取值，之后每3个月一档
    private static int switchIndexByMonths(int months) {
        // From 13 months on, each index covers three months. Month 12 maps to index 12, months 13
        // and 14 also map to 12 (8 + 4), and month 15 maps to 13.
        if (months <= 12) {
            return months;
        } else {
            return 8 + months / 3;
        }
    }

    // 36个月内同上，之后每6个月一档
    private static int switchIndexByMonthsExtended(int months) {
        // Month 36 maps to index 20 (8 + 12), and month 37 also maps to 20 (14 + 6). After that,
        // each index covers six months.
        if (months <= 36) {
            return switchIndexByMonths(months);
        } else {
            return 14 + months / 6;
        }
    }

    /**
     * Returns true when the code equals either of two company constants from AppAgreementCompat.
     */
    public static boolean isOtherRange(int companyCode) {
        return companyCode == AppAgreementCompat.Company_LeYi || companyCode == AppAgreementCompat.Company_YiLai;
    }

}
