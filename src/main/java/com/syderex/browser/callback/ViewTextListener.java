package com.syderex.browser.callback;

import android.view.View;

/**
 * Opens the search frame with a text, over the given anchor view (hidden while it shows).
 */
public interface ViewTextListener {
    void showSearch(String text, View anchor);
}
