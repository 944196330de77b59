/*
 * Passes manager.currencyName and manager.points to the ad listener's onProgress after a
 * successful balance fetch.
 */
package com.app.download;

class ShowAdResultTask
        implements Runnable {
    ShowAdResultTask(SyncManager syncManager) {
        this.manager = syncManager;
    }

    final SyncManager manager;

    public void run() {
        manager.adListener.onProgress(manager.currencyName, manager.points);
    }

}
