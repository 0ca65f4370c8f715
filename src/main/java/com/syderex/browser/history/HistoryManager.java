/*
 * Gives the app access to browsing and search history by forwarding calls to the shared
 * HistoryDatabase, mostly inside tasks handed to ThreadManager.post, so the SQL runs in the posted
 * task rather than in the caller. After a write, the task calls refresh on each registered
 * RefreshListener. After a deletion, and during init, syncToNative also rebuilds the native copy
 * by reading up to MAX_ITEMS rows and passing them to NativeManager as a JSON array. init must run
 * first because it opens the database, and most tasks check database for null before touching it.
 * Query results come back through the supplied callback on whichever thread runs the posted task.
 */
package com.syderex.browser.history;

import android.content.Context;

import com.syderex.browser.callback.QueryResultListener;
import com.syderex.browser.homepage.customlogo.HomepageItem;
import com.syderex.browser.jni.NativeManager;
import com.syderex.browser.manager.ConfigManager;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.utils.FileUtils;
import com.syderex.browser.utils.LogUtils;

import app.search.history.data.SearchHistoryEntry;
import app.search.history.data.SearchQueryCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryManager {
    private static final String TAG = "HistoryManager";
    /**
     * Null until init runs; methods that check it for null do nothing before then.
     */
    private HistoryDatabase database;// 数据库操作
    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile HistoryManager instance = null;
    /**
     * Read and changed only inside tasks posted to ThreadManager, never directly on the caller's
     * thread.
     */
    private List<RefreshListener> refreshListeners = new ArrayList<>();

    /**
     * Row count requested by syncToNative. It equals the database's trim threshold of 200, and a
     * trim needs more than 200 rows, so the sync read never trims.
     */
    private final static int MAX_ITEMS = 200;         // 最大条目数
    /**
     * JSON keys used by syncToNative; they match the database column names.
     */
    private final static String COLUMN_ID = "id";
    private final static String COLUMN_URL = "url";
    private final static String COLUMN_TITLE = "title";
    private final static String COLUMN_SRC = "src";
    private final static String COLUMN_TS = "ts";

    private HistoryManager() {
    }

    public static HistoryManager getInstance() {

        if (instance == null) {
            synchronized (HistoryManager.class) {
                // The second check stops two threads that both passed the first check from
                // creating two instances.
                if (instance == null) {
                    instance = new HistoryManager();
                }
            }
        }

        return instance;
    }

    private void syncToNative() {
        // The read is ungrouped, so every visit row is sent rather than one per url. The query is
        // queued as a further task and is not run inline.
        queryHistoryAsync(MAX_ITEMS, new QueryResultListener() {
            @Override
            public void notifyQueryResult(List<HistoryEntry> result) {
                JSONArray jsonArray = new JSONArray();

                if (result != null) {
                    for (HistoryEntry item : result) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // ts is the local-time text SQLite wrote; parsing it with the default
                            // time zone turns it back into epoch milliseconds, and a failed parse
                            // sends 0.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            long timestamp = 0;
                            try {
                                timestamp = sdf.parse(item.ts).getTime();
                            } catch (ParseException e) {
                                LogUtils.error(e);
                            }
                            jsonObject.put(COLUMN_ID, item.id);
                            jsonObject.put(COLUMN_URL, item.url);
                            jsonObject.put(COLUMN_TITLE, item.title);
                            jsonObject.put(COLUMN_SRC, item.src);
                            jsonObject.put(COLUMN_TS, timestamp);

                            jsonArray.put(jsonObject);
                        } catch (JSONException e) {
                            LogUtils.error(e);
                        }
                    }

                    // Sent whenever a result list arrives, so an empty history still replaces the
                    // native data with an empty array.
                    NativeManager.initNativeQueryData(NativeManager.MODE_1, jsonArray.toString());
                }
            }
        }, false);
    }

    private void notifyListeners() {
        // Called only from inside posted tasks, on the same path as addListener and
        // removeListener.
        for (RefreshListener listener : refreshListeners) {
            listener.refresh();
        }
    }

    public void addListener(RefreshListener listener) {
        // Registration is queued, so a listener added now is not in the list until this task runs.
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                refreshListeners.add(listener);
            }
        });
    }

    public void removeListener(RefreshListener listener) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                refreshListeners.remove(listener);
            }
        });
    }

    public void addHistoryAndSync(final String url, final String title, final int src) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {

                LogUtils.debug(TAG, "addHistory");

                // Only the titles of rows already stored for url change here; no row is inserted
                // and privacy mode is not checked, unlike addHistory.
                if (database != null) {
                    database.updateTitle(url, title);
                    notifyListeners();
                    // The item goes straight to the native side with the current time in
                    // milliseconds, after title and url pass through FileUtils helpers, instead of
                    // through syncToNative.
                    NativeManager.addItem(NativeManager.MODE_1, FileUtils.prepareTitle(title), FileUtils.prepareUrl(url), src, System.currentTimeMillis());
                }
            }
        });
    }

    public void addHistory(final String url, final String title, final int src) {

        // Checked on the caller's thread: in privacy mode nothing is queued, stored or announced
        // to listeners.
        if (ConfigManager.getInstance().isPrivacyMode()) {
            return;
        }

        ThreadManager.post(new Runnable() {
            @Override
            public void run() {

                LogUtils.debug(TAG, "addHistory");
                // Each call inserts a new row, so repeat visits add rows; the native copy is not
                // rebuilt after an insert.
                database.insertHistory(url, title, src);
                notifyListeners();
            }
        });
    }

    public void addSearchHistory(final String content) {

        // Same privacy-mode check as addHistory.
        if (ConfigManager.getInstance().isPrivacyMode()) {
            return;
        }

        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "addSearchHistory");

                if (database != null) {
                    database.insertSearch(content);
                    notifyListeners();
                }

            }
        });
    }

    // 删除所有历史记录
    public void clearHistory() {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "deleteAllHistory");

                if (database != null){
                    database.clearHistory();
                    notifyListeners();
                    // Each deletion task ends with syncToNative, so the native copy is rebuilt
                    // from the rows that remain.
                    syncToNative();
                }
            }
        });
    }

    public void clearSearchHistory() {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "deleteAllSearchHistory");
                if (database != null) {
                    database.clearSearchHistory();
                    // The native copy holds only the main table, so clearing search history is
                    // followed by no sync.
                    notifyListeners();
                }
            }
        });
    }

    public void deleteSrcHistory() {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "deleteAllHistory");

                if (database != null){
                    // Removes only rows with src 1, the rows queryAddressVisitedHistoryAsync
                    // reads.
                    database.deleteSrcHistory();
                    notifyListeners();
                    syncToNative();
                }
            }
        });
    }

    public void deleteHistoryByDate(final String date) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "deleteHistoryByDate");
                // date is passed on unchanged and must be YYYY-MM-DD, as HistoryDatabase builds
                // the day's bounds from it.
                database.deleteHistoryByDate(date);
                notifyListeners();
                syncToNative();
            }
        });
    }

    public void deleteHistoryById(final int id) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "deleteHistoryById");

                if (database != null) {
                    database.deleteHistoryById(id);
                    notifyListeners();
                    syncToNative();
                }
            }
        });
    }

    public void deleteHistoryByIds(final List<Integer> ids) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "deleteHistoryByIdList");

                if (database != null) {
                    // The deletes share one transaction inside HistoryDatabase; a failure there is
                    // logged, and listeners are still notified and the sync still runs.
                    database.deleteHistoryByIds(ids);
                    notifyListeners();
                    syncToNative();
                }
            }
        });
    }

    public void deleteHistoryByUrls(final List<String> urls) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "deleteHistoryByUrlList");

                if (database != null) {
                    database.deleteHistoryByUrls(urls);
                    notifyListeners();
                    syncToNative();
                }
            }
        });
    }

    // 关闭数据库
    public void close() {
        // Does nothing before init.
        if (database != null) {
            database.close();
        }
    }

    // 不要在主线程中执行以下函数
    public String getTitleByUrl(String url) {

        if (database != null) {
            return database.getTitleByUrl(url);
        }

        // Before init the url itself is returned, which matches what HistoryDatabase returns when
        // no row holds a title.
        return url;
    }

    // 初始化函数
    public void init(Context ctx) {
        database = HistoryDatabase.getInstance();
        database.init(ctx);

        LogUtils.debug(TAG, "init");

        // Fills the native copy with the stored history as soon as the database is ready.
        syncToNative();
    }

    public void queryAddressVisitedHistoryAsync(final int limit, final QueryResultListener queryResultListener) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "queryAddressVisitedHistoryAsync");
                List<HistoryEntry> result = null;
                if (database != null) {
                    // Returns src 1 rows, one per url, newest first; while database is null the
                    // callback is never called.
                    result = database.queryHistoryBySrc(limit);
                    if (queryResultListener != null) {
                        queryResultListener.notifyQueryResult(result);
                    }
                }
            }
        });
    }

    public void queryHistoryAsync(final int limit, final QueryResultListener queryResultListener) {
        // This two-argument form groups by url, so each url appears once.
        queryHistoryAsync(limit, queryResultListener, true);
    }

    // 读取所有历史记录项
    // 加载时异步
    public void queryHistoryAsync(final int limit, final QueryResultListener queryResultListener, final boolean isGroupByUrl) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "queryHistoryAsync");
                List<HistoryEntry> result = null;
                if (database != null) {
                    // This may trim the table, but only when limit is above 200 and more than 200
                    // rows come back.
                    result = database.queryRecentHistory(limit, isGroupByUrl);
                    if (queryResultListener != null) {
                        queryResultListener.notifyQueryResult(result);
                    }
                }
            }
        });
    }

    // 读取一个时间以前所有的历史记录项
    // 加载时异步
    public void queryHistoryBeforeDateAsync(final String date, final QueryResultListener queryResultListener) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "queryHistoryBeforeDateAsync");
                List<HistoryEntry> result = null;
                if (database != null) {
                    // date is YYYY-MM-DD, and only rows strictly before its midnight are returned.
                    result = database.queryHistoryBefore(date);
                    if (queryResultListener != null) {
                        queryResultListener.notifyQueryResult(result);
                    }
                }
            }
        });
    }

    // 读取一个时间段的历史记录项
    // 加载时异步
    public void queryHistoryByDateAsync(final String date, final QueryResultListener queryResultListener) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "queryHistoryByDateAsync");
                List<HistoryEntry> result = null;
                if (database != null) {
                    result = database.queryHistoryByDate(date);
                    if (queryResultListener != null){
                        queryResultListener.notifyQueryResult(result);
                    }
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, unlike the Async methods, and blocks until the query finishes;
     * it may also trim the table under the same conditions as queryHistoryAsync.
     */
    public List<HomepageItem> getHistoryItems(int limit, boolean isGroupByUrl) {
        List<HomepageItem> homepageItems = new ArrayList<>();
        if (database != null) {
            List<HistoryEntry> historyItems = database.queryRecentHistory(limit, isGroupByUrl);
            for (int i = 0; i < historyItems.size(); i++) {
                HomepageItem item = new HomepageItem();
                HistoryEntry historyItem = historyItems.get(i);
                item.url = historyItem.url;
                item.title = historyItem.title;
                item.displayUrl = item.url;
                // Fixed placeholder values: history rows carry no homepage id or time, and
                // isHistory marks where the item came from.
                item.id = -1L;
                item.time = 0L;
                item.isHistory = true;
                homepageItems.add(item);
            }
        }
        return homepageItems;
    }

    // 读取搜索记录
    public void querySearchHistory(final int limit, final SearchQueryCallback queryResultListener) {
        ThreadManager.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.debug(TAG, "querySearchHistoryAsync");
                // Exceptions from the query or from the callback are logged here instead of
                // propagating out of the posted task.
                try {
                    if (database != null) {
                        List<SearchHistoryEntry> result = database.querySearchHistory(limit);
                        if (queryResultListener != null) {
                            queryResultListener.notifyQueryResult(result);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.error(e);
                }
            }
        });
    }
}
