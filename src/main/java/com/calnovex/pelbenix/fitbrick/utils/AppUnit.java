/*
 * Holds the app-wide current weight and length units and turns stored values, in kilograms and
 * centimetres, into display text in those units. init picks metric or imperial defaults from
 * AppLanguage.sLocale. The converters move values between the base units and each unit, and the
 * text methods convert, round and format with the default Locale, including stone:pound and
 * feet'inch" forms. Scale command codes map to and from weight units, and compensateDif measures a
 * weight difference as it would show in pounds.
 */
package com.calnovex.pelbenix.fitbrick.utils;

import com.norrilor.lib.utils.StringUtils;

import java.util.Locale;

public class AppUnit {
    /**
     * Read by the weight text methods and compensateDif, so changing it changes all of their later
     * output.
     */
    public static WeightUnit Weight;
    public static LengthUnit Length;

    static {
        init();
    }

    /** 根据当前语言 设置默认单位 **/
    public static void init() {
        // Only the language is compared: zh, en, ko and ja give Kg and cm, while any other
        // language, such as fr or de, gives lb and in.
        boolean match = AppLanguage.sLocale.getLanguage().equals(Locale.CHINESE.getLanguage()) ||
                AppLanguage.sLocale.getLanguage().equals(Locale.ENGLISH.getLanguage()) ||
                AppLanguage.sLocale.getLanguage().equals(Locale.KOREA.getLanguage()) ||
                AppLanguage.sLocale.getLanguage().equals(Locale.JAPAN.getLanguage());

        if (match) {
            Weight = WeightUnit.Kg;
            Length = LengthUnit.cm;
        } else {
            Weight = WeightUnit.lb;
            Length = LengthUnit.in;
        }
    }

    public enum WeightUnit {
        Kg, g, lb, stlb, oz
    }

    public enum LengthUnit {
        m, cm, in, ft
    }

    public static String getWeightUnitText(WeightUnit weightUnit) {
        switch (weightUnit) {
            case g: return "g";
            case lb: return "Lb";
            case oz: return "oz";
            case stlb: return "St:Lb";
            case Kg: default: return "Kg";
        }
    }

    public static WeightUnit getWeightUnit(String type) {
        // A null type throws NullPointerException in the string switch, and any unknown text falls
        // back to Kg; getLengthUnit behaves the same way with cm.
        switch (type) {
            case "Kg": case "kg": return WeightUnit.Kg;
            case "g": return WeightUnit.g;
            case "Lb": case "lb": return WeightUnit.lb;
            case "St:Lb": case "st:lb": return WeightUnit.stlb;
            case "oz": return WeightUnit.oz;

            default: return WeightUnit.Kg;
        }
    }

    public static String getLengthUnitText(LengthUnit lengthUnit) {
        switch (lengthUnit) {
            case m: return "m";
            case in: return "in";
            case ft: return "ft";
            case cm: default: return "cm";
        }
    }

    public static LengthUnit getLengthUnit(String type) {
        switch (type) {
            case "cm": return LengthUnit.cm;
            case "m": return LengthUnit.m;
            case "in": return LengthUnit.in;
            case "ft": return LengthUnit.ft;

            default: return LengthUnit.cm;
        }
    }

    /** 应用换算重量到千克 **/
    public static float applyConvertWeightToKg(float weight, WeightUnit unit) {
        switch (unit) {
            case Kg: return weight;
            case g: return weight * 0.001f;
            // St:Lb uses the pound factor, so values in this unit are pounds, and getStLbText
            // later splits them into stones and pounds.
            case lb: case stlb: return weight / 2.2046f;
            case oz: return weight / 35.27f;
            default: return weight;
        }
    }

    /** 应用换算千克到重量 **/
    public static float applyConvertWeightFromKg(float weight, WeightUnit unit) {
        switch (unit) {
            case Kg: return weight;
            case g: return weight * 1000;
            case lb: case stlb: return weight * 2.2046f;
            case oz: return weight * 35.27f;
            default: return weight;
        }
    }

    /** 由长度换算到厘米 **/
    public static float applyConvertLengthToCm(float length, LengthUnit unit) {
        switch (unit) {
            case cm: return length;
            case m: return length * 100;
            case in: return length * 2.54f;
            case ft: return length * 30.48f;
            default: return length;
        }
    }

    /** 由厘米换算到长度 **/
    public static float applyConvertLengthFromCm(float length, LengthUnit unit) {
        switch (unit) {
            case cm: return length;
            case m: return length * 0.01f;
            case in: return length / 2.54f;
            case ft: return length / 30.48f;
            default: return length;
        }
    }

    /** 单位转为指令 **/
    public static int weightUnit2Command(WeightUnit weightUnit) {
        switch (weightUnit) {
            case Kg: return 0x01;
            case lb: return 0x02;
            case stlb: return 0x04;
            case oz: return 0x08;
            // g has no command code and maps to 0xFF, which command2WeightUnit turns into Kg, so g
            // does not survive a round trip.
            default: return 0xFF;
        }
    }

    /** 指令转为单位 **/
    public static WeightUnit command2WeightUnit(int command) {
        switch (command) {
            case 0x01: return WeightUnit.Kg;
            case 0x02: return WeightUnit.lb;
            case 0x04: return WeightUnit.stlb;
            case 0x08: return WeightUnit.oz;
            default: return WeightUnit.Kg;
        }
    }

    // ---------------------- Pattern String ----------------------
    /** format String 应用当前地区规则 **/
    public static String patternString(String format, Object...args) {
        // Because the default Locale is used, the decimal separator can be a comma, for example
        // 65,0 in a German locale.
        return String.format(Locale.getDefault(), format, args);
    }

