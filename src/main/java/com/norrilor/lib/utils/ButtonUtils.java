package com.norrilor.lib.utils;

import android.os.SystemClock;

public class ButtonUtils {
    private static final long INTERVAL = 500;
    private static int lastId;
    private static long lastTime;

    /**
     * @return true when the same view was clicked less than 500 ms ago
     */
    public static boolean isFastDoubleClick(int viewId) {
        long now = SystemClock.elapsedRealtime();
        boolean fast = viewId == lastId && now - lastTime < INTERVAL;
        lastId = viewId;
        lastTime = now;
        return fast;
    }
}
