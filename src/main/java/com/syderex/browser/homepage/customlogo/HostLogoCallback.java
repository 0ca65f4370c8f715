/*
 * Volley success listener for loadHostLogo; it keeps the tile, page URL and icon URL that
 * SaveHostLogoTask needs as file keys, drops null bitmaps and saves the others in the background.
 */
package com.syderex.browser.homepage.customlogo;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.syderex.browser.manager.ThreadManager;

class HostLogoCallback implements Response.Listener<Bitmap> {
    final String pageUrl;
    final String iconUrl;

    final LogoItem logoItem;


    HostLogoCallback(LogoItem logoItem, String pageUrl,String iconUrl) {
        this.logoItem = logoItem;
        this.pageUrl = pageUrl;
        this.iconUrl = iconUrl;
    }

    @Override
    public void onResponse(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        ThreadManager.runInBackground(new SaveHostLogoTask(this, bitmap));
    }
}
