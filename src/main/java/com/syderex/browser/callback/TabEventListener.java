package com.syderex.browser.callback;

/**
 * Tab event carrying a text, a start index and a flag.
 */
public interface TabEventListener {
    void onTabEvent(String text, int start, boolean flag);
}
