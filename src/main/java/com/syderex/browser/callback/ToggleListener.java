package com.syderex.browser.callback;

/**
 * Three toggle callbacks, each given the item position and a history flag.
 */
public interface ToggleListener {
    void onFirstToggle(int position,boolean isHistory);
    void onSecondToggle(int position,boolean isHistory);
    void onThirdToggle(int position,boolean isHistory);
}
