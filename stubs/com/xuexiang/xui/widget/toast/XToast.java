/*
 * Stand-in for XUI's XToast, not the real library (its methods called by their obfuscated names):
 * short toasts with the given text. widget.d.b_2 is the same helper under another version's name.
 */
package com.xuexiang.xui.widget.toast;

import android.content.Context;
import android.widget.Toast;

public class XToast {
    public static Toast c(Context context, CharSequence message) {
        return Toast.makeText(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast c(Context context, int messageRes) {
        return c(context, context.getString(messageRes));
    }

    public static Toast t(Context context, int messageRes) {
        return c(context, messageRes);
    }
}
