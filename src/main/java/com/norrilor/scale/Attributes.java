package com.norrilor.scale;

/**
 * The parameter keys a scale reports, in display order. Kept here because this package may not
 * depend on the app's Config, which holds the same 17 and 9 keys.
 */
public class Attributes {
    private static final String[] PARAMS_17 = {
            "weight",
            "fat", "muscle", "moisture", "bmr", "bmi", "bone", "protein",
            "skeletal_muscle", "muscle_control", "weight_control", "standard_weight",
            "fat_mass", "fat_free_mass", "visceral_fat", "obesity_level",
            "body_age"
    };

    // Company 1: the measured values (body-fat library and 0x02 frame); no muscle control or obesity level.
    private static final String[] PARAMS_15 = {
            "weight",
            "fat", "muscle", "moisture", "bmr", "bmi", "bone", "protein",
            "skeletal_muscle", "weight_control", "standard_weight",
            "fat_mass", "fat_free_mass", "visceral_fat",
            "body_age"
    };

    private static final String[] PARAMS_9 = {
            "weight",
            "fat", "muscle", "moisture", "bmr", "bmi", "bone",
            "visceral_fat", "body_age"
    };

    /**
     * @param n 17, 15 or 9; any other count gives the 17 keys.
     */
    public static String[] getAttrParam(int n) {
        switch (n) {
            case 15:
                return PARAMS_15;
            case 9:
                return PARAMS_9;
            default:
                return PARAMS_17;
        }
    }
}
