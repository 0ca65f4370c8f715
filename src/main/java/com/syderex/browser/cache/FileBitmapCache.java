/*
 * Stores bitmaps as PNG files in the app cache directory, one file per URL, and reads them back.
 * The file name is the URL's MD5 string minus its first 10 characters, which is the same key
 * LruBitmapCache uses. Each successful load is also put into the shared in-memory cache.
 */
package com.syderex.browser.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.utils.SecurityUtil;

import java.io.File;
import java.io.FileOutputStream;

public class FileBitmapCache {

    private LruBitmapCache memoryCache = new LruBitmapCache();

    private static File getCacheDir() {
        String cacheDir = ForEverApp.getInstance().getCacheDirPath();
        if (cacheDir != null) {
            return new File(cacheDir);
        }
        return null;
    }

    public Bitmap loadBitmap(String url) {
        String fileName = SecurityUtil.getMD5(url).substring(10);
        File saveFile = new File(getCacheDir(), fileName);
        Bitmap bitmap = null;
        if (saveFile.exists()) {
            // A missing or undecodable file gives null, and LruBitmapCache.put skips null, so only
            // real bitmaps reach memory.
            bitmap = BitmapFactory.decodeFile(saveFile.getAbsolutePath());
            memoryCache.put(url, bitmap);
        }
        return bitmap;
    }

    public void saveBitmap(String url, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try {
            String fileName = SecurityUtil.getMD5(url).substring(10);
            File saveFile = new File(getCacheDir(), fileName);
            try (FileOutputStream fileOutputStream = new FileOutputStream(saveFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            }
        } catch (Exception e) {
            // Failures are only logged: the caller gets no signal, and the next load for that URL
            // simply misses.
            e.printStackTrace();
        }
    }
}
