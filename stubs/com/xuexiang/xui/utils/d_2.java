/*
 * Stand-in for XUI's density helper, not the real library (the app calls it by its obfuscated name).
 */
package com.xuexiang.xui.utils;

import android.content.Context;

public class d_2 {
    /** dp to whole pixels, rounded. */
    public static int b(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
