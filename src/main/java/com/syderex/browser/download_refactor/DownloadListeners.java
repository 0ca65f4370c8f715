/*
 * Holds only nested interfaces and no state.
 */
package com.syderex.browser.download_refactor;

import java.util.ArrayList;

/**
 * Engine-side callbacks: DownloadInfo reports to DownloadEngine, which reports on to the one
 * DownloadEventListener given to its init.
 */
public class DownloadListeners {

    public interface DownloadStatusListener {
        /**
         * DownloadInfo calls this for every status it sets, including the HTTP codes passed on by
         * fail.
         */
        void onStatusUpdate(long taskId, int downloadStatus);

        /**
         * velocity is in bytes per second; DownloadInfo sends 0 for the final report of a
         * transfer.
         */
        void onProgressUpdate(long taskId, long progress, long max, long velocity);
    }

    public interface DownloadControlListener {
        /**
         * Called by DownloadInfo right after the error status has gone out through onStatusUpdate.
         */
        void onTaskError(long taskId, int errorCode);
    }

    public interface DownloadRemoveListener {
        void onRemovedBatch(boolean success, long[] taskIds);
    }

    /**
     * Combines the error and batch-removal callbacks with list, progress and lifecycle events.
     */
    public interface DownloadEventListener extends DownloadControlListener, DownloadRemoveListener {
        void onStart();

        void onVirusCheck(long taskId, int downloadStatus, String virusCheckResult, long virusCheckFlag);

        void onStatusChanged(long taskId, int status, int reason);

        void onProgress(long taskId, long current, long total, long progress);

        void onListLoaded(ArrayList<DownloadItemInfo> downloads);

        void onFinished(boolean inDb, long taskId, DownloadItemInfo info);
    }
}
