/*
 * Stand-in for XUI's widget factory, not the real library.
 */
package com.xuexiang.xui.utils;

import android.content.Context;

import com.xuexiang.xui.widget.dialog.LoadingDialog;

public class WidgetUtils {
    /** A new loading dialog for the context, not yet shown. */
    public static LoadingDialog getLoadingDialog(Context context) {
        return new LoadingDialog(context);
    }
}
