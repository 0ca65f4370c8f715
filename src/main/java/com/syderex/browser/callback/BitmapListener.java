/*
 * Declares a callback that receives a Bitmap once one is ready.
 */
package com.syderex.browser.callback;

import android.graphics.Bitmap;

public interface BitmapListener {
    void onBitmap(Bitmap bitmap);
}
