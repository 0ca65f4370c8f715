/*
 * Turns one internal status integer into the public status and the reason that
 * DownloadDatabase.queryAllSync stores on each item; the two methods are independent and read the
 * same code.
 */
package com.syderex.browser.download_refactor;

import android.app.DownloadManager;

/**
 * Internal statuses (189 start, 190 pending, 192 running, 193 paused, 194 waiting to retry,
 * 195 waiting for network, 196 queued for Wi-Fi, 200 success, 4xx/5xx failed) to the public
 * ones of android.app.DownloadManager (1 pending, 2 running, 4 paused, 8 successful, 16 failed).
 */
public class StatusMapper {
    public static final int REASON_WAITING_FOR_NETWORK = 12;
    public static final int REASON_QUEUED_FOR_WIFI = 13;

    public static int toPublicStatus(int status) {
        if (status == 192) {
            return DownloadManager.STATUS_RUNNING;
        }
        // 193 through 196 all report paused, and toReason tells them apart, giving 193 a reason of
        // 0.
        if (status >= 193 && status <= 196) {
            return DownloadManager.STATUS_PAUSED;
        }
        if (status == 200) {
            return DownloadManager.STATUS_SUCCESSFUL;
        }
        // Any code under 400 not matched above, such as 189, 190 or 201, reports pending; 400 and
        // up reports failed.
        return status >= 400 ? DownloadManager.STATUS_FAILED : DownloadManager.STATUS_PENDING;
    }

    /** 12/13 mark a task paused for the network; failures keep their status code. */
    public static int toReason(int status) {
        if (status == 195) {
            return REASON_WAITING_FOR_NETWORK;
        }
        if (status == 196) {
            return REASON_QUEUED_FOR_WIFI;
        }
        if (status == 194) {
            return DownloadManager.PAUSED_WAITING_TO_RETRY;
        }
        // For example 404 gives 404 as its reason, while 192 or 200 give 0.
        return status >= 400 ? status : 0;
    }
}
