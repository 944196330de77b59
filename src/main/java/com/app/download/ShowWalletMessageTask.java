/*
 * Passes manager.statusMessage to the wallet listener's reportMessage, reading the field when it
 * runs.
 */
package com.app.download;

class ShowWalletMessageTask
        implements Runnable {
    ShowWalletMessageTask(SyncManager syncManager) {
        this.manager = syncManager;
    }

    final SyncManager manager;

    public void run() {
        manager.walletListener.reportMessage(manager.statusMessage);
    }

}
