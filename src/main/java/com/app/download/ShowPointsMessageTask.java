/*
 * Passes manager.statusMessage to the points listener's onMessage after GivePointsTask records a
 * failure.
 */
package com.app.download;

class ShowPointsMessageTask
        implements Runnable {
    ShowPointsMessageTask(SyncManager syncManager) {
        this.manager = syncManager;
    }

    final SyncManager manager;

    public void run() {
        manager.pointsListener.onMessage(manager.statusMessage);
    }

}
