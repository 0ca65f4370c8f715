package com.syderex.browser.callback;

/**
 * A bar that full-screen mode moves out of the way (the address bar, the bottom toolbar): shown
 * or hidden at once or animated, and whether it is shown.
 */
public interface OverlayController {
    void showInstantly();
    void hideAnimated();
    boolean isBarShown();
    void hideInstantly();
    void show();
}
