/*
 * Collects the settings of a new download and turns them into the values of its first row;
 * setDestination reserves the file on disk before the path is recorded.
 */
package com.syderex.browser.download_refactor;

import android.content.ContentValues;

import java.io.File;
import java.io.IOException;

/**
 * A download to add: url, where to save it and how it starts. toContentValues gives its database row.
 */
public class DownloadRequest {
    private final String url;
    private String folder;
    private String fileName;
    private String mimeType;
    private int showType;
    private boolean autoStart = true;

    public DownloadRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    /** Creates the folders and an empty file at dir/name, which keeps the name taken. */
    public void setDestination(String dir, String name) throws IllegalStateException {
        File file = new File(dir, name);
        // The mkdirs result is ignored; a folder that could not be made surfaces as the
        // IOException from createNewFile, rethrown unchecked.
        file.getParentFile().mkdirs();
        try {
            // An existing file is kept as it is, not truncated.
            if (!file.exists() && !file.createNewFile()) {
                throw new IllegalStateException("cannot create " + file);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Folder and name are stored only after the file exists, so a failure leaves the earlier
        // values.
        this.folder = dir;
        this.fileName = name;
    }

    ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("uri", url);
        // Without both parts no file column is written.
        if (folder != null && fileName != null) {
            values.put(DownloadConstants.DOWNLOAD_FILE_COLUMN, new File(folder, fileName).getAbsolutePath());
        }
        values.put("mimetype", mimeType);
        values.put("show_type", showType);
        // autoStart true writes 0 and false writes 1; the row starts at status 190 with 0 bytes
        // and an unknown total of -1.
        values.put("control", autoStart ? 0 : 1);
        values.put("status", 190);
        values.put("current_bytes", 0);
        values.put("total_bytes", -1);
        return values;
    }
}
