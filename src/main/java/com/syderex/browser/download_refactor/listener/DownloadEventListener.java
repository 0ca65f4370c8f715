/*
 * Lets a facade listener be registered wherever the engine's
 * DownloadListeners.DownloadEventListener is expected: the default methods forward each engine
 * callback to the matching facade method, so implementers need to write only the seven abstract
 * methods. onStart and onTaskError have empty defaults.
 */
package com.syderex.browser.download_refactor.listener;

import com.syderex.browser.download_refactor.DownloadItemInfo;
import com.syderex.browser.download_refactor.DownloadListeners;

import java.util.ArrayList;

/**
 * The facade's side of the engine events (DownloadTaskManager). It is also the engine's
 * DownloadListeners.DownloadEventListener: each engine event is handed on under the facade's name.
 */
public interface DownloadEventListener extends DownloadListeners.DownloadEventListener {
    void onVirusScanResult(long id, int virusTag, String detectionResult, long positives);

    void onStatusChanged(long id, int statusCode, int scanFailCode);

    void onProgressChanged(long id, long downloadBytes, long totalBytes, long scanSize);

    void onTasksLoaded(ArrayList<DownloadItemInfo> tasks);

    void onTaskAdded(boolean auto, long id, DownloadItemInfo task);

    void onContinuingStateChanged(long id, int value);

    void onTasksDeleted(boolean delete, long[] tids);

    /**
     * Empty by default, so this engine event reaches no facade method unless an implementer
     * overrides it.
     */
    @Override
    default void onStart() {
    }

    /**
     * Error codes are dropped unless overridden; failures still arrive through onStatusChanged
     * only if the caller reports them there.
     */
    @Override
    default void onTaskError(long taskId, int errorCode) {
    }

    @Override
    default void onVirusCheck(long taskId, int downloadStatus, String virusCheckResult, long virusCheckFlag) {
        // Arguments pass in order, so downloadStatus arrives as virusTag and virusCheckFlag as
        // positives.
        onVirusScanResult(taskId, downloadStatus, virusCheckResult, virusCheckFlag);
    }

    @Override
    default void onProgress(long taskId, long current, long total, long progress) {
        // The fourth value, progress, arrives as scanSize.
        onProgressChanged(taskId, current, total, progress);
    }

    @Override
    default void onListLoaded(ArrayList<DownloadItemInfo> downloads) {
        onTasksLoaded(downloads);
    }

    @Override
    default void onFinished(boolean inDb, long taskId, DownloadItemInfo info) {
        // An engine finish is reported as a task added, with inDb passed on as auto.
        onTaskAdded(inDb, taskId, info);
    }

    @Override
    default void onRemovedBatch(boolean success, long[] taskIds) {
        // success is passed on as the delete flag, together with the same id array.
        onTasksDeleted(success, taskIds);
    }
}
