/*
 * Callback pair reporting that a preview was opened or closed.
 */
package com.syderex.browser.homepage.customlogo;

public interface PreviewCallback {
    void open();
    void onClose();
}
