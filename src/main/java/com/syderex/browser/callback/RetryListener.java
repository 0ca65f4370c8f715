/*
 * Declares a single no-argument callback for a retry request.
 */
package com.syderex.browser.callback;

public interface RetryListener {
    void onRetry();
}
