/*
 * Turns a body measurement into a display label and color. Each getXxxValueParam method fetches a
 * threshold array from ValueRange or ValueRangeCompat, built from the user's gender, age, weight
 * or similar inputs. getRangeLevel turns the value into a level index against those thresholds.
 * That index selects a label from the metric's own string-resource array, and a per-metric rule
 * picks the color. The methods are static and keep no state; when the level falls past the end of
 * the label array they return null instead of a ValueParam.
 */
package com.calnovex.pelbenix.fitbrick.standard;

import android.content.Context;

import com.calnovex.pelbenix.fitbrick.R;

import java.util.Calendar;

/**
 * Value level.
 * 数据等级
 */

public class ValueLevel {

    /**
     * 获取范围等级
     * 如：
     * < 10      0级
     * 10 - 20   1级
     * 20 - 30   2级
     * >= 30     3级
     * @param value
     * @param ranges
     * @return
     */
    public static int getRangeLevel(float value, float... ranges) {
        // i is declared outside the loop so that its final value, the count of thresholds the
        // value has reached, is the result.
        int i;
        for (i = 0; i < ranges.length; i++) {
            // A threshold counts as reached when value is not below it, so a value equal to a
            // threshold moves up a level. With ranges {10, 20, 30} and value 20, the loop skips
            // index 0 and stops at index 1.
            if (!(value < ranges[i])) {
                continue;
            }
            break;
        }
        // If value is at or above every threshold, the loop runs out and the result is
        // ranges.length. For example, 35 against {10, 20, 30} gives 3, and an empty ranges array
        // always gives 0.
        return i;
    }

    //判断获取字符串和等级值

    /**
     * 获取体重等级参数
     *
     * @param context
     * @param kgWeight
     * @param height   cm
     * @param gender
     * @param birth
     * @return ValueParam
     */
    public static ValueParam getWeightValueParam(Context context, float kgWeight, float height, int gender, Calendar birth) {
        // Weight has three labels, so a weight threshold array with more than two entries can give
        // a level of 3 or above, and the method then returns null.
        int level = getRangeLevel(kgWeight, ValueRange.weightRange(height, gender, birth));
        String[] strArr = getWeightLevelStrArr(context);
        // The index cannot be negative, because getRangeLevel counts up from 0, so only the upper
        // bound needs a check here.
        if (isValidIndex(level, strArr.length)) {
            int color;
            // Only the middle level gets the standard color. Both level 0, below the first
            // threshold, and level 2, at or above the second, get the dangerous color.
            if (level == 1) {
                color = context.getResources().getColor(R.color.standard);
            } else {
                color = context.getResources().getColor(R.color.dangerous);
            }
            return new ValueParam(strArr[level], color);
        }
        // Callers get null whenever the level has no matching label, so they must check for null
        // before reading level or color.
        return null;
    }

    /**
     * The order of the array is the level order: index 0 is the label for values below the first
     * threshold. The array is built fresh from resources on each call.
     */
    public static String[] getWeightLevelStrArr(Context context) {
        return new String[]{
                context.getString(R.string.weight_level1),
                context.getString(R.string.weight_level2),
                context.getString(R.string.weight_level3)};
    }

    /**
     * 获取脂肪率参数
     *
     * @param context
     * @param fat
     * @param gender
     * @param age
     * @return ValueParam
     */
    public static ValueParam getFatValueParam(Context context, float fat, int gender, int age) {
        // Fat has four labels, so levels 0 to 3 are accepted and a level of 4 or above gives null.
        int level = getRangeLevel(fat, ValueRangeCompat.fatRange(gender, age));
        String[] strArr = getFatLevelStrArr(context);
        if (isValidIndex(level, strArr.length)) {
            int color;
            // Fat uses three colors: vigilant for the lowest level, standard for level 1, and
            // dangerous for levels 2 and 3.
            if (level == 0) {
                color = context.getResources().getColor(R.color.vigilant);
            } else if (level == 1) {
                color = context.getResources().getColor(R.color.standard);
            } else {
                color = context.getResources().getColor(R.color.dangerous);
            }
            return new ValueParam(strArr[level], color);
        }
        return null;
    }

