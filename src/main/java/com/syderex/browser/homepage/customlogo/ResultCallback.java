/*
 * Single callback reporting whether an operation succeeded.
 */
package com.syderex.browser.homepage.customlogo;

public interface ResultCallback {
    void onResult(boolean succeed);
}
