package com.syderex.browser.homepage.customlogo;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.utils.FileUtils;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.SecurityUtil;
import com.syderex.browser.utils.UrlUtils;

/**
 * Saves one icon under three names: the host of the item URL, the MD5 of that URL, and the MD5 of
 * the icon URL, which bindItem reads back.
 */
class SaveHostLogoTask implements Runnable {
    final HostLogoCallback callback;
    final Bitmap bitmap;

    SaveHostLogoTask(HostLogoCallback bitmapLoadCallback, Bitmap bitmap) {
        this.callback = bitmapLoadCallback;
        this.bitmap = bitmap;
    }

    public void run() {
        String host = UrlUtils.getHost(callback.title);
        // An empty host skips only this copy; the other two files are still written.
        if (!TextUtils.isEmpty(host)){
            FileUtils.saveBitmap(bitmap, LogoStats.getLogoDir(), host);
        }else {
            LogUtils.d("onResponse", "saveBitmapToFile ~~~host~ is null !!~~  ");
        }
        String title = SecurityUtil.getMD5(callback.title);
        if (!TextUtils.isEmpty(title)) {
            FileUtils.saveBitmap(bitmap, LogoStats.getLogoDir(), title);
        }
        String urlData = SecurityUtil.getMD5(callback.url);
        if (!TextUtils.isEmpty(urlData)) {
            FileUtils.saveBitmap(bitmap, LogoStats.getLogoDir(), urlData);
        }
        ThreadManager.runOnUiThread(new ApplyHostLogoTask(this));
    }
}
