package com.syderex.browser.callback;

/**
 * Three toggle callbacks, each given a value and a flag: the second reports a page's progress,
 * the third the start (true) or end (false) of a load.
 */
public interface ToggleListener {
    void onFirstToggle(int position,boolean isHistory);
    void onProgressChanged(int progress, boolean animate);
    void onLoadingChanged(int progress, boolean loading);
}
