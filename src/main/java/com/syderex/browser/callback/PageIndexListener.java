/*
 * Declares a callback that receives an int page index.
 */
package com.syderex.browser.callback;

public interface PageIndexListener {
    void onPageIndex(int index);
}
