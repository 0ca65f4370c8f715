/*
 * Keeps bookmarks and folders in one SQLite table and rebuilds the tree on every query. readAll
 * loads the rows ordered by timestamp and then id, and addTree hangs them under a root that is
 * built in memory and never stored. Moves, deletes and restores run in a transaction, walk the
 * rebuilt tree to reach every descendant, and then tell all registered RefreshListeners. One
 * app-wide instance owns the database. backupBookmark and restoreBookmark are a pair, and the
 * snapshot stays in memory between the two calls.
 */
package com.syderex.browser.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syderex.browser.ForEverApp;
import com.syderex.browser.R;
import com.syderex.browser.callback.RefreshListener;
import com.syderex.browser.homepage.customlogo.HomepageItem;
import com.syderex.browser.manager.ConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 书签存储：SQLite bookmark.db，一张表保存书签和文件夹（树形，parent_id 指向所在文件夹，根为 -1）。
 * 查询结果是以根文件夹开头的先序列表，文件夹的子节点已填好。
 */
public class BookmarkManager {
    public static final int ROOT_ID = -1;
    private static final String TABLE = "bookmark";
    private static BookmarkManager instance;
    private final SQLiteOpenHelper helper;
    private final Context context;
    /**
     * Snapshot taken by backupBookmark. It is null when none is pending and is cleared after a
     * restore, so a second restore does nothing.
     */
    private List<ContentValues> backup;
    /**
     * Copy-on-write, so a listener can register or unregister while notifyChanged is iterating
     * without a ConcurrentModificationException.
     */
    private final List<RefreshListener> listeners = new CopyOnWriteArrayList<>();

