/*
 * Frees a bitmap's pixel memory, skipping null and bitmaps already recycled, so repeated calls are
 * harmless.
 */
package com.syderex.browser.utils;

import android.graphics.Bitmap;

public class BitmapUtils {
    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
