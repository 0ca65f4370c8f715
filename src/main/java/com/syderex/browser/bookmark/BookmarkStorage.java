/*
 * Writes the bookmark tree to a JSON file in the download directory with Gson and reads it back.
 * The export holds the preorder list without the root, so each entry's parentId names an entry
 * written earlier or the root id. The import walks that list in order and maps each old folder id
 * to a folder in the current tree, so parents are resolved before their children as long as the
 * file keeps that order.
 */
package com.syderex.browser.bookmark;

import com.google.gson.Gson;
import com.syderex.browser.download_refactor.util.DownloadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书签备份文件：下载目录下的 bookmarks.json，内容是书签的先序列表（JSON，不含根文件夹）。
 */
public class BookmarkStorage {
    private final Gson gson = new Gson();

    public File getFile() {
        return new File(DownloadUtils.getDownloadDir(""), "bookmarks.json");
    }

    /** 导出全部书签，返回导出的条数 */
    public int exportBookmarks() throws IOException {
        List<BookmarkInfo> list = BookmarkManager.getInstance().queryBookmarkInfo();
        // Drops the in-memory root, which queryBookmarkInfo always puts first; children aren't
        // written because that field is transient.
        list.remove(0);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(getFile()), StandardCharsets.UTF_8)) {
            gson.toJson(list, new BookmarkListTypeToken(this).getType(), writer);
        }
        return list.size();
    }

    /** 导入备份文件，已有的网址跳过，同名文件夹合并；返回新加的条数 */
    public int importBookmarks() throws IOException {
        List<BookmarkInfo> list;
        try (Reader reader = new InputStreamReader(new FileInputStream(getFile()), StandardCharsets.UTF_8)) {
            // Gson returns null for an empty file, which is handled below. A missing file throws,
            // and the caller reports it.
            list = gson.fromJson(reader, new BookmarkListTypeToken(this).getType());
        }
        BookmarkManager manager = BookmarkManager.getInstance();
        Map<Integer, BookmarkInfo> folders = new HashMap<>();
        BookmarkInfo root = manager.queryBookmarkInfoById(BookmarkManager.ROOT_ID);
        folders.put(BookmarkManager.ROOT_ID, root);
        int count = 0;
        for (BookmarkInfo info : list == null ? new ArrayList<BookmarkInfo>() : list) {
            BookmarkInfo parent = folders.get(info.parentId);
            // An unknown parent id, such as one whose folder comes later in the file or was never
            // mapped, falls back to the root.
            if (parent == null) {
                parent = root;
            }
            if (info.isFolder()) {
                BookmarkInfo folder = null;
                for (BookmarkInfo child : parent.getChildBookMarkInfo()) {
                    // Matches folders by name among the parent's current children; if several
                    // match, the last one wins.
                    if (child.isFolder() && child.name != null && child.name.equals(info.name)) {
                        folder = child;
                    }
                }
                if (folder == null) {
                    folder = new BookmarkInfo();
                    folder.type = "folder";
                    folder.name = info.name;
                    folder.level = parent.level + 1;
                    folder.id = manager.addBookmark(info.name, null, parent.id, folder.level, "folder");
                    count++;
                }
                // Maps the file's folder id to the local folder, so later entries pointing at that
                // id land in it. Example: file folder 7 named Work merges into an existing level-1
                // Work folder, and its URLs are added at level 2.
                folders.put(info.id, folder);
            } else if (!manager.isUrlExist(info.url)) {
                manager.addBookmark(info.name, info.url, parent.id, parent.level + 1, "url");
                count++;
            }
        }
        return count;
    }
}
