/*
 * Three names for the same dp-to-pixel conversion; dp2px and dpToPx just forward to dip2px.
 */
package com.syderex.browser.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to screen pixels.
 */
public class DensityUtils {
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds a positive result to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }
}
