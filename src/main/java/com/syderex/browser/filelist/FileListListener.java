/*
 * Declares a callback for a file-list click with its path and folder flag.
 */
package com.syderex.browser.filelist;

public interface FileListListener {
    void refreshListItems(String path,boolean isFolder);
}
