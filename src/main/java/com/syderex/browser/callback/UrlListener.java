/*
 * Declares a callback that receives a url string.
 */
package com.syderex.browser.callback;

public interface UrlListener {
    void onUrl(String url);
}
