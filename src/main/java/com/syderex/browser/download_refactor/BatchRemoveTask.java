/*
 * Deletes a batch of downloads on the main looper. Each entry is reloaded from the database, its
 * final and temporary files are optionally deleted, and its row is removed. The in-memory cleanup
 * is then posted to the worker looper.
 */
package com.syderex.browser.download_refactor;

import java.util.ArrayList;

class BatchRemoveTask implements Runnable {
    final  DownloadEngine manager;
    final ArrayList<DownloadInfo> list;
    final boolean removeFiles;
    /**
     * Passed unchanged to RemoveCallback, which uses these ids rather than list to remove
     * in-memory entries.
     */
    final long[] taskIds;

    BatchRemoveTask( DownloadEngine manager, ArrayList<DownloadInfo> list, boolean removeFiles, long[] taskIds) {
        this.manager = manager;
        this.list = list;
        this.removeFiles = removeFiles;
        this.taskIds = taskIds;
    }

    @Override
    public void run() {
        manager.assertMainLooper();
        for (int i = 0; i < list.size(); i++) {
            DownloadInfo downloadInfo = list.get(i);
            manager.downloadDb.loadInfo(downloadInfo.id, downloadInfo);
            if (removeFiles) {
                manager.deleteFile(downloadInfo.filePath);
                manager.deleteFile(downloadInfo.tempFilePath);
            }
            manager.downloadDb.delete(downloadInfo.id);
        }
        manager.postToWorker(new RemoveCallback(this));
    }
}
