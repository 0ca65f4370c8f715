/*
 * Declares a callback that hands over the WebView ValueCallback for a chosen file's Uri.
 */
package com.syderex.browser.callback;

import android.net.Uri;
import android.webkit.ValueCallback;

public interface FileChooserListener {
    void onFileChosen(ValueCallback<Uri> callback);
}
