/*
 * Serves Volley's ImageLoader from memory only, through LruBitmapCache's single static cache, so
 * entries stored here are shared with every other LruBitmapCache user; a miss returns null.
 */
package com.syderex.browser.cache;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class MemoryBitmapCache implements ImageLoader.ImageCache {

    private LruBitmapCache memoryCache = new LruBitmapCache();

    public MemoryBitmapCache() {

    }

    private Bitmap getFromMemory(String url) {
        return memoryCache.get(url);
    }

    @Override
    public Bitmap getBitmap(String url) {
        // memory cache
        return getFromMemory(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        if (bitmap != null) {
            memoryCache.put(url, bitmap);
        }
    }
}
