/*
 * Ends the browser session either after a second back press within three seconds or through a
 * confirmation dialog, chosen by the stored never-remind setting. Both paths may first clear tab
 * data and history, driven by the stored exit-clear setting or the dialog's checkbox. exit then
 * stores an empty string as the tab list, finishes the activity and shuts down ThreadManager.
 */
package com.syderex.browser.impl;

import android.app.Activity;
import android.view.View;

import com.syderex.browser.R;
import com.syderex.browser.callback.ExitController;
import com.syderex.browser.common.ui.CommonCheckBox;
import com.syderex.browser.common.ui.ConfirmDialog;
import com.syderex.browser.history.HistoryManager;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.TabViewManager;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.statistics.StatisticsHelper;
import com.syderex.browser.utils.ToastUtils;

public class ExitHandler implements ExitController {
    /**
     * Static, so the first-press flag is shared by every instance; it is set on the first press
     * and cleared by a task posted 3000 ms later.
     */
    private static boolean backPressedOnce;
    @Override
    public void exit(final ConfigManager config,final Activity activity) {
        config.setTabList("");
        activity.finish();
        ThreadManager.shutdown();
    }


    @Override
    public void clearBrowsingData(final Activity activity) {
        TabViewManager.getInstance().clearData();
        /**
         * 清理搜索框历史记录
         */
        HistoryManager.getInstance().clearHistory();
        HistoryManager.getInstance().clearSearchHistory();
    }

    @Override
    public void requestExit(final Activity activity) {
        final ConfigManager config = ConfigManager.getInstance();
        final boolean isExitClear = config.isExitClear();
        boolean isNeverRemind = config.isExitNeverRemind();
        if (isNeverRemind) {
            // A first press only shows a toast, arms the flag and records a statistics event; a
            // second press before the reset falls through to the exit.
            boolean exit = backPressedOnce;
            if (!exit) {
                ToastUtils.getInstance().showToast(R.string.exit_press_back_again);
                backPressedOnce = true;
                ThreadManager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 3000L);
                StatisticsHelper.onEvent("a42");
                return;
            }
            if(isExitClear){
                clearBrowsingData(activity);
            }
            exit(config, activity);
        }else{

            final ConfirmDialog confirmDialog = new ConfirmDialog(activity);
            confirmDialog.setTitle(R.string.exit_dialog_title);
            confirmDialog.setContentLayout(R.layout.dialog_exit_browser);
            final CommonCheckBox clearCheckBox = confirmDialog.findViewById(R.id.cb_clear_browser);
            final CommonCheckBox neverRemindCheckBox = confirmDialog.findViewById(R.id.cb_never_remind);
            // The clear box starts from the stored setting; the never-remind box is not preset
            // here.
            clearCheckBox.setChecked(isExitClear);
            confirmDialog.setPositiveClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The box's state is stored, so unticking stops the clearing on later exits.
                    config.setExitClear(clearCheckBox.isChecked());
                    if (clearCheckBox.isChecked()) {
                        clearBrowsingData(activity);
                        StatisticsHelper.onEvent("a41");
                    }
                    // Only ever sets never-remind to true, after which requestExit takes the
                    // double-press path instead of showing this dialog.
                    if (neverRemindCheckBox.isChecked()) {
                        ConfigManager.getInstance().setExitNeverRemind(true);
                    }
                    confirmDialog.dismiss();
                    exit(config, activity);
                }
            });
            // Cancelling only closes the dialog; no setting is stored and the activity stays open.
            confirmDialog.setNegativeClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.show();
        }
    }
}
