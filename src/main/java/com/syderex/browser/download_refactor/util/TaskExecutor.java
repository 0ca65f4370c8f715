/*
 * Runs submitted tasks one at a time, in submission order, on a single thread that lives for the
 * process, so a long task delays every later one.
 */
package com.syderex.browser.download_refactor.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the pre-download checks.
 */
public class TaskExecutor {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
