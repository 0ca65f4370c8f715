package com.syderex.browser.callback;

/**
 * Overlay visibility commands and a query for whether the overlay is showing.
 */
public interface OverlayController {
    void hideOverlay();
    void showOverlay();
    boolean isOverlayShowing();
    void resetOverlay();
    void show();
}
