/*
 * Drives downloads on the worker thread of DownloadThreads handler 3. The public methods only post
 * work to that handler and, where they return a value, return true at once. Results arrive later
 * as callbacks: the engine is the listener of every DownloadInfo it builds and forwards each event
 * to the listener given to init. A new task is inserted into DownloadDatabase and then started
 * through startDownload, which loads the row, writes status 189, starts the task on
 * DownloadThreadPool and caches it in downloads. Pause, restart and delete look tasks up in that
 * map first.
 */
package com.syderex.browser.download_refactor;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.syderex.browser.download_refactor.DownloadListeners.DownloadControlListener;
import com.syderex.browser.download_refactor.DownloadListeners.DownloadEventListener;
import com.syderex.browser.download_refactor.DownloadListeners.DownloadRemoveListener;
import com.syderex.browser.download_refactor.DownloadListeners.DownloadStatusListener;
import com.syderex.browser.download_refactor.db.DownloadDatabase;
import com.syderex.browser.download_refactor.util.DownloadThreads;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Coordinates downloads: keeps the in-memory task map, persists state through DownloadDatabase,
 * and forwards every event to the single listener set in init. Changes to the map are posted
 * through postToWorker.
 */
public class DownloadEngine implements DownloadEventListener
        , DownloadControlListener
        , DownloadRemoveListener
        , DownloadStatusListener {
    /**
     * Null until init. It is passed to DownloadStore, DownloadHistoryStore and every DownloadInfo
     * the engine creates.
     */
    private Context context;
    /**
     * Package-visible shared singleton from DownloadDatabase.getInstance. It is null before init,
     * which getTasks and reloadTasksFromDb check for.
     */
    DownloadDatabase downloadDb;
    /**
     * store and historyStore are created in init and passed to every DownloadInfo built here.
     */
    private DownloadStore store;
    private DownloadHistoryStore historyStore;

    /**
     * Set once in init and read only by restartFailedItems, through isAutoRestart.
     */
    private boolean autoRestart;
    /**
     * Every forwarding method calls it without a null check, so init must run before any event
     * arrives.
     */
    private DownloadEventListener listener;
    /**
     * Keyed by task id. Holds only tasks started or stopped in this process. startDownload adds
     * entries and RemoveCallback removes them after a batch delete.
     */
    Map<Long, DownloadInfo> downloads = new HashMap<>();

    /**
     * Reuses the DownloadInfo already in the map for this id instead of building a second one. The
     * start itself goes through downloadDb.execute.
     */
    private void prepareTask(final long taskId) {
        assertWorkerLooper();
        final DownloadInfo info;
        // An existing entry is reused, so a paused task restarts with the same object. Otherwise a
        // fresh DownloadInfo is built with only its id set, and startDownload loads the rest from
        // the row.
        if (downloads.containsKey(taskId)) {
            info = downloads.get(taskId);
        } else {
            info = new DownloadInfo(context, store, historyStore, this, this, this);
            info.id = taskId;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                startDownload(taskId, info, false);
            }
        };
        // The start runs on downloadDb's executor, not inline on the worker.
        downloadDb.execute(runnable);
    }

    @SuppressLint("DefaultLocale")
    private void checkApkName(DownloadInfo downloadInfo) {
        String filename = downloadInfo.filePath;
        if (filename == null || filename.isEmpty()) {
            return;
        }
        String nameLower = filename.toLowerCase();
        nameLower.endsWith(".apk");
    }

    /**
     * An id of -1 skips the row load and reset. With notify set, onFinished then reports inDb as
     * false.
     */
    private void startDownload(final long taskId, final DownloadInfo info, final boolean notify) {
        // Entered from prepareTask through downloadDb.execute and from startTask in the insert
        // callback. Either way, the actual start is handed back to the worker.
        assertMainLooper();
        if (taskId != -1) {
            // Fills info from the stored row, including the filePath used on the next line.
            downloadDb.loadInfo(taskId, info);
            // Creates an empty file at the stored path if none exists. A failure is only printed
            // and the start goes on.
            createFileIfAbsent(info.filePath);
            ContentValues values = new ContentValues();
            values.put("control", 0);
            values.put("status", 189);
            // updateNow writes status 189 and control 0 straight away, so the row shows them
            // before the task starts.
            downloadDb.updateNow(taskId, values);
            // Keep the in-memory copy equal to the values just written to the row.
            info.status = 189;
            info.control = 0;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                assertWorkerLooper();
                info.start(DownloadThreadPool.getInstance());
                // The task enters the map only after start() has been called on the shared pool.
                downloads.put(taskId, info);
                // notify is true only for newly inserted tasks (startTask). Restarts through
                // prepareTask report nothing here.
                if (notify) onFinished(taskId != -1, taskId, info.toItemInfo());
            }
        };
        // The start and the map insert run on the worker, the same thread that every other map
        // read and write asserts.
        postToWorker(runnable);
    }

    /**
     * When autoRestart is on, items with status 1 or 2, or status 4 with reason 12 or 13, are
     * restarted. listener.onStart fires once before the first restart, and never if nothing
     * qualifies. Every other item with status 1, 2 or 4 is rewritten to 194.
     */
    private void restartFailedItems(ArrayList<DownloadItemInfo> downloadItemInfos) {
        boolean reset = false;
        ensureCallbackThread();
        for (DownloadItemInfo itemInfo : downloadItemInfos) {
            // Restart candidates are running or pending items, and paused items whose reason is
            // waiting for network or queued for Wi-Fi.
            if (itemInfo.mStatus == DownloadManager.STATUS_RUNNING || itemInfo.mStatus == DownloadManager.STATUS_PENDING
                    || (itemInfo.mStatus == DownloadManager.STATUS_PAUSED
                    && (itemInfo.mReason == StatusMapper.REASON_WAITING_FOR_NETWORK || itemInfo.mReason == StatusMapper.REASON_QUEUED_FOR_WIFI))) {
                if (isAutoRestart()) {
                    // reset makes onStart fire once per call, however many items restart.
                    if (!reset) {
                        onStart();
                        reset = true;
                    }
                    // restartTask only posts. The actual start runs later on the worker.
                    getSelf().restartTask(itemInfo.mId);
                    // continue skips the status rewrite below, so a restarted item keeps its
                    // stored status until startDownload writes 189.
                    continue;
                }
            }
            // Reached by every item when autoRestart is off, and by paused items with other
            // reasons when it is on. Successful and failed items are never rewritten.
            if (itemInfo.mStatus == DownloadManager.STATUS_PENDING || itemInfo.mStatus == DownloadManager.STATUS_RUNNING || itemInfo.mStatus == DownloadManager.STATUS_PAUSED) {
                // With autoRestart off, a running item, for example, is stored as 194 and is not
                // restarted.
                downloadDb.setStatus(itemInfo.mId, 194);
            }
        }
    }

    /**
     * Only status 4 items with reason 12 or 13 qualify. A null list restarts all of them, an empty
     * list restarts none, otherwise only items whose mUrl is listed.
     */
    private void restartMatchingItems(ArrayList<DownloadItemInfo> items, List<String> urls) {
        ensureCallbackThread();
        for (DownloadItemInfo itemInfo : items) {
            if (itemInfo.mStatus == DownloadManager.STATUS_PAUSED && (itemInfo.mReason == StatusMapper.REASON_WAITING_FOR_NETWORK || itemInfo.mReason == StatusMapper.REASON_QUEUED_FOR_WIFI)) {
                // Both branches restart the same way. Listing a URL twice has no extra effect,
                // because contains only answers yes or no.
                if (urls != null && urls.contains(itemInfo.mUrl)) {
                    getSelf().restartTask(itemInfo.mId);
                } else if (urls == null) {
                    getSelf().restartTask(itemInfo.mId);
                }
            }
        }
    }

    private void createFileIfAbsent(String fileName) {
        if (fileName != null && !fileName.isEmpty()) {
            File file = new File(fileName);
            if (!file.exists()) {
                try {
                    // createNewFile does not create missing parent folders, so a path inside a
                    // missing folder ends in the printed IOException.
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Null or empty names and missing files are ignored. The delete result is not checked.
     */
    final void deleteFile(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            File file = new File(fileName);
            if (file.exists()) {
                file.delete();
            }
        }

    }

    private Handler getHandler() {
        return DownloadThreads.getHandler(3);
    }

    final void assertMainLooper() {
        // Compares the id of handler 1's looper thread with the current thread's id and passes the
        // result to ensureThread; assertWorkerLooper does the same for handler 3.
        boolean isMainLooper = DownloadThreads.getHandler(1).getLooper().getThread().getId()==Thread.currentThread().getId();
        ensureThread(isMainLooper);
    }

    final void assertWorkerLooper() {
        boolean isWorkerLooper = DownloadThreads.getHandler(3).getLooper().getThread().getId()==Thread.currentThread().getId();
        ensureThread(isWorkerLooper);
    }

    private void ensureThread(boolean allow) {
    }

    private void ensureCallbackThread() {
    }

    /**
     * Returns this engine; the restart rules call restartTask through it.
     */
    final DownloadEngine getSelf() {
        return DownloadEngine.this;
    }

    private void startTaskFromInfo(final DownloadRequest taskInfo) {
        assertWorkerLooper();
        String url = taskInfo.getUrl();
        DownloadDatabase.InsertCallback handler = new DownloadDatabase.InsertCallback() {
            @Override
            public void onInserted(long downloadId) {
                assertMainLooper();
                startTask(downloadId);
            }
        };
        // The insert is asynchronous. onInserted receives the new row id, and startTask builds the
        // task and starts it; startDownload then reports onFinished, with inDb true unless the id
        // is -1.
        downloadDb.insert(taskInfo.toContentValues(), handler);
    }

    /**
     * Always a fresh DownloadInfo. This is reached only from the insert callback, with an id that
     * insert just returned.
     */
    private void startTask(long taskId) {
        assertMainLooper();
        DownloadInfo info = new DownloadInfo(context, store, historyStore, this, this, this);
        info.id = taskId;
        startDownload(taskId, info, true);
    }

    /**
     * Removes the given tasks. Known entries are stopped first. Unknown ids get an info holding
     * only the id, so the batch can load their paths from the database. infos keeps the order of
     * ids.
     */
    private void deleteTasksOnThread(long[] ids, boolean removeFiles) {
        assertWorkerLooper();
        ArrayList<DownloadInfo> infos = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            final DownloadInfo info;
            if (downloads.containsKey(ids[i])) {
                info = downloads.get(ids[i]);
                // Stopped here, before BatchRemoveTask deletes the row and files.
                info.stop();
            } else {
                info = new DownloadInfo(context, store, historyStore, this, this, this);
                info.id = ids[i];
            }
            infos.add(info);
        }
        // BatchRemoveTask receives the engine, the infos, the flag and the original ids, and runs
        // on the database executor after every cached task has been stopped.
        downloadDb.execute(new BatchRemoveTask(this,infos,removeFiles,ids));
    }

    /**
     * Ids not in the map are ignored. The stored final path goes to
     * DownloadUtil.handleDownloadedFile.
     */
    private void removeTaskFile(final long taskId) {
        assertWorkerLooper();
        DownloadInfo info = downloads.get(taskId);
        // Runs on every success because isDeleteEnabled is true. Tasks from an earlier process
        // that were never restarted are not in the map and skip this step.
        if (info != null) {
            checkApkName(info);
            DownloadUtil.handleDownloadedFile(info.filePath);
        }
    }

    private boolean isAutoRestart() {
        return autoRestart;
    }

    /**
     * Returns quietly before init and swallows any exception. Results arrive on the worker
     * handler.
     */
    private void reloadTasksFromDb() {
        assertWorkerLooper();
        try {
            if (downloadDb == null) {
                return;
            }
            // Unlike initTasks, no restart rules run here; the list goes straight to onListLoaded.
            downloadDb.queryAllOnHandler(new DownloadDatabase.QueryCallback() {
                @Override
                public void onResult(ArrayList<DownloadItemInfo> downloadItemInfos) {
                    assertWorkerLooper();
                    onListLoaded(downloadItemInfos);
                }
            }, getHandler());
        } catch (Exception e) {

        }
    }

    /**
     * The entry stays in the map, so a later restart reuses the same object.
     */
    private void pauseTaskOnThread(long taskId) {
        assertWorkerLooper();
        DownloadInfo info = downloads.get(taskId);
        // Ids not in the map, such as tasks from an earlier process that were never restarted, are
        // ignored.
        if (info != null) {
            info.stop();
        }
    }

    /**
     * Always true, so every successful download goes through removeTaskFile.
     */
    private boolean isDeleteEnabled() {
        return true;
    }

    /**
     * The listener gets the list before the restart rules run on it. The runnable runs in place
     * and is not posted.
     */
    private void initTasks() {
        assertWorkerLooper();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                downloadDb.queryAll(new DownloadDatabase.QueryCallback() {
                    @Override
                    public void onResult(ArrayList<DownloadItemInfo> downloadItemInfos) {
                        // Called with each fresh list after init, so auto-restart runs once per
                        // init call.
                        onListLoaded(downloadItemInfos);
                        restartFailedItems(downloadItemInfos);
                    }
                });
            }
        };
        runnable.run();
    }

    /**
     * Resets the row: current_bytes 0, total_bytes -1, numfailed 0, control 0, status 189. The
     * callback ignores found and restarts whatever value arrives.
     */
    private void resetTaskOnThread(final long taskId) {
        assertWorkerLooper();
        ContentValues values = new ContentValues();
        values.put("current_bytes", 0);
        values.put("total_bytes", -1);
        values.put("control", 0);
        values.put("status", 189);
        values.put("numfailed", 0);

        // The database's copy of the row is refreshed before the restart is posted. prepareTask
        // may reuse a cached DownloadInfo, and startDownload reloads its fields from the reset
        // row.
        downloadDb.update(taskId, values, new DownloadDatabase.UpdateCallback() {
            @Override
            public void onUpdated(boolean found, long downloadId) {
                downloadDb.refresh(downloadId);
                restartTask(downloadId);
            }
        });
    }

    private void queryAndRestart(final List<String> urls) {
        assertWorkerLooper();
        // Reads every row and applies restartMatchingItems; each match then posts its own restart.
        downloadDb.queryAll(new DownloadDatabase.QueryCallback() {
            @Override
            public void onResult(ArrayList<DownloadItemInfo> downloadItemInfos) {
                restartMatchingItems(downloadItemInfos, urls);
            }
        });
    }

    /**
     * Call this before any other method. Every path uses the listener and database it sets.
     * Loading and auto-restart happen later on the worker.
     */
    public void init(Context context, DownloadEventListener listener, boolean autoRestart) {
        this.context = context;
        this.listener = listener;
        // Each call builds new stores. A second init replaces them and posts another initTasks.
        this.store = new DownloadStore(context);
        this.historyStore = new DownloadHistoryStore(context);
        downloadDb = DownloadDatabase.getInstance();
        // Prepares the shared database before the posted initTasks queries it.
        downloadDb.init(context);
        this.autoRestart = autoRestart;
        // Loading is posted, so init returns without waiting for the database.
        postToWorker(new Runnable() {
            @Override
            public void run() {
                initTasks();
            }
        });
    }

    /**
     * Always returns true. The outcome arrives later through onFinished.
     */
    public boolean addTask(final DownloadRequest taskInfo) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                startTaskFromInfo(taskInfo);
            }
        };
        // The insert and start happen later on the worker; a failed insert is not visible in the
        // return value.
        postToWorker(runnable);
        return true;
    }

    /**
     * Removes tasks. Files are deleted only when removeFiles is true. The result arrives through
     * onRemovedBatch.
     */
    public boolean deleteTasks(final long[] ids, final boolean removeFiles) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                deleteTasksOnThread(ids, removeFiles);
            }
        });
        return true;
    }

    /**
     * Blocking query. Returns null before init or on any exception.
     */
    public ArrayList<DownloadItemInfo> getTasks() {
        assertWorkerLooper();
        try {
            if (downloadDb == null) {
                return null;
            }
            return downloadDb.queryAllSync();
        } catch (Exception e) {

        }
        return null;
    }

    public boolean reloadTasks() {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                // Returns at once; the list arrives later through onListLoaded.
                reloadTasksFromDb();
            }
        });
        return true;
    }

    /**
     * Uses handler 3, the same one getHandler returns and assertWorkerLooper compares against.
     */
    public void postToWorker(Runnable runnable) {
        DownloadThreads.post(3, runnable);
    }

    public boolean pauseTask(final long taskId) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                // The request is accepted even for unknown ids; the pause takes effect later on
                // the worker, and only for tasks in the map.
                pauseTaskOnThread(taskId);
            }
        });
        return true;
    }

    /**
     * Clears stored progress before restarting, so the download starts over.
     */
    public boolean resetTask(final long taskId) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                resetTaskOnThread(taskId);
            }
        });
        return true;
    }

    public boolean restartTask(final long taskId) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                // Also called on the worker itself by the restart rules and by resetTask's
                // callback, so those restarts queue behind work already posted.
                prepareTask(taskId);
            }
        });
        return true;
    }

    public void restartByUrls(final List<String> urls) {
        postToWorker(new Runnable() {
            @Override
            public void run() {
                // Nothing is returned or reported for the batch; each matching task restarts
                // separately.
                queryAndRestart(urls);
            }
        });
    }

    /**
     * Stops the shared pool and closes the database. The map and individual tasks are left as they
     * are.
     */
    public void shutdown() {
        // Unlike the other public methods, nothing is posted: both calls run immediately on the
        // caller's thread.
        DownloadThreadPool.getInstance().shutdown();
        downloadDb.close();
    }

    @Override
    public void onStart() {
        // Called at most once per restartFailedItems run, before its first restart.
        listener.onStart();
    }

    @Override
    public void onVirusCheck(final long taskId, final int downloadStatus,
                             final String virusCheckResult, final long virusCheckFlag) {
        ensureCallbackThread();
        ContentValues values = new ContentValues();
        // Written without waiting for the update. All four values are forwarded unchanged.
        values.put("viruscheck", downloadStatus);
        downloadDb.update(taskId, values, null);
        listener.onVirusCheck(taskId, downloadStatus, virusCheckResult, virusCheckFlag);
    }

    @Override
    public void onStatusChanged(long taskId, int status, int reason) {
        ensureCallbackThread();
        listener.onStatusChanged(taskId, status, reason);
        // The listener hears of the success before the file handling runs.
        if (status == DownloadManager.STATUS_SUCCESSFUL && isDeleteEnabled()) {
            removeTaskFile(taskId);
        }
    }

    @Override
    public void onProgressUpdate(long taskId, long progress, long max, long velocity) {
        ensureCallbackThread();
        // velocity is passed on in the parameter named progress.
        onProgress(taskId, progress, max, velocity);
    }

    @Override
    public void onStatusUpdate(long taskId, int downloadStatus) {
        // The status is written first. The callback updates the cached entry, maps the internal
        // code through StatusMapper, then reports through onStatusChanged.
        downloadDb.updateStatus(taskId, downloadStatus, new DownloadDatabase.StatusCallback() {
            @Override
            public void onStatusUpdated(boolean found, long downloadId, int status) {
                // Runs on the handler passed below, which is the worker's, so reading the map here
                // is on the worker thread.
                assertWorkerLooper();
                DownloadInfo info = downloads.get(downloadId);
                if (info != null) info.status = status;
                // StatusMapper turns the stored internal code into the public status and reason
                // pair that the restart rules and listeners compare with DownloadManager
                // constants.
                int output = StatusMapper.toPublicStatus(status);
                int reason = StatusMapper.toReason(status);
                onStatusChanged(downloadId, output, reason);
            }
        }, getHandler());
    }

    @Override
    public void onTaskError(long taskId, int errorCode) {
        ensureCallbackThread();
        listener.onTaskError(taskId, errorCode);
    }

    @Override
    public void onRemovedBatch(boolean success, long[] taskIds) {
        ensureCallbackThread();
        listener.onRemovedBatch(success, taskIds);
    }

    @Override
    public void onProgress(long taskId, long current, long total, long progress) {
        ensureCallbackThread();
        // The fourth value is the velocity that onProgressUpdate passes on.
        listener.onProgress(taskId, current, total, progress);
    }

    @Override
    public void onListLoaded(ArrayList<DownloadItemInfo> downloads) {
        ensureCallbackThread();
        listener.onListLoaded(downloads);
    }

    @Override
    public void onFinished(boolean inDb, long taskId, DownloadItemInfo info) {
        ensureCallbackThread();
        listener.onFinished(inDb, taskId, info);
    }

    /**
     * 查询是否有正在下载的任务
     */
    public void countActiveTasks(final CountCallback countCallback) {
        // Runs on the worker, so countCallback is also invoked there, not on the caller's thread.
        postToWorker(new Runnable() {
            @Override
            public void run() {
                // Counts only tasks in the map, so tasks from an earlier process that were never
                // restarted are not counted.
                long count = 0;
                for (DownloadInfo info : downloads.values()) {
                    if (info.isRunning()) {
                        count++;
                    }
                }
                countCallback.onCount(count);
            }
        });
    }

    /**
     * onCount is called with the number of tasks in the map that report isRunning, and it is
     * called on the worker thread.
     */
    public interface CountCallback {
        void onCount(long count);
    }
}
