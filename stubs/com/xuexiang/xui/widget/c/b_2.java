/*
 * Stand-in for XUI's toast helper, not the real library (called by its obfuscated name): short
 * toasts with the given text. widget.d.b_2 is the same helper under another version's name.
 */
package com.xuexiang.xui.widget.c;

import android.content.Context;
import android.widget.Toast;

public class b_2 {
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
