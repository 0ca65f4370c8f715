/*
 * Runs on the UI thread after SaveHostLogoTask stores a host icon, and draws it only if the tile
 * still shows the page URL captured at request time.
 */
package com.syderex.browser.homepage.customlogo;

import android.text.TextUtils;

class ApplyHostLogoTask implements Runnable {
    final SaveHostLogoTask task;

    ApplyHostLogoTask(SaveHostLogoTask saveBitmapTask) {
        this.task = saveBitmapTask;
    }

    public void run() {
        if (task.callback.logoItem.realLogoView != null) {
            HostLogoCallback callback = task.callback;
            if (TextUtils.equals(callback.pageUrl, callback.logoItem.item.url)) {
                callback.logoItem.setBitmapToLogoView(task.bitmap);
            }

        }
    }
}