    /**
     * Index i holds the fat label for level i. Reordering these entries changes which text each
     * fat level shows.
     */
    public static String[] getFatLevelStrArr(Context context) {
        return new String[]{
                context.getString(R.string.fat_level1),
                context.getString(R.string.fat_level2),
                context.getString(R.string.fat_level3),
                context.getString(R.string.fat_level4)};
    }

    /**
     * 获取肌肉率参数
     *
     * @param context
     * @param muscle
     * @param gender
     * @param isAthlete
     * @return
     */
    public static ValueParam getMuscleValueParam(Context context, float muscle, int gender, boolean isAthlete) {
        // Muscle shares the three common labels with moisture, bone, protein and skeletal muscle.
        // Any of these threshold arrays with more than two entries can therefore yield null.
        int level = getRangeLevel(muscle, ValueRange.muscleRange(gender, isAthlete));
        String[] strArr = getCommonLevelStrArr(context);
        if (isValidIndex(level, strArr.length)) {
            int color;
            // For these metrics only being below the first threshold is flagged as dangerous. Both
            // higher levels are shown in the standard color.
            if (level == 0) {
                color = context.getResources().getColor(R.color.dangerous);
            } else {
                color = context.getResources().getColor(R.color.standard);
            }
            return new ValueParam(strArr[level], color);
        }
        return null;
    }

    /**
     * 获取水分率参数
     *
     * @param context
     * @param water
     * @param gender
     * @param age
     * @return
     */
    public static ValueParam getMoistureValueParam(Context context, float water, int gender, int age) {
        // Moisture works like muscle, with the same labels and coloring, but its thresholds come
        // from ValueRangeCompat and are keyed on gender and age.
        int level = getRangeLevel(water, ValueRangeCompat.moistureRange(gender, age));
        String[] strArr = getCommonLevelStrArr(context);
        if (isValidIndex(level, strArr.length)) {
            int color;
            if (level == 0) {
                color = context.getResources().getColor(R.color.dangerous);
            } else {
                color = context.getResources().getColor(R.color.standard);
            }
            return new ValueParam(strArr[level], color);
        }
        return null;
    }

    /**
     * 获取骨骼参数
     *
     * @param context
     * @param bone
     * @param weight
     * @param gender
     * @return
     */
    public static ValueParam getBoneValueParam(Context context, float bone, float weight, int gender) {
        // Bone thresholds depend on body weight as well as gender, so the same bone value can land
        // on different levels for different weights.
        int level = getRangeLevel(bone, ValueRange.boneRange(weight, gender));
        String[] strArr = getCommonLevelStrArr(context);
        if (isValidIndex(level, strArr.length)) {
            int color;
            if (level == 0) {
                color = context.getResources().getColor(R.color.dangerous);
            } else {
                color = context.getResources().getColor(R.color.standard);
            }
            return new ValueParam(strArr[level], color);
        }
        return null;
    }

    /**
     * 获取蛋白质参数
     *
     * @param context
     * @param protein
     * @param gender
     * @return
     */
    public static ValueParam getProteinValueParam(Context context, float protein, int gender) {
        // Protein thresholds depend only on gender. Level 0 is dangerous and every valid higher
        // level is standard.
        int level = getRangeLevel(protein, ValueRange.proteinRange(gender));
        String[] strArr = getCommonLevelStrArr(context);
        if (isValidIndex(level, strArr.length)) {
            int color;
            if (level == 0) {
                color = context.getResources().getColor(R.color.dangerous);
            } else {
                color = context.getResources().getColor(R.color.standard);
            }
            return new ValueParam(strArr[level], color);
        }
        return null;
    }

    /**
     * 获取骨骼肌率参数
     *
     * @param context
     * @param sm
     * @param gender
     * @return
     */
    public static ValueParam getSmValueParam(Context context, float sm, int gender) {
        // Skeletal muscle uses the same level-to-color rule as protein, with gender-specific
        // thresholds.
        int level = getRangeLevel(sm, ValueRange.skeletalMuscleRange(gender));
        String[] strArr = getCommonLevelStrArr(context);
        if (isValidIndex(level, strArr.length)) {
            int color;
            if (level == 0) {
                color = context.getResources().getColor(R.color.dangerous);
            } else {
                color = context.getResources().getColor(R.color.standard);
            }
            return new ValueParam(strArr[level], color);
        }
        return null;
    }

