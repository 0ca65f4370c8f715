/*
 * Volley success listener for loadLogoImage; it carries the tile, the file key and the requested
 * page URL, drops null bitmaps, and hands the others to SaveBitmapTask on a background thread.
 */
package com.syderex.browser.homepage.customlogo;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.syderex.browser.manager.ThreadManager;

class BitmapLoadCallback implements Response.Listener<Bitmap> {
    final String md5;
    final String pageUrl;

    final LogoItem logoItem;


    BitmapLoadCallback(LogoItem logoItem, String key, String pageUrl) {
        this.logoItem = logoItem;
        this.md5 = key;
        this.pageUrl = pageUrl;
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        ThreadManager.runInBackground(new SaveBitmapTask(this, bitmap));
    }
}
