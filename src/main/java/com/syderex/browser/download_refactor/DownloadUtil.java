/*
 * Hands a finished download's path to the media scanner through the app context, and does nothing
 * for a null or empty path.
 */
package com.syderex.browser.download_refactor;

import android.media.MediaScannerConnection;
import android.text.TextUtils;

public class DownloadUtil {
    /** A finished file is handed to the media scanner so gallery and file apps see it. */
    public static void handleDownloadedFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            MediaScannerConnection.scanFile(DownloadEnvironment.getAppContext(), new String[]{path}, null, null);
        }
    }
}
