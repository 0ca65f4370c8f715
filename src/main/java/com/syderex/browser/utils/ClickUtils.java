package com.syderex.browser.utils;

/**
 * 点击
 */
public class ClickUtils {
    private static long lastClickTime;

    /**
     * Returns true if called again within 600 ms of the last accepted click.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        long elapsed = time - lastClickTime;
        // Zero or negative gaps, from a clock set back, are not fast and reset the baseline.
        if (0 < elapsed && elapsed < 600) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
