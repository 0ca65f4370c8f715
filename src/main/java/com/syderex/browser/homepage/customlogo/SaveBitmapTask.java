/*
 * Background step that writes a downloaded logo into CustomLogoManager's logo directory, named by
 * the key BitmapLoadCallback carries, then posts ApplyLogoTask so the draw happens on the UI
 * thread after the write.
 */
package com.syderex.browser.homepage.customlogo;

import android.graphics.Bitmap;

import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.utils.FileUtils;

class SaveBitmapTask implements Runnable {
    final BitmapLoadCallback callback;
    final Bitmap bitmap;

    SaveBitmapTask(BitmapLoadCallback bitmapLoadCallback, Bitmap bitmap) {
        this.callback = bitmapLoadCallback;
        this.bitmap = bitmap;
    }

    public void run() {
        CustomLogoManager.getInstance();
        String logoDir = CustomLogoManager.getLogoDir();
        String fileName = callback.md5;
        FileUtils.saveBitmap(bitmap, logoDir, fileName);
        ThreadManager.runOnUiThread(new ApplyLogoTask(this));
    }
}
