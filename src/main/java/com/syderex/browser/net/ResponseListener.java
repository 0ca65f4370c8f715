/*
 * Receives a request's body text on success, or the Volley error on failure.
 */
package com.syderex.browser.net;

import com.android.volley.VolleyError;

public interface ResponseListener {
    void onSuccess(String result);

    void onFailure(VolleyError error);
}
