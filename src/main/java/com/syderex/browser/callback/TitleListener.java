/*
 * Declares a callback that receives a page or item title string.
 */
package com.syderex.browser.callback;

public interface TitleListener {
    void onTitle(String title);
}
