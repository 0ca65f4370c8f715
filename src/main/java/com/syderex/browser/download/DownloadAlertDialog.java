/*
 * Dialog-only activity. onCreate builds an alert from the intent's "message" extra with a single
 * OK button, and finishes the activity when the alert is dismissed so no empty screen stays
 * behind.
 */
package com.syderex.browser.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.syderex.browser.R;

/**
 * Shows the download problem in the extra "message" (e.g. not enough space).
 */
public class DownloadAlertDialog extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setTitle(R.string.tips)
                .setMessage(getIntent().getStringExtra("message"))
                .setPositiveButton(R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs for OK and for any other dismissal, so the activity always ends
                        // together with the alert.
                        finish();
                    }
                })
                .show();
    }
}
