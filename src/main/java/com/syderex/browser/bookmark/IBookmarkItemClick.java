/*
 * Callbacks from the bookmark list: a tapped entry and check-state changes.
 */
package com.syderex.browser.bookmark;

public interface IBookmarkItemClick {
    void onClick(BookmarkInfo info);

    void onCheckedChange();
}
