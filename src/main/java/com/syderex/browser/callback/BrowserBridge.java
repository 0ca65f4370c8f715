package com.syderex.browser.callback;

import android.content.Context;

/**
 * What the add menu does with a page: a bookmark, a logo on the home page or a launcher shortcut.
 * The forms without a title and url take the current tab's.
 */
public interface BrowserBridge {
    void addShortcut(Context context);
    void addLogo();
    void addBookmark();
    void addShortcut(Context context, String title, String url);
    /**
     * addLogo returns a boxed Boolean, so unboxing a null result throws.
     */
    Boolean addLogo(String title, String url);
    void addBookmark(String title, String url);
    String getUrl();
    String getTitle();
}
