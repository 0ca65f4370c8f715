/*
 * Stand-in for XUI's status-bar helper, not the real library (called by its obfuscated name).
 */
package com.xuexiang.xui.utils;

import android.content.Context;

public class l {
    /** Height of the status bar in pixels, as the system resources give it; 0 when they have none. */
    public static int n(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
