/*
 * Keeps download tasks in one SQLite table, created the first time the database opens, and reads
 * and writes it either directly on the calling thread or by posting the work to DownloadThreads
 * queue 1. getInstance returns the one shared object, and init must run before any query because
 * db() relies on the helper that init builds. The posted methods wrap the direct ones (updateNow,
 * queryAllSync) and report by callback. queryAllSync converts each stored internal status into a
 * public status and reason through StatusMapper.
 */
package com.syderex.browser.download_refactor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.syderex.browser.download_refactor.DownloadConstants;
import com.syderex.browser.download_refactor.DownloadInfo;
import com.syderex.browser.download_refactor.DownloadItemInfo;
import com.syderex.browser.download_refactor.StatusMapper;
import com.syderex.browser.download_refactor.util.DownloadThreads;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * The download tasks table (downloads.db). The asynchronous calls run on the database thread
 * (DownloadThreads handler 1) and call back there, or on the handler given.
 */
public class DownloadDatabase {
    private static final String TABLE = DownloadConstants.DOWNLOADS_TABLE;
    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static DownloadDatabase instance;
    /**
     * Null until init runs; every database call goes through it.
     */
    private SQLiteOpenHelper helper;

    public interface InsertCallback {
        void onInserted(long downloadId);
    }

    public interface UpdateCallback {
        void onUpdated(boolean found, long downloadId);
    }

    public interface StatusCallback {
        void onStatusUpdated(boolean found, long downloadId, int status);
    }

    public interface QueryCallback {
        void onResult(ArrayList<DownloadItemInfo> downloadItemInfos);
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized DownloadDatabase getInstance() {
        if (instance == null) {
            instance = new DownloadDatabase();
        }
        return instance;
    }

