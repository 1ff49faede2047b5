/*
 * Null-safe equality and dp-to-pixel conversion.
 */
package com.norrilor.lib.utils;

import android.content.Context;

public class MiscUtils {

    /**
     * Null-safe equals: two nulls are equal.
     */
    public static boolean isEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static int dp2px(Context context, float dp) {
        // The + 0.5 before truncation rounds: 3 dp at density 1.5 gives 5.
        return (int) (dp * ScreenUtils.density(context) + 0.5f);
    }
}
