/*
 * Keeps a task's failure count in step between its DownloadInfo and its row; DownloadInfo.run
 * calls addFailure after each retryable IOException and compares the result with
 * DownloadConstants.MAX_RETRIES.
 */
package com.syderex.browser.download_refactor;

import android.content.ContentValues;
import android.content.Context;

import com.syderex.browser.download_refactor.db.DownloadDatabase;

/**
 * Counts a task's failed attempts in its row (numfailed; a reset sets it back to 0).
 */
public class DownloadHistoryStore {
    public DownloadHistoryStore(Context context) {
        DownloadDatabase.getInstance().init(context);
    }

    /** Records one more failure and returns how many there are now. */
    public int addFailure(DownloadInfo info) {
        // The field is raised before the write, so the row gets the new count: from 2 it writes
        // and returns 3.
        info.numFailed++;
        ContentValues values = new ContentValues();
        values.put("numfailed", info.numFailed);
        DownloadDatabase.getInstance().updateNow(info.id, values);
        return info.numFailed;
    }
}
