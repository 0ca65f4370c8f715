package com.syderex.browser.callback;

/**
 * Reports a tab change as an index, a text and a flag.
 */
public interface TabStateListener {
    void onTabChanged(int index, String text, boolean flag);
}
