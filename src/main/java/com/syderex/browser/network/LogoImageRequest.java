/*
 * A Volley image request that decodes the image to fit within maxWidth by maxHeight
 * (CENTER_INSIDE) and caches its response under cacheKey.
 */
package com.syderex.browser.network;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

/**
 * An image request whose response is cached under a key of the caller's choice.
 */
public class LogoImageRequest extends ImageRequest {
    private final String cacheKey;

    public LogoImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                            Bitmap.Config config, Response.ErrorListener errorListener, String cacheKey) {
        super(url, listener, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE, config, errorListener);
        this.cacheKey = cacheKey;
    }

    @Override
    public String getCacheKey() {
        // A null key falls back to Volley's own key, which is built from the URL. Two requests
        // given the same key share one cache entry, even for different URLs.
        return cacheKey != null ? cacheKey : super.getCacheKey();
    }
}
