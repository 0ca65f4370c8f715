/*
 * Callback contract for download events, delivered on the UI thread; every method carries the task
 * id or ids, or the task objects themselves, so a screen can update its rows without querying the
 * engine again.
 */
package com.syderex.browser.download_refactor.listener;

import com.syderex.browser.download_refactor.DownloadItemInfo;

import java.util.ArrayList;

/**
 * What DownloadTaskManager re-broadcasts to screens, on the UI thread.
 */
public interface DownloadObserver {
    void onVirusScanResult(long id, int virusTag, String detectionResult, long positives);

    void onStatusChanged(long id, int statusCode, int reason);

    void onProgressChanged(long id, long downloadBytes, long totalBytes, long scanSize);

    void onTasksLoaded(ArrayList<DownloadItemInfo> tasks);

    void onTaskAdded(boolean auto, long id, DownloadItemInfo task);

    void onTasksDeleted(boolean delete, long[] tids);
}
