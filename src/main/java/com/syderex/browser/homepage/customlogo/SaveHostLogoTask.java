/*
 * Background step that stores one downloaded icon in LogoStats.getLogoDir() under up to three
 * names: the page host, the getMD5 key of the page URL and the getMD5 key of the icon URL, each
 * skipped when empty. It then posts ApplyHostLogoTask to the UI thread.
 */
package com.syderex.browser.homepage.customlogo;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.utils.FileUtils;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.SecurityUtil;
import com.syderex.browser.utils.UrlUtils;

class SaveHostLogoTask implements Runnable {
    final HostLogoCallback callback;
    final Bitmap bitmap;

    SaveHostLogoTask(HostLogoCallback bitmapLoadCallback, Bitmap bitmap) {
        this.callback = bitmapLoadCallback;
        this.bitmap = bitmap;
    }

    public void run() {
        String host = UrlUtils.getHost(callback.pageUrl);
        if (!TextUtils.isEmpty(host)){
            FileUtils.saveBitmap(bitmap, LogoStats.getLogoDir(), host);
        }else {
            LogUtils.d("onResponse", "saveBitmapToFile ~~~host~ is null !!~~  ");
        }
        String pageUrlMd5 = SecurityUtil.getMD5(callback.pageUrl);
        if (!TextUtils.isEmpty(pageUrlMd5)) {
            FileUtils.saveBitmap(bitmap, LogoStats.getLogoDir(), pageUrlMd5);
        }
        // This icon-URL key is the one bindItem reads from disk, so a stored icon is drawn without
        // a new download.
        String iconUrlMd5 = SecurityUtil.getMD5(callback.iconUrl);
        if (!TextUtils.isEmpty(iconUrlMd5)) {
            FileUtils.saveBitmap(bitmap, LogoStats.getLogoDir(), iconUrlMd5);
        }
        ThreadManager.runOnUiThread(new ApplyHostLogoTask(this));
    }
}
