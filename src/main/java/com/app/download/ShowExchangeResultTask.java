/*
 * Passes manager.currencyName and manager.exchangeAmount to the exchange listener's
 * onMessageDelayed, reading both fields when it runs.
 */
package com.app.download;

class ShowExchangeResultTask
        implements Runnable {
    ShowExchangeResultTask(SyncManager syncManager) {
        this.manager = syncManager;
    }

    final SyncManager manager;

    public void run() {
        manager.exchangeListener.onMessageDelayed(manager.currencyName, manager.exchangeAmount);
    }

}
