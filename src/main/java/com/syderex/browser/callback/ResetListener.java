/*
 * Declares a single no-argument callback for a reset request.
 */
package com.syderex.browser.callback;

public interface ResetListener {
    void onReset();
}