    /**
     * These labels are shared by the muscle, moisture, bone, protein and skeletal muscle methods.
     */
    public static String[] getCommonLevelStrArr(Context context) {
        return new String[]{
                context.getString(R.string.common_level1),
                context.getString(R.string.common_level2),
                context.getString(R.string.common_level3)};
    }

    /**
     * 获取基础代谢率参数
     *
     * @param context
     * @param bmr
     * @param kgWeight
     * @param height   cm
     * @param gender
     * @param birth
     * @return ValueParam
     */
    public static ValueParam getBmrValueParam(Context context, float bmr, float kgWeight, float height, int gender, Calendar birth) {
        // BMR has only two labels, so its threshold array must hold at most one value. With two
        // thresholds, a value at or above both gives level 2 and the method returns null.
        int level = getRangeLevel(bmr, ValueRange.bmrRange(kgWeight, height, gender, birth));
        String[] strArr = getBmrLevelStrArr(context);
        if (isValidIndex(level, strArr.length)) {
            int color;
            if (level == 0) {
                color = context.getResources().getColor(R.color.dangerous);
            } else {
                color = context.getResources().getColor(R.color.standard);
            }
            return new ValueParam(strArr[level], color);
        }
        return null;
    }

    /**
     * Index 0 is the label for a BMR below the threshold, and index 1 is the label for one at or
     * above it.
     */
    public static String[] getBmrLevelStrArr(Context context) {
        return new String[]{
                context.getString(R.string.bmr_level1),
                context.getString(R.string.bmr_level2)};
    }

    /**
     * 获取bmi参数
     *
     * @param context
     * @param bmi
     * @return ValueParam
     */
    public static ValueParam getBmiValueParam(Context context, float bmi) {
        // The BMI thresholds take no user inputs, so the same BMI always maps to the same label.
        int level = getRangeLevel(bmi, ValueRange.bmiRange());
        String[] strArr = getBmiLevelStrArr(context);
        if (isValidIndex(level, strArr.length)) {
            int color;
            // Unlike weight, BMI treats level 0 as standard too. Only levels 2 and 3 are shown as
            // dangerous.
            if (level <= 1) {
                color = context.getResources().getColor(R.color.standard);
            } else {
                color = context.getResources().getColor(R.color.dangerous);
            }
            return new ValueParam(strArr[level], color);
        }
        return null;
    }

    public static String[] getBmiLevelStrArr(Context context) {
        return new String[]{
                context.getString(R.string.bmi_level1),
                context.getString(R.string.bmi_level2),
                context.getString(R.string.bmi_level3),
                context.getString(R.string.bmi_level4)};
    }

    /**
     * 获取内脏脂肪参数
     *
     * @param context
     * @param vf
     * @return ValueParam
     */
    public static ValueParam getVfValueParam(Context context, float vf) {
        // Visceral fat thresholds are also fixed. Three labels accept levels 0 to 2.
        int level = getRangeLevel(vf, ValueRange.visceralFatRange());
        String[] strArr = getVfLevelStrArr(context);
        if (isValidIndex(level, strArr.length)) {
            int color;
            // For visceral fat only the lowest level is standard, and any level at or above the
            // first threshold is dangerous.
            if (level == 0) {
                color = context.getResources().getColor(R.color.standard);
            } else {
                color = context.getResources().getColor(R.color.dangerous);
            }
            return new ValueParam(strArr[level], color);
        }
        return null;
    }

    /**
     * Index i is the visceral fat label for level i, and it is shown with the color chosen above.
     */
    public static String[] getVfLevelStrArr(Context context) {
        return new String[]{
                context.getString(R.string.vf_level1),
                context.getString(R.string.vf_level2),
                context.getString(R.string.vf_level3)};
    }

    /**
     * Checks only index < length. Every caller passes a level from getRangeLevel, which is never
     * negative.
     */
    private static boolean isValidIndex(int index, int length) {
        return index < length;
    }

}
