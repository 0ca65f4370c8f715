/*
 * Declares a single no-argument callback for a selection having happened.
 */
package com.syderex.browser.callback;

public interface SelectListener {
    void onSelect();
}