    // ---------------------- Display Value ----------------------
    public static String getWeightText(int decimals, float weight) {
        // weight is in kilograms. For example, 70 kg shown in lb with decimals 1 converts to
        // 154.322, which convertWeightLb turns into 154.4. In St:Lb the decimals argument is
        // ignored.
        float value = applyConvertWeightFromKg(weight, AppUnit.Weight);
        if (AppUnit.Weight == AppUnit.WeightUnit.stlb) {
            return getStLbText("", value);
        } else if (AppUnit.Weight == AppUnit.WeightUnit.lb) {
            // 降重量
            value = convertWeightLb(decimals, value);
            return patternString("%." + decimals + "f", value);
        } else
            return patternString("%." + decimals + "f", value);
    }

    public static String getWeightText(String pattern, float weight) {
        // Unlike the other overload, this one does not convert from kg, so callers pass a value
        // already in the current unit (pounds for St:Lb).
        if (AppUnit.Weight == AppUnit.WeightUnit.stlb) {
            return getStLbText("", weight);
        } else
            return patternString(pattern, weight);
    }

    /** 返回带单位的重量 **/
    public static String getWeightTextWithUnit(int decimals, float weight) {
        return getWeightTextWithUnit("", decimals, weight, false);
    }

    /** 返回带单位的重量 **/
    public static String getWeightTextWithUnit(String prefix, int decimals, float weight, boolean push) {
        float value = applyConvertWeightFromKg(weight, AppUnit.Weight);
        if (AppUnit.Weight == AppUnit.WeightUnit.stlb) {
            return getStLbText(prefix, value);
        }
        else if (!push && AppUnit.Weight == AppUnit.WeightUnit.lb) {
            // 降重量
            value = convertWeightLb(decimals, value);
            return patternString(prefix + "%1$." + decimals + "f%2$s",
                    value, AppUnit.getWeightUnitText(AppUnit.Weight));
        } else
            return patternString(prefix + "%1$." + decimals + "f%2$s",
                    value, AppUnit.getWeightUnitText(AppUnit.Weight));
    }

    /** st:lb text for a weight in pounds, rounded to 0.1 lb first so it never shows 14 lb. **/
    private static String getStLbText(String prefix, float value) {
        // For example, 154.322 lb rounds to 154.3, which gives 11 stones (154.3 / 14 = 11.02) and
        // 0.3 pounds, printed as 11:0.3.
        value = Math.round(value * 10) / 10f;
        int fullW = (int) (value / 14.0f);
        float stonePound = Math.abs(value) % 14.0f;
        return patternString(prefix + "%1$.0f:%2$2.1f", (float) fullW, stonePound);
    }

    public static String getLengthTextWithUnit(int decimals, float length) {
        return getLengthTextWithUnit("", decimals, length);
    }

    public static String getLengthTextWithUnit(String prefix, int decimals, float length) {
        float len = applyConvertLengthFromCm(length, AppUnit.Length);
        // cm in
        if (AppUnit.Length == AppUnit.LengthUnit.in) {
            // For example, 170 cm is 66.93 in; with decimals 0 this rounds to 67, giving 5 feet
            // and 7 inches. The field width decimals+2, plus 1 for the point when decimals > 0,
            // pads the inches to two integer digits, so the result is 5' 7".
            float t = (float) Math.pow(10, decimals);
            len = Math.round(len * t) / t;
            int fullI = (int) (len / 12.0f);
            float inch = Math.abs(len) % 12.0f;
            return patternString(prefix + "%1$d'%2$" + (decimals + 2 + (decimals == 0 ? 0 : 1)) + "." + decimals + "f\"",
                    fullI, inch);
        } else {
            return patternString(prefix + "%1$." + decimals + "f%2$s",
                    len, AppUnit.getLengthUnitText(AppUnit.Length));
        }
    }


    private static boolean isOddByLbWeight(float value) {
        // Checks only the first decimal digit, by truncating value*10, whatever decimals the
        // caller uses.
        return (int) (value * 10) % 2 != 0;
    }
    /**
     * 降位重量
     * 逢奇进1
     * 逢偶不变
     */
    public static float convertWeightLb(int decimals, float weight) {
        // 放大倍数
        int t = (int) Math.pow(10, decimals);
        // Only the one-decimal case is changed: an odd tenth rises to the next even tenth, an even
        // tenth stays, and any further digits are cut off. For example, 154.32 gives 154.4 and
        // 154.25 gives 154.2; any other decimals value returns weight unchanged.
        if (decimals == 1) {
            float value = weight;
            int po = (int) (value * t);
            weight = (isOddByLbWeight(value) ? po + 1 : po) / (float) t;
        }
        return weight;
    }


    // ---------------------- Compensate ----------------------
    public static float compensateDif(float oldV, float newV) {
        // Pounds are compared as they are displayed, so a change too small to move the shown tenth
        // gives 0. For example, 70.0 kg and 70.05 kg both show as 154.4 lb, so the result is 0.
        if (AppUnit.Weight == AppUnit.WeightUnit.lb) {
            float oldLb = convertWeightLb(1,
                    applyConvertWeightFromKg(oldV, AppUnit.WeightUnit.lb));
            // 当前值
            float newLb = convertWeightLb(1,
                    applyConvertWeightFromKg(newV, AppUnit.WeightUnit.lb));
            float abs = Math.abs(oldLb - newLb);

            // Float.parseFloat accepts only '.' as the decimal separator, so any comma in the
            // formatted text is replaced first.
            return Float.parseFloat(StringUtils.formatFloat(1,
                    applyConvertWeightToKg(abs, AppUnit.WeightUnit.lb)).replace(',', '.'));
        }
        // For any other unit the result is the plain absolute difference in kilograms.
        return Math.abs(oldV - newV);
    }
}
