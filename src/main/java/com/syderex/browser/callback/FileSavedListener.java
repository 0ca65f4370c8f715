/*
 * Declares a callback for a file saved from a url to disk.
 */
package com.syderex.browser.callback;

import java.io.File;

public interface FileSavedListener {
    void onFileSaved(String url, File file);
}
