/*
 * Lazily creates one Handler per id and keeps it for the life of the process; every id except 0
 * gets its own HandlerThread, so work posted to the same id runs in order on one thread.
 */
package com.syderex.browser.download_refactor.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The engine's threads: 0 is the UI thread, 1 the database thread ("main" of the engine), 3 the
 * worker that owns the task map. Each is started on first use.
 */
public class DownloadThreads {
    private static final Handler[] handlers = new Handler[4];

    /**
     * Synchronized so two first calls with the same id cannot start two threads; an id outside 0
     * to 3 throws ArrayIndexOutOfBoundsException.
     */
    public static synchronized Handler getHandler(int id) {
        if (handlers[id] == null) {
            if (id == 0) {
                handlers[id] = new Handler(Looper.getMainLooper());
            } else {
                HandlerThread thread = new HandlerThread("download-" + id);
                thread.start();
                handlers[id] = new Handler(thread.getLooper());
            }
        }
        return handlers[id];
    }

    public static void post(int id, Runnable runnable) {
        getHandler(id).post(runnable);
    }
}
