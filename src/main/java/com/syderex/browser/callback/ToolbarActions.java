/*
 * One method per toolbar button; the implementing class decides what each does.
 */
package com.syderex.browser.callback;

/**
 * The bottom toolbar's buttons: back, forward, home, menu and the tab switcher.
 */
public interface ToolbarActions {
    void goBack();
    void goForward();
    void goHome();
    void openMenu();
    void openMultiWindow();
}
