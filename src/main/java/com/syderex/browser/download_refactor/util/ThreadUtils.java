/*
 * Forwards to DownloadThreads.post, so the same ids and lazy thread start apply.
 */
package com.syderex.browser.download_refactor.util;

/**
 * Posts to one of the engine's threads by id (0 = UI thread).
 */
public class ThreadUtils {
    public static void post(int id, Runnable runnable) {
        DownloadThreads.post(id, runnable);
    }
}
