package com.norrilor.lib.utils;

import java.util.Locale;

public class StringUtils {

    /**
     * Rounds to the given decimals in the default locale, which may use a decimal comma.
     */
    public static String formatFloat(int decimals, float value) {
        return String.format(Locale.getDefault(), "%." + decimals + "f", value);
    }
}
