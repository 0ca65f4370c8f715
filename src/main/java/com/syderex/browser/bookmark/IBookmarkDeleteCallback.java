/*
 * Callback through which a bookmark deletion is reported to its listener.
 */
package com.syderex.browser.bookmark;

public interface IBookmarkDeleteCallback {
    void notifyDelete();
}
