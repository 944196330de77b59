/*
 * Passes manager.points to the points listener's onBytes after GivePointsTask stores a new
 * balance.
 */
package com.app.download;

class ShowPointsValueTask
        implements Runnable {
    ShowPointsValueTask(SyncManager syncManager) {
        this.manager = syncManager;
    }

    final SyncManager manager;

    public void run() {
        manager.pointsListener.onBytes(manager.points);
    }

}
