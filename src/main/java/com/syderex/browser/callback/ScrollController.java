package com.syderex.browser.callback;

/**
 * Scroll events of a page: scrolled up, at its top, scrolled down, and the scroll settled.
 */
public interface ScrollController {
    public void onScrolledUp();
    public void onAtTop();
    public void onScrolledDown();
    public void onScrollSettled();
}
