/*
 * Shows a message dialog for the checker's pending download, built with DownloadDialog.builder so
 * that cancel releases the checker and any dismissal finishes the activity. Continue sets
 * overwrite on the checker and then runs launch on TaskExecutor.
 */
package com.syderex.browser.download_refactor.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.syderex.browser.R;
import com.syderex.browser.download_refactor.DownloadStartChecker;
import com.syderex.browser.download_refactor.util.TaskExecutor;

/**
 * "Wi-Fi only" is on and there is no Wi-Fi: asks before the pending download goes over the
 * mobile network. Continue lets this url through the rule (overwrite) and starts it.
 */
public class DownloadNetChangeDialog extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DownloadStartChecker checker = DownloadStartChecker.getInstance();
        // As in DownloadDialog, with no pending checker the activity closes at once.
        if (checker == null) {
            finish();
            return;
        }
        DownloadDialog.builder(this, checker)
                .setTitle(R.string.tips)
                .setMessage(R.string.download_net_change_message)
                .setPositiveButton(R.string.download_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the launch is queued, so launch sees it.
                        checker.setOverwrite(true);
                        TaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the executor so the click handler returns at once, after
                                // which the dialog dismisses and the activity finishes.
                                checker.launch();
                            }
                        });
                    }
                })
                .show();
    }
}
