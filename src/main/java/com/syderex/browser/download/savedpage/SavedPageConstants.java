/*
 * savePage checks the URL on the calling thread, then saves through savePageTo on a background
 * thread and shows a toast with the outcome. savePageTo builds a file name from the title or host,
 * fetches the URL over a plain HTTP connection and streams the body into files/savedpage. Pages
 * whose cleaned names match overwrite each other.
 */
package com.syderex.browser.download.savedpage;

import android.content.Context;
import android.text.TextUtils;

import com.syderex.browser.R;
import com.syderex.browser.manager.ThreadManager;
import com.syderex.browser.utils.LogUtils;
import com.syderex.browser.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saved pages for offline reading: each page is fetched from its URL and kept as an .html file in
 * the app's savedpage folder, named after its title.
 */
public class SavedPageConstants {
    public static final String SAVED_PAGE_DIR = "savedpage";
    public static final String SAVED_PAGE_SUFFIX = ".html";

    /**
     * Uses the internal files directory of the application context, so the folder is private to
     * the app.
     */
    public static File getSavedPageDir(Context context) {
        return new File(context.getApplicationContext().getFilesDir(), SAVED_PAGE_DIR);
    }

    /**
     * Runs in the background and shows a toast with the outcome. Only http and https pages can be
     * saved.
     */
    public static void savePage(Context context, final String title, final String url) {
        // Resolved on the calling thread so the background task needs no Context.
        final File dir = getSavedPageDir(context);
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            ToastUtils.getInstance().showToast(R.string.save_page_failed);
            return;
        }
        ThreadManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                File file = savePageTo(dir, title, url);
                ToastUtils.getInstance().showToast(file != null ? R.string.save_page_ok : R.string.save_page_failed);
            }
        });
    }

    /**
     * Writes the page body to dir and returns the file, or null when the page could not be read.
     */
    public static File savePageTo(File dir, String title, String url) {
        // Falls back to the URL's host, or to "page" when the URL has no host.
        String name = TextUtils.isEmpty(title) ? hostName(url) : title;
        // Each run of characters that are not allowed in file names, or of whitespace, becomes one
        // underscore. For example, "My Page: Part 1" becomes "My_Page_Part_1".
        name = name.replaceAll("[\\\\/:*?\"<>|\\s]+", "_");
        // Names longer than 64 characters are cut to the first 64.
        if (name.length() > 64) {
            name = name.substring(0, 64);
        }
        HttpURLConnection conn = null;
        try {
            // The result is ignored. If the folder cannot be made, opening the output stream
            // throws and the method returns null.
            dir.mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(20 * 1000);
            // Any response code other than 200 saves nothing and returns null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // An existing file with the same name is overwritten.
            File file = new File(dir, name + SAVED_PAGE_SUFFIX);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            return file;
        } catch (Exception e) {
            LogUtils.logError(e);
            return null;
        } finally {
            // Releases the connection in every case: success, early return or error.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String hostName(String url) {
        String host = android.net.Uri.parse(url).getHost();
        return TextUtils.isEmpty(host) ? "page" : host;
    }
}
