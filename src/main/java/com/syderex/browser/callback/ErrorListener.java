/*
 * Declares an error callback with an int code and two strings.
 */
package com.syderex.browser.callback;

public interface ErrorListener {
    void onError(int code, String first, String second);
}
