/*
 * Declares a single no-argument callback for a refresh request.
 */
package com.syderex.browser.callback;

public interface RefreshListener {
    void onRefresh();
}
