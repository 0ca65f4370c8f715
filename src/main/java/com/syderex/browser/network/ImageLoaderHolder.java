/*
 * On the first getInstance(), builds one Volley request queue from the app context and an
 * ImageLoader over it backed by a MultiLevelBitmapCache. Both live for the rest of the process,
 * and RequestHolder sends all other requests through the same queue.
 */
package com.syderex.browser.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.syderex.browser.ForEverApp;
import com.syderex.browser.cache.MultiLevelBitmapCache;

/**
 * The app's Volley request queue and its image loader, which caches images in memory and in
 * files.
 */
public class ImageLoaderHolder {
    private static ImageLoaderHolder instance;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private ImageLoaderHolder() {
        requestQueue = Volley.newRequestQueue(ForEverApp.getAppContext());
        // Images found in this cache are returned without a network request.
        imageLoader = new ImageLoader(requestQueue, new MultiLevelBitmapCache());
    }

    public static synchronized ImageLoaderHolder getInstance() {
        if (instance == null) {
            instance = new ImageLoaderHolder();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
