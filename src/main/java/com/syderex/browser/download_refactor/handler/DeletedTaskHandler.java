/*
 * Cancels one notification for each deleted task id through the system NotificationManager; a null
 * id array or a missing service does nothing.
 */
package com.syderex.browser.download_refactor.handler;

import android.app.NotificationManager;
import android.content.Context;

import com.syderex.browser.download_refactor.DownloadEnvironment;

/**
 * After tasks are deleted: their notifications (id = task id) go away.
 */
public class DeletedTaskHandler {
    public static void onTasksDeleted(long[] ids) {
        NotificationManager nm = (NotificationManager) DownloadEnvironment.getAppContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && ids != null) {
            for (long id : ids) {
                // The long id is narrowed to int, so an id above 2147483647 maps to a different
                // notification number.
                nm.cancel((int) id);
            }
        }
    }
}
