/*
 * Stores browsing history and search history in a local SQLite database and reads them back as
 * HistoryEntry and SearchHistoryEntry lists. getInstance creates the one shared instance. init
 * must run before any other method, because it builds the HistoryDbHelper and the DatabaseWrapper
 * that every other method reaches through the database field. Writes put text values into the SQL
 * with escapeSql or pass them as bound arguments. Each read runs one prepared query and hands the
 * Cursor to readHistoryItems or readSearchItems, which fill the result list and close the cursor.
 * The main table is cut back only when queryRecentHistory reads more than MAX_ROWS rows and then
 * calls trimHistory.
 */
package com.syderex.browser.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syderex.browser.utils.DatabaseWrapper;
import com.syderex.browser.utils.FileUtils;
import com.syderex.browser.utils.LogUtils;

import app.search.history.data.SearchHistoryEntry;

import java.util.ArrayList;
import java.util.List;

public class HistoryDatabase {

    /**
     * Log tag used by the nested helper when it creates the tables.
     */
    private final static String TAG = "HistoryDbHelper";

    private Context context;
    private DatabaseWrapper database; // 数据库操作类
    private HistoryDbHelper dbHelper; // 数据库创建类

    /**
     * Set once under the class lock in getInstance; volatile so a thread reading it outside the
     * lock sees a fully built object.
     */
    private static volatile HistoryDatabase instance = null;

    // 时间列以 datetime('now','localtime') 写入,格式为 "YYYY-MM-DD HH:MM:SS"
    private final static String DB_NAME = "history.db";
    /**
     * Passed to SQLiteOpenHelper, which calls onUpgrade or onDowngrade only when this differs from
     * the version stored in the database file.
     */
    private final static int DB_VERSION = 1;
    private final static String HISTORY_MAIN_TABLE = "history_main";
    private final static String HISTORY_SEARCH_TABLE = "history_search";

    /**
     * A read that returns more rows than this starts a trim, and the trim keeps TRIM_TO_ROWS, that
     * is 100, rows with the highest ids.
     */
    private final static int MAX_ROWS = 200;
    private final static int TRIM_TO_ROWS = MAX_ROWS / 2;

    /**
     * Column order in the CREATE statements matters: insertHistory and insertSearch use positional
     * VALUES lists in the order id, url, title, src, ts and id, content, ts.
     */
    private final static String COLUMN_ID = "id";
    private final static String COLUMN_URL = "url";
    private final static String COLUMN_TITLE = "title";
    private final static String COLUMN_SRC = "src";
    private final static String COLUMN_TS = "ts";
    private final static String COLUMN_CONTENT = "content";

    /**
     * Inserting NULL for id lets AUTOINCREMENT assign it; IF NOT EXISTS lets the statement run
     * without error on a file that already has the table.
     */
    private final static String CREATE_MAIN_TABLE_SQL = String.format("CREATE TABLE IF NOT EXISTS '%s' " +
            "(%s integer NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE," +
            "%s text," +
            "%s text," +
            "%s integer," +
            "%s timestamp)",
            HISTORY_MAIN_TABLE,
            COLUMN_ID,
            COLUMN_URL,
            COLUMN_TITLE,
            COLUMN_SRC,
            COLUMN_TS);

    private final static String CREATE_SEARCH_TABLE_SQL = String.format("CREATE TABLE IF NOT EXISTS '%s' " +
                    "(%s integer NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE," +
                    "%s text," +
                    "%s timestamp)",
            HISTORY_SEARCH_TABLE,
            COLUMN_ID,
            COLUMN_CONTENT,
            COLUMN_TS);

