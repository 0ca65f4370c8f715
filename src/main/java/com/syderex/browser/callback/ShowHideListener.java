/*
 * Declares paired callbacks for something being shown and being hidden.
 */
package com.syderex.browser.callback;

public interface ShowHideListener {
    void onShow();
    void onHide();
}
