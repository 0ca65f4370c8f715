/*
 * Holds one file-list row: whether it is a folder, its name and path, and its child count.
 */
package com.syderex.browser.filelist;

public class FileEntry {

    public boolean isFolder;

    public String name;

    public String path;

    /**
     * Read by FileItemView only when isFolder is true.
     */
    public int childCount;

}
