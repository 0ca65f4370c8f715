/*
 * Declares per-task callbacks as an interface of its own, apart from DownloadListeners; its
 * onFinished, unlike DownloadEventListener's, carries no DownloadItemInfo.
 */
package com.syderex.browser.download_refactor;

import java.util.ArrayList;

/**
 * Per-task callbacks; onRemoved reports one id, unlike the batch onRemovedBatch.
 */
public interface DownloadTaskListener {
    void onStatusChanged(long taskId, int status, int reason);

    void onProgress(long taskId, long current, long total, long progress);

    void onListLoaded(ArrayList<DownloadItemInfo> downloads);

    void onFinished(boolean inDb, long taskId);

    void onRemoved(boolean success, long taskId);

    void onVirusCheck(long taskId, int status, String result, long flag);
}
