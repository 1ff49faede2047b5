package com.calnovex.pelbenix.fitbrick.utils;

import com.calnovex.pelbenix.fitbrick.R;

// ----------------------------------- 配置文件 ----------------------------------------------------
public class Config {
    // 是否输出日志
    public static final boolean isLog = true;

    // ----------------------------------------------------------------------------------------------
    // default APP theme
    public static final int DefaultAppTheme = R.style.AppBlackTheme;

    // default sync scale type
    public static final int DefaultScaleType = 1;

    // scale type Baby
    public static final int TypeScaleBaby = 0;
    // scale type Fat
    public static final int TypeScaleFat = 1;

    // scale type 行李秤
    public static final int TypeScaleLuggage = 2;
    // scale type 烹饪秤
    public static final int TypeScaleKitchen = 3;

    // default AccountId is Guest
    public static final int DefaultAccountId_Guest = -1;

    // 保留排序
    public static final String[] FatWeightListSort = new String[]{
            "weight",
            "fat", "muscle", "moisture", "bmr", "bmi", "bone", "protein",
            "skeletal_muscle", "muscle_control", "weight_control", "standard_weight",
            "fat_mass", "fat_free_mass", "visceral_fat", "obesity_level",
            "body_age"
    };

    // YiLai 排序
    public static final String[] YiLaiWeightListSort = new String[]{
            "weight",
            "fat", "muscle", "moisture", "bmr", "bmi", "bone",
            "visceral_fat", "body_age"
    };



}
