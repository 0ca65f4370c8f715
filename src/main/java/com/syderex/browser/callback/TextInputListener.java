package com.syderex.browser.callback;

/**
 * The QR result card's buttons: scan again, copy the text, open the text.
 */
public interface TextInputListener {
    void onScanAgain();

    void onCopy(String text);

    void onOpen(String text);
}
