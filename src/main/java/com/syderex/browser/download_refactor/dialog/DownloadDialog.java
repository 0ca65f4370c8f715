/*
 * An activity that shows a confirmation dialog for the download held by DownloadStartChecker's
 * shared instance, prefilled from the launching intent. The edited name and folder are joined into
 * one relative file name for the checker, and launch and release then run off the main thread
 * through TaskExecutor. builder supplies the cancel and dismiss behaviour shared with
 * DownloadNetChangeDialog, so the activity finishes whenever the dialog goes away.
 */
package com.syderex.browser.download_refactor.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.download_refactor.DownloadStartChecker;
import com.syderex.browser.download_refactor.util.TaskExecutor;

/**
 * Confirms a download: the file name and the sub folder of the download folder (extras filename,
 * customFolder, contentLength) can be changed before it starts.
 */
public class DownloadDialog extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final DownloadStartChecker checker = DownloadStartChecker.getInstance();
        // With no pending checker there is nothing to confirm, so the activity closes without a
        // dialog.
        if (checker == null) {
            finish();
            return;
        }
        String fileName = getIntent().getStringExtra("filename");
        // The name is split at its last slash: "Music/a.mp3" gives name "a.mp3" and folder
        // "Music", "a.mp3" gives -1 and an empty folder, and "/a.mp3" gives 0, which the next
        // lines treat as no folder.
        int slash = fileName == null ? -1 : fileName.lastIndexOf('/');
        View view = getLayoutInflater().inflate(R.layout.dialog_download, null);
        final EditText nameView = view.findViewById(R.id.download_dialog_name);
        final EditText folderView = view.findViewById(R.id.download_dialog_folder);
        nameView.setText(fileName == null ? "" : fileName.substring(slash + 1));
        folderView.setText(slash > 0 ? fileName.substring(0, slash) : "");
        // A missing or zero length shows the unknown-size text instead of a formatted size.
        long length = getIntent().getLongExtra("contentLength", 0);
        ((TextView) view.findViewById(R.id.download_dialog_info)).setText(getString(R.string.download_dialog_info,
                getIntent().getStringExtra("customFolder"),
                length > 0 ? Formatter.formatFileSize(this, length) : getString(R.string.download_size_unknown)));
        // Kept so the click handler can fall back to the intent's value.
        final String original = fileName;
        builder(this, checker)
                .setTitle(R.string.download_dialog_title)
                .setView(view)
                .setPositiveButton(R.string.download_start, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameView.getText().toString().trim();
                        String folder = folderView.getText().toString().trim();
                        // A blank name restores the original value and ignores any folder edit;
                        // otherwise "Music" and "a.mp3" become "Music/a.mp3", and an empty folder
                        // leaves the bare name.
                        if (!TextUtils.isEmpty(name)) {
                            checker.setFileName(TextUtils.isEmpty(folder) ? name : folder + "/" + name);
                        } else {
                            checker.setFileName(original);
                        }
                        // Set on the main thread before the launch is queued, so the checker
                        // already holds it when launch runs.
                        checker.setUseDialog(false);
                        TaskExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // launch comes before release on the executor thread, so the
                                // checker is released only after launching, and the click does not
                                // wait for either.
                                checker.launch();
                                checker.release();
                            }
                        });
                    }
                })
                .show();
    }

    /** A pending download's dialog: cancel releases the checker, and the activity ends with the dialog. */
    static AlertDialog.Builder builder(final Activity activity, final DownloadStartChecker checker) {
        return new AlertDialog.Builder(activity)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only releases the checker; the activity still ends through the
                        // dismiss listener.
                        checker.release();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Any dismissal, whether by a button, back or a touch outside, finishes
                        // the host activity so that no empty activity stays open.
                        activity.finish();
                    }
                });
    }
}
