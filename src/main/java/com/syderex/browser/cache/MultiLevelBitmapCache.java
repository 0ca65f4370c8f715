/*
 * Gives Volley's ImageLoader a two-level cache: lookups try the shared memory cache first and then
 * FileBitmapCache's PNG files, and stores write to both levels.
 */
package com.syderex.browser.cache;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class MultiLevelBitmapCache implements ImageLoader.ImageCache {

    private LruBitmapCache memoryCache = new LruBitmapCache();
    private FileBitmapCache fileCache = new FileBitmapCache();

    public MultiLevelBitmapCache() {

    }

    private Bitmap getFromFile(String url) {
        return fileCache.loadBitmap(url);
    }

    private Bitmap getFromMemory(String url) {
        return memoryCache.get(url);
    }

    @Override
    public Bitmap getBitmap(String url) {
        // memory cache
        Bitmap bitmap = getFromMemory(url);
        // A file hit is not written back here, because FileBitmapCache.loadBitmap already puts it
        // into the shared memory cache.
        if (bitmap != null) {
            return bitmap;
        }

        // file cache
        return getFromFile(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (bitmap != null) {
            memoryCache.put(url, bitmap);
            fileCache.saveBitmap(url, bitmap);
        }
    }
}
