/*
 * Sends a GET through the app's shared Volley queue and passes either the body text or the Volley
 * error to a ResponseListener.
 */
package com.syderex.browser.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.syderex.browser.network.RequestHolder;

/**
 * Plain GET requests whose body is handed over as text.
 */
public class HttpRequester {
    /**
     * The tag set on the request lets callers cancel every request with that tag at once. Volley
     * delivers both callbacks on the main thread.
     */
    public static void get(String url, String tag, final ResponseListener listener) {
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFailure(error);
            }
        });
        RequestHolder.add(request, tag);
    }
}
