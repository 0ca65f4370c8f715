/*
 * Declares a single no-argument callback for something having finished.
 */
package com.syderex.browser.callback;

public interface FinishListener {
    void onFinish();
}
