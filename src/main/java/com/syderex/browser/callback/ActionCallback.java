/*
 * Declares a single no-argument callback for some action having happened.
 */
package com.syderex.browser.callback;

public interface ActionCallback {

    void onAction();
}
