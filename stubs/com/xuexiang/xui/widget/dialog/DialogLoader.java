/*
 * Stand-in for XUI's DialogLoader, not the real library: shows a confirm dialog with a positive
 * and a negative button.
 */
package com.xuexiang.xui.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogLoader {
    private static final DialogLoader INSTANCE = new DialogLoader();

    public static DialogLoader getInstance() {
        return INSTANCE;
    }

    /** Shows title, a positive and a negative button, each with its listener; returns the dialog. */
    public Dialog showConfirmDialog(Context context, String title, String positiveText, DialogInterface.OnClickListener positiveListener,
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