    /**
     * Grouping by url gives one row per url; SQLite chooses which row of a group supplies the
     * other columns, and the groups are then ordered by that row's ts.
     */
    private final static String SELECT_GROUPED_BY_URL_SQL = String.format("SELECT * FROM '%s' GROUP BY %s ORDER BY %s DESC LIMIT ?", HISTORY_MAIN_TABLE, COLUMN_URL, COLUMN_TS);
    private final static String SELECT_RECENT_SQL = String.format("SELECT * FROM '%s' ORDER BY %s DESC LIMIT ?", HISTORY_MAIN_TABLE, COLUMN_TS);
    /**
     * The first argument is the src value to match and the second is the row limit; both are bound
     * as strings.
     */
    private final static String SELECT_BY_SRC_SQL = String.format("SELECT * FROM '%s' where %s = ? GROUP BY %s ORDER BY %s DESC LIMIT ?", HISTORY_MAIN_TABLE, COLUMN_SRC, COLUMN_URL, COLUMN_TS);
    /**
     * Both bounds are inclusive. Text comparison works because ts values and the bounds share the
     * fixed-width date-time form, which sorts in time order.
     */
    private final static String SELECT_BETWEEN_DATES_SQL = String.format("SELECT * FROM '%s' WHERE %s >= ? and %s <= ? ORDER BY %s DESC", HISTORY_MAIN_TABLE, COLUMN_TS, COLUMN_TS, COLUMN_TS);
    private final static String SELECT_BEFORE_DATE_SQL = String.format("SELECT * FROM '%s' WHERE %s < ? ORDER BY %s DESC", HISTORY_MAIN_TABLE, COLUMN_TS, COLUMN_TS);
    /**
     * One row per distinct search text, newest first; this table is never trimmed.
     */
    private final static String SEARCH_RECENT_SQL = String.format("SELECT * FROM '%s' GROUP BY %s ORDER BY %s DESC LIMIT ?", HISTORY_SEARCH_TABLE, COLUMN_CONTENT, COLUMN_TS);

    /**
     * getTitleByUrl reads only the first matching row.
     */
    private final static String SELECT_TITLE_BY_URL_SQL = String.format("SELECT %s FROM '%s' WHERE %s = ?", COLUMN_TITLE, HISTORY_MAIN_TABLE, COLUMN_URL);

    // 转义单引号,避免拼接进SQL语句的文本破坏语句
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    // 确保数据不能太多
    private void trimHistory(int queryCount) {

        // 如果本次查询到的数量已经超过最大值
        if (queryCount > MAX_ROWS) {

            // 取基准位置上那一条的id,然后删除数据
            // OFFSET 100 picks the 101st newest row. Every row whose id is at most that id is
            // then deleted. With ids 1..250, id 150 is found and the 100 newest rows remain.
            String offsetSql = String.format("SELECT %s FROM '%s' ORDER BY %s DESC LIMIT 1 OFFSET %d", COLUMN_ID, HISTORY_MAIN_TABLE, COLUMN_ID, TRIM_TO_ROWS);
            // queryCount is the number of rows the caller has just read, so this runs only when
            // that read returned more than MAX_ROWS rows; a read with limit 200 can never trigger
            // it.
            Cursor offsetCursor = database.rawQuery(offsetSql, null);

            // No row at offset 100 means 100 or fewer rows exist, so nothing is deleted.
            if (offsetCursor != null && !offsetCursor.isClosed() && offsetCursor.getCount() > 0) {

                offsetCursor.moveToFirst();

                // 要删除这个id以前的数据,包括自己
                String trimSql = String.format("DELETE FROM '%s' WHERE %s <= %d", HISTORY_MAIN_TABLE, COLUMN_ID, offsetCursor.getInt(offsetCursor.getColumnIndex(COLUMN_ID)));
                // The id is formatted as a number and needs no quoting. Ids are compared instead
                // of ts, so the rows kept are the ones inserted last.
                database.execSQL(trimSql);
            }

            if (offsetCursor != null) {

                // 不管怎样都要关闭Cursor
                FileUtils.closeCursor(offsetCursor);
            }
        }
    }

    // 读取历史记录
    private int readHistoryItems(Cursor cursor, List<HistoryEntry> result) {

        // Exceptions while reading are logged and swallowed; rows added before the failure stay in
        // result, and the cursor is still closed below.
        try {

            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    HistoryEntry item = new HistoryEntry();
                    // Columns are found by name, which works because every query passed in here
                    // selects all columns with SELECT *.
                    item.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                    item.url = cursor.getString(cursor.getColumnIndex(COLUMN_URL));
                    item.title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
                    item.ts = cursor.getString(cursor.getColumnIndex(COLUMN_TS));
                    item.src = cursor.getInt(cursor.getColumnIndex(COLUMN_SRC));

                    result.add(item);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {

            LogUtils.error(e);
        }

        if (cursor != null) {

            // 不管怎样都要关闭Cursor
            FileUtils.closeCursor(cursor);
        }

        // The count includes anything result held before the call; every caller passes a new empty
        // list, so it equals the number of rows read.
        return result.size();
    }

    // 读取搜索历史记录
    private void readSearchItems(Cursor cursor, List<SearchHistoryEntry> result) {

        // Same read, log and close steps as readHistoryItems, applied to the search table's id,
        // content and ts columns.
        try {

            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    SearchHistoryEntry item = new SearchHistoryEntry();
                    item.id    = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                    item.content = cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT));
                    item.ts = cursor.getString(cursor.getColumnIndex(COLUMN_TS));

                    result.add(item);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {

            LogUtils.error(e);
        }

        if (cursor != null) {

            // 不管怎样都要关闭Cursor
            FileUtils.closeCursor(cursor);
        }
    }

