/*
 * Passes manager.statusMessage to the exchange listener's onMessage when run on the manager's
 * Handler.
 */
package com.app.download;

class ShowExchangeMessageTask
        implements Runnable {
    ShowExchangeMessageTask(SyncManager syncManager) {
        this.manager = syncManager;
    }

    final SyncManager manager;

    public void run() {
        manager.exchangeListener.onMessage(manager.statusMessage);
    }

}
