/*
 * Tags each request and adds it to the queue ImageLoaderHolder owns, so text and image requests
 * share one queue.
 */
package com.syderex.browser.network;

import com.android.volley.Request;

/**
 * Sends requests on the app's Volley queue, tagged so they can be cancelled together.
 */
public class RequestHolder {
    public static void add(Request<?> request, String tag) {
        request.setTag(tag);
        ImageLoaderHolder.getInstance().getRequestQueue().add(request);
    }
}
