/*
 * Declares a callback for entering (true) or leaving (false) an editing state.
 */
package com.syderex.browser.callback;

public interface EditStateListener {
    void onEditStateChanged(boolean editing);
}
