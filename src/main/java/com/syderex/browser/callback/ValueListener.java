/*
 * Declares four callbacks that each deliver a value of a different type.
 */
package com.syderex.browser.callback;

public interface ValueListener {
    void onInteger(Integer value);
    void onLong(Long value);
    void onString(String value);
    void onBoolean(boolean value);
}
