/*
 * Declares a single no-argument callback for a load having happened.
 */
package com.syderex.browser.callback;

public interface LoadListener {
    void onLoad();
}
