/*
 * Single callback with no arguments, fired when one action happens.
 */
package com.syderex.browser.cropedit;

public interface ActionListener {
    void onAction();
}
