/*
 * Passes manager.statusMessage to the ad listener's onMessage, reading the field when it runs
 * rather than when it is posted.
 */
package com.app.download;

class ShowAdMessageTask
        implements Runnable {
    ShowAdMessageTask(SyncManager syncManager) {
        this.manager = syncManager;
    }

    final SyncManager manager;

    public void run() {
        manager.adListener.onMessage(manager.statusMessage);
    }

}
