/*
 * Formats epoch milliseconds with the caller's SimpleDateFormat pattern in the default locale and
 * time zone.
 */
package com.norrilor.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String patternTimeStr(String pattern, long timeMillis) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }
}
