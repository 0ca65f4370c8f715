package com.syderex.browser.cache;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.syderex.browser.utils.SecurityUtil;

public class LruBitmapCache {

    public static LruCache<String, Bitmap> cache;

    public LruBitmapCache() {
        // Use 1/8th of the available memory for this memory cache, made once and shared by every
        // instance, so a new instance keeps what the others cached.
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);

        if (cache == null) {
            cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The cache size will be measured in bytes rather than number
                    // of items.
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }
    }

    public Bitmap get(String url) {
        String key = SecurityUtil.getMD5(url).substring(10);
        return cache.get(key);
    }

    public void put(String url, Bitmap bitmap) {
        if (bitmap != null) {
            String key = SecurityUtil.getMD5(url).substring(10);
            cache.put(key, bitmap);
        }
    }

}
