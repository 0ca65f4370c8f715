/*
 * Callback that receives a result bitmap, or a cancellation that carries no bitmap.
 */
package com.syderex.browser.cropedit;

import android.graphics.Bitmap;

public interface CropResultListener {

    void onResult(Bitmap bitmap);

    void onCancel();
}
