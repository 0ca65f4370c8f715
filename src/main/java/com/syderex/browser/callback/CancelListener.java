/*
 * Declares a single no-argument callback for a cancellation having happened.
 */
package com.syderex.browser.callback;

public interface CancelListener {
    void onCancel();
}
