/*
 * Callback that hands a newly created bookmark folder to its listener.
 */
package com.syderex.browser.bookmark;

public interface IBookmarkNewFolderCallback {
    void notifyCreateNewFolder(BookmarkInfo folderInfo);
}
