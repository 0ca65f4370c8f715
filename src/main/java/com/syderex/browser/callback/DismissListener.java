/*
 * Declares a single no-argument callback for a dismissal having happened.
 */
package com.syderex.browser.callback;

public interface DismissListener {
    void onDismiss();
}
