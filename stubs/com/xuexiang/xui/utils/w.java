/*
 * Stand-in for XUI's widget factory, not the real library (called by its obfuscated name).
 */
package com.xuexiang.xui.utils;

import android.content.Context;

import com.xuexiang.xui.widget.dialog.LoadingDialog;

public class w {
    /** A new loading dialog for the context, not yet shown. */
    public static LoadingDialog a(Context context) {
        return new LoadingDialog(context);
    }
}
