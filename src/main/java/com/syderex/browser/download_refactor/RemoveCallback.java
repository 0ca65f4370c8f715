/*
 * Runs on the worker looper after BatchRemoveTask has deleted the rows. It removes each id in
 * taskIds from the engine's downloads, then reports the batch to onRemovedBatch with success set
 * to true.
 */
package com.syderex.browser.download_refactor;

class RemoveCallback implements Runnable {
    final BatchRemoveTask batchRemoveTask;

    RemoveCallback(BatchRemoveTask batchRemoveTask) {
        this.batchRemoveTask = batchRemoveTask;
    }

    @Override
    public void run() {
        batchRemoveTask.manager.assertWorkerLooper();
        for (int i = 0; i < batchRemoveTask.taskIds.length; i++) {
            batchRemoveTask.manager.downloads.remove(batchRemoveTask.taskIds[i]);
        }
        batchRemoveTask.manager.getSelf().onRemovedBatch(true, batchRemoveTask.taskIds);
    }
}
