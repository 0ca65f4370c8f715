/*
 * Declares the popup's show and hide callbacks and a call to dismiss it.
 */
package com.syderex.browser.callback;

public interface PopupController {
    void onPopupShow();
    void onPopupHide();
    void dismiss();
}
