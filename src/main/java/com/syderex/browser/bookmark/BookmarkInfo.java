/*
 * Holds one row of the bookmark table plus a child list that exists only in memory. Equality and
 * hash use only id, so a bare object with just an id set finds the matching entry in lists and
 * sets.
 */
package com.syderex.browser.bookmark;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One bookmark or folder. The root folder has id -1 and level 0; its entries have level 1.
 */
public class BookmarkInfo implements Serializable {
    public int id;
    public int parentId = -1;
    public String name;
    public String url;
    public String type;// "folder" / "url"
    public int level;
    public long time;
    // 子节点，只在查询时填充，不保存也不导出
    private transient List<BookmarkInfo> children;

    public List<BookmarkInfo> getChildBookMarkInfo() {
        // Created on demand, because the transient field is null after deserialization.
        if (children == null) {
            children = new ArrayList<>();
        }
        return children;
    }

    public boolean isFolder() {
        return "folder".equals(type);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BookmarkInfo && ((BookmarkInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
