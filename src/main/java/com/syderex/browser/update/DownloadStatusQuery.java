/*
 * Asks the system DownloadManager for the status of a download by its id, reading the first row of
 * a query filtered to that id.
 */
package com.syderex.browser.update;

import android.app.DownloadManager;
import android.database.Cursor;

/**
 * Reads the status of one system DownloadManager download.
 */
public class DownloadStatusQuery {
    private DownloadManager downloadManager;

    public DownloadStatusQuery(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * One of DownloadManager.STATUS_*, or -1 when the download is unknown.
     */
    public int getStatus(long downloadId) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return -1;
        }
        // The cursor is closed in finally on both the found and the not-found path.
        try {
            if (cursor.moveToFirst()) {
                return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            return -1;
        } finally {
            cursor.close();
        }
    }
}
