package com.syderex.browser.callback;

import android.view.View;

/**
 * Passes a text together with the View it belongs to.
 */
public interface ViewTextListener {
    void onTextView(String text, View view);
}
