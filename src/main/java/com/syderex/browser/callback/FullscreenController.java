/*
 * Declares the full-screen custom view handling of a web page: show and hide it, release it, and
 * get its poster and view.
 */
package com.syderex.browser.callback;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;

public interface FullscreenController {
    /**
     * The view and CustomViewCallback take the shapes WebChromeClient.onShowCustomView passes.
     */
    void showCustomView(View view, WebChromeClient.CustomViewCallback callback);
    void hideCustomView();
    void release();

    Bitmap getVideoPoster();
    View getVideoView();
}
