/*
 * Runs one task's HTTP transfer on an executor thread. start submits run, which reports status
 * 192, calls transfer and turns its outcome into a final status, looping back only for retryable
 * IO failures; each retry resumes from the file's current length. transfer picks append or
 * overwrite from the response code, and saves and reports progress through DownloadStore and the
 * status listener. stop may come from another thread and ends a transfer through the volatile
 * stopped flag and connection.
 */
package com.syderex.browser.download_refactor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syderex.browser.download_refactor.DownloadListeners.DownloadControlListener;
import com.syderex.browser.download_refactor.DownloadListeners.DownloadRemoveListener;
import com.syderex.browser.download_refactor.DownloadListeners.DownloadStatusListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

/**
 * One task's HTTP transfer into filePath. It resumes from the bytes already in the file when the
 * server answers a range request with 206, and starts over when it answers 200.
 */
public class DownloadInfo implements Runnable {
    public long id;
    public String url;
    public String filePath;
    public String tempFilePath;
    public String mimeType;
    public String etag;
    public int status;
    public int control;
    public int virusStatus;
    /**
     * 1 when the server answered 206 or advertised byte ranges, 2 otherwise; set in transfer.
     */
    public int continuing;
    public int numFailed;
    public long currentBytes;
    /**
     * -1 while the length is unknown.
     */
    public long totalBytes = -1;

    private final Context context;
    private final DownloadStore store;
    private final DownloadHistoryStore historyStore;
    private final DownloadStatusListener statusListener;
    private final DownloadControlListener controlListener;
    private volatile boolean running;
    private volatile boolean stopped;
    private volatile HttpURLConnection connection;

    public DownloadInfo(Context context, DownloadStore store, DownloadHistoryStore historyStore,
                        DownloadStatusListener statusListener, DownloadControlListener controlListener,
                        DownloadRemoveListener removeListener) {
        this.context = context;
        this.store = store;
        this.historyStore = historyStore;
        this.statusListener = statusListener;
        this.controlListener = controlListener;
    }

    /**
     * Synchronized so concurrent callers cannot both submit; resetting stopped lets a finished
     * task be started again.
     */
    public synchronized void start(Executor executor) {
        if (running) {
            return;
        }
        running = true;
        stopped = false;
        executor.execute(this);
    }

    public void stop() {
        // Set before the disconnect so that run, catching the resulting IOException, reports 193
        // instead of retrying.
        stopped = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    public boolean isRunning() {
        return running;
    }

    public DownloadItemInfo toItemInfo() {
        DownloadItemInfo item = new DownloadItemInfo();
        item.mId = id;
        item.mUrl = url;
        item.mFilePath = filePath;
        item.mStatus = StatusMapper.toPublicStatus(status);
        item.mReason = StatusMapper.toReason(status);
        item.mVirusStatus = virusStatus;
        item.mContinuingState = continuing;
        item.mCurrentBytes = currentBytes;
        item.mTotalBytes = totalBytes;
        return item;
    }

    private void setStatus(int newStatus) {
        status = newStatus;
        statusListener.onStatusUpdate(id, newStatus);
    }

    @Override
    public void run() {
        try {
            setStatus(192);
            while (true) {
                try {
                    transfer();
                    setStatus(stopped ? 193 : 200);
                    return;
                } catch (HttpStatusException e) {
                    // Any response other than 200 or 206 ends at once with that HTTP code as the
                    // status, e.g. 404, without retry.
                    fail(e.code);
                    return;
                } catch (IOException e) {
                    if (stopped) {
                        setStatus(193);
                        return;
                    }
                    // Without a connected network the task gets 195 and no failure is counted.
                    if (!isNetworkConnected()) {
                        setStatus(195);
                        return;
                    }
                    // If MAX_RETRIES were 3, the third failure would give 495 while the first two
                    // loop into a resuming transfer.
                    if (historyStore.addFailure(this) >= DownloadConstants.MAX_RETRIES) {
                        fail(495);
                        return;
                    }
                }
            }
        } finally {
            // Cleared on every exit, even when a listener throws, so start can submit the task
            // again.
            connection = null;
            running = false;
        }
    }

    private void fail(int code) {
        setStatus(code);
        controlListener.onTaskError(id, code);
    }

    private void transfer() throws IOException {
        File file = new File(filePath);
        long have = file.exists() ? file.length() : 0;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Published before connecting so stop can disconnect while getResponseCode blocks.
        connection = conn;
        conn.setConnectTimeout(DownloadConstants.TIMEOUT_SECONDS * 1000);
        conn.setReadTimeout(DownloadConstants.TIMEOUT_SECONDS * 1000);
        conn.setRequestProperty("User-Agent", DownloadConstants.USER_AGENT);
        if (have > 0) {
            // 1000 bytes on disk sends bytes=1000-; with If-Range, a changed resource comes back
            // as a full 200 body, which overwrites the file.
            conn.setRequestProperty("Range", "bytes=" + have + "-");
            if (etag != null) {
                conn.setRequestProperty("If-Range", etag);
            }
        }
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new HttpStatusException(code);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            // The ternary covers the whole || expression: 206 or Accept-Ranges bytes gives 1,
            // anything else 2.
            continuing = append || "bytes".equalsIgnoreCase(conn.getHeaderField("Accept-Ranges")) ? 1 : 2;
            if (!append) {
                have = 0;
            }
            long length = conn.getContentLengthLong();
            // 1000 bytes on disk plus a 206 Content-Length of 4000 gives 5000.
            totalBytes = length < 0 ? -1 : have + length;
            // Becomes null when no ETag is sent, so the next resume omits If-Range.
            etag = conn.getHeaderField("ETag");
            currentBytes = have;
            // Saved before the body so the row holds the new total, etag and continuing even if
            // reading fails at once.
            store.save(this);
            byte[] buffer = new byte[DownloadConstants.READ_BUFFER_SIZE];
            long lastReport = 0;
            long lastBytes = have;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
                int n;
                // A stop between reads ends the loop without throwing.
                while (!stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    currentBytes += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= DownloadConstants.PROGRESS_INTERVAL_MS) {
                        report(now - lastReport, currentBytes - lastBytes);
                        lastReport = now;
                        lastBytes = currentBytes;
                    }
                }
            }
            // An unknown total becomes the bytes received only when the body was read to its end.
            if (!stopped && totalBytes < 0) {
                totalBytes = currentBytes;
            }
            // Saves the final count and reports a speed of 0.
            report(DownloadConstants.PROGRESS_INTERVAL_MS, 0);
        } finally {
            conn.disconnect();
        }
    }

    /** Saves the progress and reports it with the speed in bytes per second. */
    private void report(long millis, long bytes) {
        store.save(this);
        // 65536 bytes over 500 ms gives 131072 per second; a zero interval reports 0.
        statusListener.onProgressUpdate(id, currentBytes, totalBytes, millis > 0 ? bytes * 1000 / millis : 0);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private static class HttpStatusException extends IOException {
        final int code;

        HttpStatusException(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }
}
