package com.syderex.browser.manager;

import android.webkit.WebView;

/**
 * What a tab's web client asks of the tab layer: a URL the WebView should not load itself
 * (another app's scheme) is handed here.
 */
public interface ManagerBridge {
    /**
     * Returns true when the URL was handled here and the WebView must not load it.
     */
    boolean handleUrl(WebView view, String url);
}
