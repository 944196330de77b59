package com.app.download;

class DeliverPayResultTask
        implements Runnable {
    DeliverPayResultTask(FetchPayValueTask atomicQueryTask , MessageListener listener , String str) {
        this.task = atomicQueryTask;
        this.callback = listener;
        this.result = str;
    }

    final FetchPayValueTask task;
    private final MessageListener callback;
    private final String result;

    public void run() {
        this.callback.onMessage(this.result);
    }

}
