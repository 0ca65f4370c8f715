/*
 * Holds fixed table and column names, size and retry limits, timing intervals and logging flags
 * shared by the download code. It also builds a User-Agent string once, when the class loads, from
 * the device's build properties.
 */
package com.syderex.browser.download_refactor;

import android.os.Build;
import android.text.TextUtils;

public class DownloadConstants {
    private static final boolean ENABLE_DEBUG_LOG = false;
    public static final boolean ENABLE_NOTIFICATIONS = false;
    private static final boolean ENABLE_SCAN_LOG = false;
    public static final boolean ENABLE_TRACE = false;

    public static final String DOWNLOADS_TABLE = "downloads";
    public static final String METHOD_COLUMN = "method";
    public static final String OTA_UPDATE = "otaupdate";
    public static final String NO_SYSTEM_COLUMN = "no_system";
    public static final String ETAG_COLUMN = "etag";
    public static final String SCANNED_COLUMN = "scanned";
    public static final String DOWNLOAD_FILE_COLUMN = "downloadfile";
    public static final String SEPARATOR = "-";
    public static final String BIN_EXTENSION = ".bin";
    public static final String PROVIDER_AUTHORITY = "com.syderex.browser.android.provider.DownloadProvider";
    public static final String RECOVERY_DIR = "recovery";
    public static final String PACKAGE_MIME_TYPE = "application/vnd.android.package-archive";
    public static final int READ_BUFFER_SIZE = 4096;
    public static final int WRITE_BUFFER_SIZE = 4096;
    public static final int MAX_REDIRECTS = 2;
    public static final int MAX_RETRIES = 3;
    public static final int MAX_CHUNK_SIZE = 512000;
    public static final long PROGRESS_INTERVAL_MS = 500;
    public static final int MAX_DOWNLOAD_ATTEMPTS = 30;
    public static final int NOTIFY_INTERVAL_MS = 1000;

    public static final int MAX_ERROR_COUNT = 5;
    public static final int TIMEOUT_SECONDS = 60;
    public static final int MAX_RECOVERY_ATTEMPTS = 5;
    public static final int MAX_SCAN_ATTEMPTS = 5;

    public static final String HTML_EXTENSION = ".html";
    public static final String TXT_EXTENSION = ".txt";


    /**
     * Being final, this is assigned exactly once, by the static block below, before any other code
     * can read it.
     */
    public static final String USER_AGENT;
    static {
        StringBuilder sb = new StringBuilder();
        boolean hasVersionName = !TextUtils.isEmpty(Build.VERSION.RELEASE);
        boolean hasBuildId = !TextUtils.isEmpty(Build.ID);
        // The model is shown only on a release build, where the codename is "REL", and only when
        // the model is not empty.
        boolean isProductProduction = "REL".equals(Build.VERSION.CODENAME) && !TextUtils.isEmpty(Build.MODEL);
        sb.append("AndroidDownloadManager");
        if (hasVersionName) {
            sb.append("/");
            sb.append(Build.VERSION.RELEASE);
        }
        // The "(Linux; U; Android" part and the closing parenthesis are always added, so with
        // every build field empty the result is "AndroidDownloadManager (Linux; U; Android)".
        sb.append(" (Linux; U; Android");
        if (hasVersionName) {
            sb.append(" ");
            sb.append(Build.VERSION.RELEASE);
        }
        // The semicolon is added only when a model or a build id follows. For example, release
        // 4.4, model M1 and id ABC1 give "AndroidDownloadManager/4.4 (Linux; U; Android 4.4; M1
        // Build/ABC1)".
        if (isProductProduction || hasBuildId) {
            sb.append(";");
            if (isProductProduction) {
                sb.append(" ");
                sb.append(Build.MODEL);
            }
            if (hasBuildId) {
                sb.append(" Build/");
                sb.append(Build.ID);
            }
        }
        sb.append(")");
        USER_AGENT = sb.toString();
    }

}
