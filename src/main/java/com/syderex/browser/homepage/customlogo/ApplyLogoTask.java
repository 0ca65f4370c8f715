/*
 * UI-thread step after SaveBitmapTask stores a downloaded logo: if the tile still shows the page
 * URL captured when the request started, it logs a logo_draw stat and draws the bitmap.
 */
package com.syderex.browser.homepage.customlogo;

import android.text.TextUtils;

class ApplyLogoTask implements Runnable {
    final SaveBitmapTask task;

    ApplyLogoTask(SaveBitmapTask saveBitmapTask) {
        this.task = saveBitmapTask;
    }

    public void run() {
        if (task.callback.logoItem.realLogoView != null) {
            BitmapLoadCallback callback = task.callback;
            String pageUrl = callback.pageUrl;
            if (TextUtils.equals(pageUrl, callback.logoItem.item.url)) {
                LogoStats.onLogoLoaded("logo_draw", callback.logoItem.item);
                callback.logoItem.setBitmapToLogoView(task.bitmap);
            }

        }
    }
}