    // 构造函数
    private HistoryDatabase() {
    }

    // 单例
    public static HistoryDatabase getInstance() {

        // Once the instance exists, this path returns it without taking the lock.
        if (instance != null) {
            return instance;
        }

        synchronized (HistoryDatabase.class) {

            // 这里必须再次判断是否为null,否则会重新创造对象
            if (instance == null) {
                // The constructor does no setup; the caller must still call init.
                instance = new HistoryDatabase();
            }
        }

        return instance;
    }

    // 添加一条历史记录
    public void insertHistory(String url, String title, int src) {

        // url and title are escaped and quoted into the statement, while src is formatted as a
        // number; SQLite fills ts from its local clock.
        String sql = String.format("INSERT INTO '%s' VALUES(NULL, '%s', '%s', %d,datetime('now','localtime'))", HISTORY_MAIN_TABLE, escapeSql(url), escapeSql(title), src);
        database.execSQL(sql);
    }

    // 搜索记录
    public void insertSearch(String content) {

        // Same pattern as insertHistory: escaped text, id left to AUTOINCREMENT, ts from SQLite's
        // local clock.
        String sql = String.format("INSERT INTO '%s' VALUES(NULL, '%s',datetime('now','localtime'))", HISTORY_SEARCH_TABLE, escapeSql(content));
        database.execSQL(sql);
    }

    // 清空历史记录
    public void clearHistory() {
        // A null where clause deletes every row. AUTOINCREMENT keeps its highest used id, so new
        // ids keep rising after a clear.
        database.delete(HISTORY_MAIN_TABLE, null, null);
    }

    // 删除搜索记录
    public void clearSearchHistory() {
        database.delete(HISTORY_SEARCH_TABLE, null, null);
    }

    // 按日期删除
    public void deleteHistoryByDate(String date) {
        // 删除那一天的数据
        String escapedDate = escapeSql(date);
        // date must be YYYY-MM-DD; the two bounds cover that whole day, with both ends included.
        String sql = String.format("DELETE FROM '%s' WHERE %s >= '%s 00:00:00' and %s <= '%s 23:59:59'", HISTORY_MAIN_TABLE, COLUMN_TS, escapedDate, COLUMN_TS, escapedDate);
        database.execSQL(sql);
    }

    public void deleteHistoryById(int id) {
        // id is formatted as a number, so no quoting is needed.
        String sql = String.format("DELETE FROM '%s' WHERE %s = %d", HISTORY_MAIN_TABLE, COLUMN_ID, id);
        database.execSQL(sql);
    }

