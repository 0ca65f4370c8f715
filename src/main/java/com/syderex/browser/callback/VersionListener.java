/*
 * Declares a callback that reports a url and an int version result.
 */
package com.syderex.browser.callback;

public interface VersionListener {
    void onVersion(String url, int result);
}
