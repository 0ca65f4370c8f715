/*
 * Describes a download whose file is already complete. It keeps the known size, and its content
 * values mark the entry finished.
 */
package com.syderex.browser.download_refactor;

import android.content.ContentValues;

public class DownloadEntry extends DownloadRequest {

    long totalBytes;

    public DownloadEntry(String url, String folder, String fileName, long size, String mimeType) {
        super(url);
        this.totalBytes = size;
        // The setters run after super(url), so the base request exists before folder, MIME type
        // and file name are set on it.
        setFolder(folder);
        setMimeType(mimeType);
        setFileName(fileName);
    }

    @Override
    ContentValues toContentValues() {
        ContentValues values = super.toContentValues();
        values.put("status", 200);
        values.put("viruscheck", 0);
        values.put("total_bytes", Long.valueOf(this.totalBytes));
        // Current bytes equal total bytes, so any progress read from these values shows the file
        // as fully downloaded.
        values.put("current_bytes", Long.valueOf(this.totalBytes));
        return values;
    }
}
