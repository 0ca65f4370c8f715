/*
 * Declares a single no-argument callback for a click having happened.
 */
package com.syderex.browser.callback;

public interface ClickListener {
    void onClick();
}
