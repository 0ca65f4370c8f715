/*
 * Keeps one bitmap in a static field so different screens can pass it along. Clearing recycles
 * that bitmap if it has not been recycled already.
 */
package com.syderex.browser.cropedit;

import android.graphics.Bitmap;

public class CropBitmapCache {

    private static Bitmap cachedBitmap;

    public static Bitmap getCachedBitmap() {
        return cachedBitmap;
    }

    public static void clearCachedBitmap() {
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }
    }

    public static void setCachedBitmap(Bitmap bitmap) {
        cachedBitmap = bitmap;
    }
}
