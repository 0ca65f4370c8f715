/*
 * Stand-in for XUI's status-bar helper, not the real library.
 */
package com.xuexiang.xui.utils;

import android.content.Context;

public class StatusBarUtils {
    /** Height of the status bar in pixels, as the system resources give it; 0 when they have none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
