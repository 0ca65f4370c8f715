/*
 * Declares a callback for a loaded Bitmap, with the wanted width and height.
 */
package com.syderex.browser.callback;

import android.graphics.Bitmap;

public interface ImageSizeListener {
    void onImage(Bitmap image);
    int getImageWidth();
    int getImageHeight();
}
