/*
 * Stand-in for XUI's toast helper under another version's obfuscated name, not the real library:
 * hands on to XToast.
 */
package com.xuexiang.xui.widget.d;

import android.content.Context;
import android.widget.Toast;

public class b_2 {
    public static Toast v(Context context, int messageRes) {
        return com.xuexiang.xui.widget.toast.XToast.c(context, messageRes);
    }
}
