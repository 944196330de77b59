/*
 * Passes one parameter value, fetched or fallback, to a MessageListener; FetchPayValueTask posts
 * it to the manager's Handler so the callback runs on that handler's thread.
 */
package com.app.download;

class DeliverPayResultTask
        implements Runnable {
    DeliverPayResultTask(FetchPayValueTask task , MessageListener listener , String result) {
        this.task = task;
        this.callback = listener;
        this.result = result;
    }

    final FetchPayValueTask task;
    private final MessageListener callback;
    private final String result;

    public void run() {
        this.callback.onMessage(this.result);
    }

}