    public void deleteHistoryByIds(List<Integer> ids) {
        try {
            // A null list is skipped without opening a transaction.
            if (ids != null) {
                // The deletes run between beginTransaction and endTransaction, and
                // setTransactionSuccessful is reached only when no statement threw; endTransaction
                // runs in finally either way.
                database.beginTransaction();
                try {
                    for (Integer item : ids) {
                        String sql = String.format("DELETE FROM '%s' WHERE %s = %d", HISTORY_MAIN_TABLE, COLUMN_ID, item);
                        database.execSQL(sql);
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        } catch (Exception err) {
            LogUtils.error(err);
        }
    }

    public void deleteHistoryByUrl(String url) {
        // The url is escaped and quoted as text, and every row with that exact url is removed.
        String sql = String.format("DELETE FROM '%s' WHERE %s = '%s'", HISTORY_MAIN_TABLE, COLUMN_URL, escapeSql(url));
        database.execSQL(sql);
    }

    public void deleteHistoryByUrls(List<String> urls) {
        try {
            if (urls != null) {
                database.beginTransaction();
                try {
                    for (String item : urls) {
                        // Each url goes through deleteHistoryByUrl, so the escaping is shared; all
                        // of them run inside the one transaction opened above.
                        deleteHistoryByUrl(item);
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        } catch (Exception err) {
            LogUtils.error(err);
        }
    }

    public void deleteSrcHistory() {
        // Removes rows whose src is 1, the same value queryHistoryBySrc reads.
        database.delete(HISTORY_MAIN_TABLE, COLUMN_SRC+"=1", null);
    }

    // 关闭数据库
    public void close() {
        // Later calls still go through this same wrapper; only init builds a new one.
        database.close();
    }

    // 不要在主线程中执行以下函数
    public String getTitleByUrl(String url) {

        // Starts as url, so when no row matches the url itself is returned.
        String title = url;

        // url is a bound argument here, so it is not escaped.
        Cursor cursor = database.rawQuery(SELECT_TITLE_BY_URL_SQL, new String[] {url});

        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {

            cursor.moveToFirst();
            title = cursor.getString(0);

        }

        if (cursor != null) {

            // 不管怎样都要关闭Cursor
            FileUtils.closeCursor(cursor);
        }

        return title;
    }

    // 额外初始化函数
    public void init(Context ctx) {
        // Keeps the application context, which outlives any single activity. database stays null
        // until this line has run.
        context = ctx.getApplicationContext();
        dbHelper = new HistoryDbHelper(context);
        database = new DatabaseWrapper(dbHelper);
    }

    // =====================================

    // 查询来源为1的历史记录
    public List<HistoryEntry> queryHistoryBySrc(int limit) {

        List<HistoryEntry> result = new ArrayList<>();

        // src is fixed to 1, and limit caps the number of distinct urls returned.
        Cursor cursor = database.rawQuery(SELECT_BY_SRC_SQL, new String[] { String.valueOf(1), String.valueOf(limit) });
        readHistoryItems(cursor, result);

        return result;
    }

    // 读取最近的历史记录
    public List<HistoryEntry> queryRecentHistory(int limit, boolean isGroupByUrl) {
        List<HistoryEntry> result = new ArrayList<>();
        Cursor cursor = null;
        if (isGroupByUrl) {
            cursor = database.rawQuery(SELECT_GROUPED_BY_URL_SQL, new String[] { String.valueOf(limit) });
        } else {
            cursor = database.rawQuery(SELECT_RECENT_SQL, new String[] { String.valueOf(limit) });
        }
        // This is the only read that trims. Rows are read first and trimmed after, so the returned
        // list still holds the pre-trim rows: an ungrouped read with limit 300 over 250 rows
        // returns all 250, yet only 100 stay stored.
        trimHistory(readHistoryItems(cursor, result));

        return result;
    }

    // 查询小于这个日期的历史
    public List<HistoryEntry> queryHistoryBefore(String date) {
        List<HistoryEntry> result = new ArrayList<>();

        // Strictly before midnight at the start of date, which must be "YYYY-MM-DD".
        Cursor cursor = database.rawQuery(SELECT_BEFORE_DATE_SQL, new String[] {String.format("%s 00:00:00", date)});
        readHistoryItems(cursor, result);

        return result;
    }

    // 查询指定日期的历史
    public List<HistoryEntry> queryHistoryByDate(String date) {
        List<HistoryEntry> result = new ArrayList<>();

        // The whole of date is covered, from 00:00:00 to 23:59:59, with both ends included.
        Cursor cursor = database.rawQuery(SELECT_BETWEEN_DATES_SQL, new String[] {
                String.format("%s 00:00:00", date),
                String.format("%s 23:59:59", date) });

        readHistoryItems(cursor, result);

        return result;
    }

    public List<SearchHistoryEntry> querySearchHistory(int limit) {

        List<SearchHistoryEntry> result = new ArrayList<>();
        // Repeated searches with the same text come back as a single entry.
        Cursor cursor = database.rawQuery(SEARCH_RECENT_SQL, new String[] {String.valueOf(limit)});
        readSearchItems(cursor, result);

        return result;
    }

    public void updateTitle(String url, String title) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_TITLE, title);//以键值对的形式添加记录，键为列名，值为内容
        // Changes the title of every row stored for url; if the url has no rows, nothing is
        // changed or added.
        database.update(HISTORY_MAIN_TABLE, cv, "url=?", new String[]{url});
    }

    // =====================================

    // 数据库创建类
    private static class HistoryDbHelper extends SQLiteOpenHelper {

        public HistoryDbHelper(Context context) {
            // Name and version are fixed; onCreate runs when the file is first opened and has no
            // tables yet.
            super(context, DB_NAME, null, DB_VERSION);
        }

        // oldVersion - The old database version.
        private void dropAllTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtils.debug(TAG, "[onCreate] --> sql:" + CREATE_MAIN_TABLE_SQL);
            // Both tables are created in the same call, so a new file gets both together.
            db.execSQL(CREATE_MAIN_TABLE_SQL);
            db.execSQL(CREATE_SEARCH_TABLE_SQL);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropAllTables(db, oldVersion, newVersion);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
