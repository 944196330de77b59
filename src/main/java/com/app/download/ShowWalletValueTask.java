/*
 * Passes manager.points to the wallet listener's reportProgress when run on the manager's Handler.
 */
package com.app.download;

class ShowWalletValueTask
        implements Runnable {
    ShowWalletValueTask(SyncManager syncManager) {
        this.manager = syncManager;
    }

    final SyncManager manager;

    public void run() {
        manager.walletListener.reportProgress(manager.points);
    }

}
