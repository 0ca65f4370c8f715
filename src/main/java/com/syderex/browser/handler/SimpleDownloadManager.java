/*
 * Two unrelated helpers. One makes a single HTTP GET and streams the body into a file off the UI
 * thread, reporting success once through the listener. The other deletes everything inside the
 * app's internal and external cache folders.
 */
package com.syderex.browser.handler;

import android.content.Context;

import com.syderex.browser.download_refactor.DownloadConstants;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain one-file downloads (config files) and the menu's "clear cache".
 */
public class SimpleDownloadManager {
    private static final SimpleDownloadManager instance = new SimpleDownloadManager();

    public interface DownloadListener {
        void onDownloadFinished(boolean success);
    }

    public static SimpleDownloadManager getInstance() {
        return instance;
    }

    /** GETs url into dest in the background; the listener hears whether it worked. */
    public void download(Context context, final String url, final File dest, final DownloadListener listener) {
        // The listener is called on this background thread, so any UI work in it has to be posted
        // to the main thread.
        ThreadManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // TIMEOUT_SECONDS is multiplied by 1000 because both timeouts take
                    // milliseconds.
                    conn.setConnectTimeout(DownloadConstants.TIMEOUT_SECONDS * 1000);
                    conn.setReadTimeout(DownloadConstants.TIMEOUT_SECONDS * 1000);
                    // Any status other than 200, e.g. 404 or 206, leaves ok false and dest
                    // untouched.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        dest.getParentFile().mkdirs();
                        // try-with-resources closes both streams even when a read or write fails,
                        // and the exception then skips ok = true.
                        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                            byte[] buffer = new byte[DownloadConstants.READ_BUFFER_SIZE];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                out.write(buffer, 0, n);
                            }
                        }
                        // ok becomes true only after every byte has been written and both streams
                        // have been closed.
                        ok = true;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    LogUtils.error(e);
                }
                if (listener != null) {
                    listener.onDownloadFinished(ok);
                }
            }
        });
    }

    /** Deletes everything in the app's cache folders (web page cache included). */
    public void clearAll(Context context) {
        // Passing false keeps the cache folders themselves; only their contents are removed,
        // deepest entries first.
        delete(context.getCacheDir(), false);
        delete(context.getExternalCacheDir(), false);
    }

    private void delete(File file, boolean self) {
        // getExternalCacheDir returns null when shared storage is not available, so that case ends
        // here.
        if (file == null) {
            return;
        }
        // listFiles returns null for a plain file, so a file skips the loop and is only deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self) {
            // Children are removed first because File.delete fails on a folder that is not empty.
            file.delete();
        }
    }
}
