/*
 * Title-less dialog that, on each show(), resets its text and starts a CheckVersionTask on the
 * background pool. The task gets an UpdateHandler bound to the activity and to this dialog. The
 * PopupController callbacks are used as result signals that only swap the message text; closing is
 * left to the handler.
 */
package com.syderex.browser.setting;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.TextView;

import com.syderex.browser.R;
import com.syderex.browser.callback.PopupController;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.update.CheckVersionTask;
import com.syderex.browser.update.UpdateHandler;

/**
 * "Checking for updates" dialog of the settings screen. show() starts a manual check; the
 * UpdateHandler then tells this dialog to show the failure or the no-update tip and to close, or
 * closes it and offers the update.
 */
public class CheckVersionDialog extends Dialog implements PopupController {
    private Activity activity;
    private TextView messageView;

    public CheckVersionDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_check_version);
        messageView = (TextView) findViewById(R.id.tv_check_version);
    }

    @Override
    public void show() {
        super.show();
        // Set on every show, so a reopened dialog doesn't keep showing the last result.
        messageView.setText(R.string.check_version_checking);
        ThreadManager.runInBackground(new CheckVersionTask(new UpdateHandler(activity, this), false, null));
    }

    /** The check failed. */
    @Override
    public void onPopupShow() {
        messageView.setText(R.string.check_version_failed);
    }

    /** The installed version is the newest. */
    @Override
    public void onPopupHide() {
        messageView.setText(R.string.check_version_latest);
    }
}
