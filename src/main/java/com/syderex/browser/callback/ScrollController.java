package com.syderex.browser.callback;

/**
 * Scroll commands: up, down and to top, plus a notification that the scroll changed.
 */
public interface ScrollController {
    public void scrollUp();
    public void scrollDown();
    public void scrollToTop();
    public void onScrollChanged();
}