    private BookmarkManager(Context context) {
        this.context = context.getApplicationContext();
        // Version 1 with an empty onUpgrade: the table is created once and its schema is never
        // migrated.
        helper = new SQLiteOpenHelper(this.context, "bookmark.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " parent_id INTEGER, name TEXT, url TEXT, type TEXT, level INTEGER, ts INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Synchronized so two threads can't each create a manager with its own SQLiteOpenHelper.
     */
    public static synchronized BookmarkManager getInstance() {
        if (instance == null) {
            instance = new BookmarkManager(ForEverApp.getAppContext());
        }
        return instance;
    }

    /** 下次打开书签页时停在收藏标签 */
    public static void goFavPage() {
        ConfigManager.getInstance().setDefaultBookmarkHistory(BookmarkActivity.ITEM_FAVORITE);
    }

    public void addListener(RefreshListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RefreshListener listener) {
        listeners.remove(listener);
    }

    private void notifyChanged() {
        // Listeners run on the calling thread, which need not be the UI thread; BookmarkView posts
        // its reload for that reason.
        for (RefreshListener listener : listeners) {
            listener.onRefresh();
        }
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    public int addBookmark(String name, String url, int parentId, int level, String type) {
        ContentValues values = new ContentValues();
        values.put("parent_id", parentId);
        values.put("name", name);
        values.put("url", url);
        values.put("type", type);
        values.put("level", level);
        values.put("ts", System.currentTimeMillis());
        // The new row id is returned as an int; importBookmarks uses it as the parent id for
        // entries that come later.
        int id = (int) db().insert(TABLE, null, values);
        notifyChanged();
        return id;
    }

    /** 保存名称、网址和所在文件夹 */
    public void updateBookmark(BookmarkInfo info) {
        // Only name and URL are written; parent_id isn't part of this update.
        ContentValues values = new ContentValues();
        values.put("name", info.name);
        values.put("url", info.url);
        db().update(TABLE, values, "id=?", new String[]{String.valueOf(info.id)});
        // Read back after the update, so old carries the stored parent and its subtree. If the
        // caller changed parentId, the move and the level fixes go through changeBookmarkSavePath,
        // which also notifies.
        BookmarkInfo old = queryBookmarkInfoById(info.id);
        if (old != null && old.parentId != info.parentId) {
            List<BookmarkInfo> list = new ArrayList<>();
            list.add(old);
            changeBookmarkSavePath(queryBookmarkInfoById(info.parentId), list);
        } else {
            notifyChanged();
        }
    }

    private List<BookmarkInfo> readAll() {
        List<BookmarkInfo> result = new ArrayList<>();
        // Ordering by ts and then id fixes the order of siblings in every query: oldest first,
        // with ties broken by insertion order.
        Cursor c = db().rawQuery("SELECT id, parent_id, name, url, type, level, ts FROM " + TABLE + " ORDER BY ts, id", null);
        try {
            while (c.moveToNext()) {
                BookmarkInfo info = new BookmarkInfo();
                info.id = c.getInt(0);
                info.parentId = c.getInt(1);
                info.name = c.getString(2);
                info.url = c.getString(3);
                info.type = c.getString(4);
                info.level = c.getInt(5);
                info.time = c.getLong(6);
                result.add(info);
            }
        } finally {
            c.close();
        }
        return result;
    }

    private BookmarkInfo newRoot() {
        BookmarkInfo root = new BookmarkInfo();
        root.id = ROOT_ID;
        // The root's parent is -2, so no row and not the root itself match it; rows with parent_id
        // -1 become the root's children.
        root.parentId = ROOT_ID - 1;
        root.type = "folder";
        root.name = context.getString(R.string.favorite);
        return root;
    }

    /**
     * Preorder walk: each node is added before its children, and rows whose parent is never
     * reached are left out. Example: rows A (parent -1), B (parent A) and C (parent -1) give
     * [root, A, B, C]. Every node scans all rows once.
     */
    private void addTree(BookmarkInfo node, List<BookmarkInfo> all, List<BookmarkInfo> out) {
        out.add(node);
        for (BookmarkInfo info : all) {
            if (info.parentId == node.id) {
                node.getChildBookMarkInfo().add(info);
                addTree(info, all, out);
            }
        }
    }

    /** 根文件夹在前的先序列表 */
    public List<BookmarkInfo> queryBookmarkInfo() {
        List<BookmarkInfo> out = new ArrayList<>();
        addTree(newRoot(), readAll(), out);
        return out;
    }

    public BookmarkInfo queryBookmarkInfoById(int id) {
        // Builds the whole tree, so the returned node has its children filled; ROOT_ID returns the
        // in-memory root.
        for (BookmarkInfo info : queryBookmarkInfo()) {
            if (info.id == id) {
                return info;
            }
        }
        return null;
    }

    public BookmarkInfo queryBookmarkInfoByUrl(String url) {
        // Works on flat rows, so the result has no children. Folders never match, and a null url
        // matches nothing.
        for (BookmarkInfo info : readAll()) {
            if (!info.isFolder() && url != null && url.equals(info.url)) {
                return info;
            }
        }
        return null;
    }

    public boolean isUrlExist(String url) {
        return queryBookmarkInfoByUrl(url) != null;
    }

    public List<HomepageItem> queryBookmarkToLogoInfo() {
        List<HomepageItem> items = new ArrayList<>();
        for (BookmarkInfo info : readAll()) {
            if (!info.isFolder()) {
                HomepageItem item = new HomepageItem();
                // Every item gets id -1, and only the bookmark's name and URL are copied over.
                item.id = -1L;
                item.name = info.name;
                item.title = info.name;
                item.url = info.url;
                item.displayUrl = info.url;
                items.add(item);
            }
        }
        return items;
    }

    public List<BookmarkInfo> getFolders(List<BookmarkInfo> list) {
        List<BookmarkInfo> folders = new ArrayList<>();
        for (BookmarkInfo info : list) {
            if (info.isFolder()) {
                folders.add(info);
            }
        }
        return folders;
    }

    /**
     * Recursion follows the in-memory children, so node must come from a freshly built tree for
     * its descendants to be reached. Example: a folder moved under a level-2 target becomes level
     * 3, and its children become level 4.
     */
    private void setLevel(SQLiteDatabase db, BookmarkInfo node, int level) {
        ContentValues values = new ContentValues();
        values.put("level", level);
        db.update(TABLE, values, "id=?", new String[]{String.valueOf(node.id)});
        for (BookmarkInfo child : node.getChildBookMarkInfo()) {
            setLevel(db, child, level + 1);
        }
    }

    /** 把 list 里的书签和文件夹移到 target 文件夹下 */
    public void changeBookmarkSavePath(BookmarkInfo target, List<BookmarkInfo> list) {
        List<BookmarkInfo> all = queryBookmarkInfo();
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (BookmarkInfo moved : list) {
                // The caller's objects are found by id in the fresh tree, so setLevel gets a node
                // with its children filled. Ids no longer present are skipped, and so is moving a
                // folder into itself.
                int index = all.indexOf(moved);
                if (index < 0 || moved.id == target.id) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("parent_id", target.id);
                db.update(TABLE, values, "id=?", new String[]{String.valueOf(moved.id)});
                setLevel(db, all.get(index), target.level + 1);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChanged();
    }

    private void deleteTree(SQLiteDatabase db, BookmarkInfo node) {
        // Depth first: children are deleted before their parent.
        for (BookmarkInfo child : node.getChildBookMarkInfo()) {
            deleteTree(db, child);
        }
        db.delete(TABLE, "id=?", new String[]{String.valueOf(node.id)});
    }

    /** 删除书签；文件夹连同其中的内容一起删除 */
    public void deleteBookmark(List<BookmarkInfo> list) {
        List<BookmarkInfo> all = queryBookmarkInfo();
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (BookmarkInfo info : list) {
                // Found in a fresh tree so a folder's descendants are reached. If a child and its
                // ancestor are both listed, the second delete matches no row.
                int index = all.indexOf(info);
                if (index >= 0) {
                    deleteTree(db, all.get(index));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChanged();
    }

    public void deleteBookmarkByUrl(String url) {
        // Removes every URL bookmark with exactly this URL in any folder; folders are untouched.
        db().delete(TABLE, "url=? AND type=?", new String[]{url, "url"});
        notifyChanged();
    }

    /** 进入编辑前保存一份全部书签 */
    public synchronized void backupBookmark() {
        List<ContentValues> rows = new ArrayList<>();
        // Copies whole rows, including id and ts, so a restore brings back the same ids and the
        // same order.
        Cursor c = db().rawQuery("SELECT * FROM " + TABLE, null);
        try {
            while (c.moveToNext()) {
                ContentValues values = new ContentValues();
                android.database.DatabaseUtils.cursorRowToContentValues(c, values);
                rows.add(values);
            }
        } finally {
            c.close();
        }
        backup = rows;
    }

    /** 放弃编辑：恢复到 backupBookmark 时的书签 */
    public synchronized void restoreBookmark() {
        if (backup == null) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // Clearing and reinserting happen in one transaction, so a failure part way leaves the
            // table as it was.
            db.delete(TABLE, null, null);
            for (ContentValues values : backup) {
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        backup = null;
        notifyChanged();
    }
}
