package com.syderex.browser.callback;

/**
 * Text input callbacks for start, each change, and submit.
 */
public interface TextInputListener {
    void onInputStart();

    void onInputChanged(String text);

    void onInputSubmit(String text);
}
