/*
 * Declares a single no-argument callback for a stop request.
 */
package com.syderex.browser.callback;

public interface StopListener {
    void onStop();
}
