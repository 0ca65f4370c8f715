/*
 * Persists the fields DownloadInfo.transfer changes, once before each body and again at every
 * progress report.
 */
package com.syderex.browser.download_refactor;

import android.content.ContentValues;
import android.content.Context;

import com.syderex.browser.download_refactor.db.DownloadDatabase;

/**
 * Writes a running task's progress to its database row, so a restart resumes from it.
 */
public class DownloadStore {
    public DownloadStore(Context context) {
        // Both stores init the same DownloadDatabase singleton with their context.
        DownloadDatabase.getInstance().init(context);
    }

    /**
     * Writes only these four columns; numfailed goes through DownloadHistoryStore instead.
     */
    public void save(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("current_bytes", info.currentBytes);
        values.put("total_bytes", info.totalBytes);
        values.put(DownloadConstants.ETAG_COLUMN, info.etag);
        values.put("continuing", info.continuing);
        DownloadDatabase.getInstance().updateNow(info.id, values);
    }
}
