/*
 * Declares paired callbacks for the start and the end of something.
 */
package com.syderex.browser.callback;

public interface StartStopListener {
    void onStart();
    void onEnd();
}
