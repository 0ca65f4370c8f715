/*
 * Stand-in for XUI's dialog loader, not the real library (called by its obfuscated name): shows a
 * confirm dialog with a positive and a negative button.
 */
package com.xuexiang.xui.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 a() {
        return INSTANCE;
    }

    /** Shows title, a positive and a negative button, each with its listener; returns the dialog. */
    public Dialog a(Context context, String title, String positiveText, DialogInterface.OnClickListener positiveListener,
                    String negativeText, DialogInterface.OnClickListener negativeListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }
}
