/*
 * Stand-in for XUI's density helper, not the real library.
 */
package com.xuexiang.xui.utils;

import android.content.Context;

public class DensityUtils {
    /** dp to whole pixels, rounded. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
