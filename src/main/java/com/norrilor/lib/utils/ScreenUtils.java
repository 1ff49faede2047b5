/*
 * Reads a context's display metrics, and the density factor that MiscUtils.dp2px multiplies by.
 */
package com.norrilor.lib.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static DisplayMetrics displayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static float density(Context context) {
        return displayMetrics(context).density;
    }
}
