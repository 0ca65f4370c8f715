/*
 * Runs work on the main thread through one Handler on the main Looper, or on a lazily made pool of
 * three background threads. Most of the method names are aliases of these two paths; runOnUiThread
 * is the exception, running at once when already on the main thread. shutdown() drops the pool,
 * and the next background call builds a new one.
 */
package com.syderex.browser.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's threads: the main (UI) thread, where post and its aliases run work in order, and a
 * background pool for work that must not block it.
 */
public class ThreadManager {
    /**
     * Built when the class loads and bound to the main Looper, so posts from any thread run on the
     * main thread in the order they were posted.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ExecutorService background;

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static Handler getHandler() {
        return mainHandler;
    }

    public static void post(Runnable r) {
        mainHandler.post(r);
    }

    public static void postDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    public static void runDelayed(Runnable r, long delayMillis) {
        postDelayed(r, delayMillis);
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable r) {
        // On the main thread, r has finished before this returns. From any other thread it runs
        // later, after work already queued there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    public static void runOnMainThread(Runnable r) {
        runOnUiThread(r);
    }

    public static void postToMainThread(Runnable r) {
        post(r);
    }

    public static void postToUiThread(Runnable r) {
        post(r);
    }

    private static synchronized ExecutorService background() {
        if (background == null) {
            // At most three threads; further tasks wait in the pool's queue.
            background = Executors.newFixedThreadPool(3);
        }
        return background;
    }

    public static void runInBackground(Runnable r) {
        background().execute(r);
    }

    public static void runOnBackground(Runnable r) {
        runInBackground(r);
    }

    public static void runAsync(Runnable r) {
        runInBackground(r);
    }

    public static void execute(Runnable r) {
        runInBackground(r);
    }

    /**
     * Lets the background work already queued finish and takes no more into that pool; a later
     * call starts a new one.
     */
    public static synchronized void shutdown() {
        if (background != null) {
            background.shutdown();
            background = null;
        }
    }
}