    /**
     * Later calls return early once a helper exists, and the helper keeps the application context
     * rather than the caller's context.
     */
    public synchronized void init(Context context) {
        if (helper != null) {
            return;
        }
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // numfailed, viruscheck and continuing start at 0 when an insert leaves them out;
                // AUTOINCREMENT means SQLite does not hand out the id of a deleted row again.
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, "
                        + DownloadConstants.DOWNLOAD_FILE_COLUMN + " TEXT, mimetype TEXT, show_type INTEGER, "
                        + "control INTEGER, status INTEGER, current_bytes INTEGER, total_bytes INTEGER, "
                        + "numfailed INTEGER DEFAULT 0, viruscheck INTEGER DEFAULT 0, "
                        + DownloadConstants.ETAG_COLUMN + " TEXT, continuing INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Opens, and on first use creates, the database; before init the helper is null and this
     * throws a NullPointerException.
     */
    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    /**
     * Every asynchronous method in this class reaches the database thread through here.
     */
    public void execute(Runnable runnable) {
        DownloadThreads.post(1, runnable);
    }

    /**
     * Only closes when init has run; a later db() call opens the database again.
     */
    public synchronized void close() {
        if (helper != null) {
            helper.close();
        }
    }

    public void insert(final ContentValues values, final InsertCallback callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                // The callback runs on the database thread itself; SQLiteDatabase.insert returns
                // -1 on failure, which the next check filters out, so the caller then gets no
                // callback at all.
                long id = db().insert(TABLE, null, values);
                if (id >= 0) {
                    callback.onInserted(id);
                }
            }
        });
    }

    private Cursor query(String where, String[] args) {
        // A null column list selects every column, and rows come back sorted by id, oldest first.
        return db().query(TABLE, null, where, args, null, null, "id");
    }

    /**
     * Runs on the caller's thread; when no row has this id the cursor is empty and info keeps
     * whatever values it already held.
     */
    public void loadInfo(long id, DownloadInfo info) {
        try (Cursor c = query("id=?", new String[]{String.valueOf(id)})) {
            if (c.moveToFirst()) {
                info.url = c.getString(c.getColumnIndexOrThrow("uri"));
                info.filePath = c.getString(c.getColumnIndexOrThrow(DownloadConstants.DOWNLOAD_FILE_COLUMN));
                info.mimeType = c.getString(c.getColumnIndexOrThrow("mimetype"));
                info.status = c.getInt(c.getColumnIndexOrThrow("status"));
                info.control = c.getInt(c.getColumnIndexOrThrow("control"));
                info.currentBytes = c.getLong(c.getColumnIndexOrThrow("current_bytes"));
                info.totalBytes = c.getLong(c.getColumnIndexOrThrow("total_bytes"));
                info.numFailed = c.getInt(c.getColumnIndexOrThrow("numfailed"));
                info.virusStatus = c.getInt(c.getColumnIndexOrThrow("viruscheck"));
                info.etag = c.getString(c.getColumnIndexOrThrow(DownloadConstants.ETAG_COLUMN));
                info.continuing = c.getInt(c.getColumnIndexOrThrow("continuing"));
            }
        }
    }

    /**
     * The callback may be null, as setStatus passes; otherwise it runs on the database thread.
     */
    public void update(final long id, final ContentValues values, final UpdateCallback callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                boolean found = updateNow(id, values);
                if (callback != null) {
                    callback.onUpdated(found, id);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread and returns true when at least one row matched the id.
     */
    public boolean updateNow(long id, ContentValues values) {
        return db().update(TABLE, values, "id=?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Both callback and handler must be non-null; the write happens on the database thread and the
     * result is posted to the handler's thread, with found false when no row has this id.
     */
    public void updateStatus(final long id, final int status, final StatusCallback callback, final Handler handler) {
        execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("status", status);
                final boolean found = updateNow(id, values);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStatusUpdated(found, id, status);
                    }
                });
            }
        });
    }

    /**
     * Sends the change without any callback, so the caller never learns whether a row matched.
     */
    public void setStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        update(id, values, null);
    }

    /** Cuts the task's file back to the bytes its row counts (0 after a reset). */
    public void refresh(long id) {
        // The DownloadInfo only serves as a holder for loadInfo to fill.
        DownloadInfo info = new DownloadInfo(null, null, null, null, null, null);
        loadInfo(id, info);
        if (info.filePath == null) {
            return;
        }
        // Mode "rw" creates the file if it is missing; if the file cannot be opened or resized,
        // the exception is swallowed and the file stays as it was.
        try (RandomAccessFile file = new RandomAccessFile(info.filePath, "rw")) {
            // For example, a row counting 1024 bytes cuts a 4096-byte file to 1024, and a negative
            // count becomes 0, since setLength rejects negative lengths.
            file.setLength(Math.max(info.currentBytes, 0));
        } catch (IOException ignored) {
        }
    }

    public void delete(long id) {
        // Runs on the caller's thread and affects no row when the id is unknown.
        db().delete(TABLE, "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Runs on the caller's thread; an empty table gives an empty list, never null.
     */
    public ArrayList<DownloadItemInfo> queryAllSync() {
        ArrayList<DownloadItemInfo> list = new ArrayList<>();
        try (Cursor c = query(null, null)) {
            while (c.moveToNext()) {
                DownloadItemInfo item = new DownloadItemInfo();
                int status = c.getInt(c.getColumnIndexOrThrow("status"));
                item.mId = c.getLong(c.getColumnIndexOrThrow("id"));
                item.mUrl = c.getString(c.getColumnIndexOrThrow("uri"));
                item.mFilePath = c.getString(c.getColumnIndexOrThrow(DownloadConstants.DOWNLOAD_FILE_COLUMN));
                item.mStatus = StatusMapper.toPublicStatus(status);
                item.mReason = StatusMapper.toReason(status);
                item.mVirusStatus = c.getInt(c.getColumnIndexOrThrow("viruscheck"));
                item.mContinuingState = c.getInt(c.getColumnIndexOrThrow("continuing"));
                item.mCurrentBytes = c.getLong(c.getColumnIndexOrThrow("current_bytes"));
                item.mTotalBytes = c.getLong(c.getColumnIndexOrThrow("total_bytes"));
                list.add(item);
            }
        }
        return list;
    }

    public void queryAll(final QueryCallback callback) {
        execute(new Runnable() {
            @Override
            public void run() {
                // The callback receives the list on the database thread.
                callback.onResult(queryAllSync());
            }
        });
    }

    public void queryAllOnHandler(final QueryCallback callback, final Handler handler) {
        execute(new Runnable() {
            @Override
            public void run() {
                // The list is built on the database thread and only the callback moves to the
                // handler's thread.
                final ArrayList<DownloadItemInfo> list = queryAllSync();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(list);
                    }
                });
            }
        });
    }
}
