/*
 * Runs submitted runnables on a new thread each, queued as FutureTasks and started in FIFO order
 * while fewer than maxThreads threads are alive. pendingTasks and activeThreads are guarded by the
 * pool's own monitor. When a thread finishes, it removes itself from activeThreads and calls
 * startPendingTasks, which pulls in queued work. shutdown only blocks new submissions, so queued
 * tasks still run. shutdownNow also empties the queue and hands back the tasks that never started.
 */
package com.syderex.browser.download_refactor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

public class DownloadThreadPool implements Executor {
    /**
     * Shared pool with three threads, created on the first getInstance call.
     */
    private static DownloadThreadPool instance;
    private ArrayList<FutureTask<?>> pendingTasks;
    private boolean shutdownRequested;
    /**
     * A value of 0 means no limit, and setMaxThreads clamps negative values to 0.
     */
    private int maxThreads = 0;
    private ArrayList<Thread> activeThreads = new ArrayList<>();

    private class TaskWrapper implements Runnable {
        public Runnable runnable = null;

        TaskWrapper(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            try {
                if (this.runnable != null) {
                    this.runnable.run();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                // Runs in finally, so the thread's slot is freed and queued work is started even
                // when the task throws.
                DownloadThreadPool.this.onThreadFinished(Thread.currentThread());
            }
        }
    }

    public DownloadThreadPool(int maxThreads) {
        pendingTasks = new ArrayList<>();
        shutdownRequested = false;
        setMaxThreads(maxThreads);
    }

    private void startPendingTasks() {
        // Starts one queued task per pass until the queue is empty or the limit is reached. With a
        // limit of 3, 2 active threads and 4 pending tasks, one task starts and the next pass
        // returns.
        while (true) {
            synchronized (this) {
                FutureTask<?> next = null;
                if (maxThreads <= 0 || activeThreads.size() < maxThreads) {
                    if (pendingTasks.size() > 0) {
                        next = pendingTasks.get(0);
                        pendingTasks.remove(0);
                    }
                    if (next == null) {
                        return;
                    }
                } else {
                    return;
                }
                // The wrapper runs the future, so a future cancelled while queued still frees its
                // thread's slot.
                Thread thread = new Thread(new TaskWrapper(next));
                activeThreads.add(thread);
                thread.start();
            }
        }
    }

    private void onThreadFinished(Thread thread) {
        synchronized (this) {
            // Only the removal is done under the lock; startPendingTasks takes the lock again for
            // each pass.
            activeThreads.remove(thread);
        }
        startPendingTasks();
    }

    public static DownloadThreadPool getInstance() {
        if (instance == null) {
            instance = new DownloadThreadPool(3);
        }
        return instance;
    }

    /**
     * Only removes a task that is still queued. The future itself is not cancelled, and a task
     * already running keeps going.
     */
    public void cancelTask(FutureTask<?> futureTask) {
        synchronized (this) {
            if (pendingTasks.contains(futureTask)) {
                pendingTasks.remove(futureTask);
            }
        }
    }

    @Override
    public void execute(Runnable runnable) {
        submitTask(runnable);
    }

    public void setMaxThreads(int maxThreads) {
        this.maxThreads = Math.max(maxThreads, 0);
    }

    public FutureTask<?> submitTask(Runnable runnable) {
        FutureTask<?> futureTask;
        synchronized (this) {
            if (shutdownRequested) {
                // After shutdown nothing is queued and null is returned, so a call through execute
                // drops the runnable without any error.
                return null;
            }
            // The fixed result 0 is what get() returns once the runnable completes.
            futureTask = new FutureTask<Object>(runnable, 0);
            pendingTasks.add(futureTask);
        }
        startPendingTasks();
        return futureTask;
    }

    public void shutdown() {
        synchronized (this) {
            shutdownRequested = true;
        }
    }

    /**
     * The returned list holds the queued FutureTasks, not the runnables originally submitted.
     * Threads already running are not interrupted.
     */
    public List<Runnable> shutdownNow() {
        List<Runnable> list;
        synchronized (this) {
            shutdownRequested = true;
            list = new ArrayList<>(pendingTasks.size());
            for (FutureTask<?> task : pendingTasks) {
                list.add(task);
            }
            pendingTasks.clear();
        }
        return list;
    }
}
