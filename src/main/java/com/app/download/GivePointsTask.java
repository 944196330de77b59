/*
 * Sends a give-points request that is already built and signed, and reports the outcome to the
 * points listener through SyncManager's shared runnables. It posts showPointsValue after storing a
 * non-negative balance and showPointsMessage with statusMessage otherwise. SyncManager.givePoints
 * builds and signs the URL before starting the thread, so this task only calls reportDevice and
 * sends it.
 */
package com.app.download;

class GivePointsTask
        implements Runnable {
    GivePointsTask(SyncManager syncManager, String url) {
        this.manager = syncManager;
        this.url = url;
    }

    final SyncManager manager;
    private final String url;

    public void run() {
        manager.reportDevice();
        String jsonString = manager.httpClient.request(EventLog.giveUrl, url);
        if ((jsonString != null) && (!jsonString.trim().equals(""))) {
            manager.statusMessage = manager.extractJsonValue(jsonString, "status");
            if (manager.statusMessage == null) {
                manager.statusMessage = jsonString;
                manager.handler.post(manager.showPointsMessage);
            } else if (!manager.statusMessage.equals("1")) {
                manager.handler.post(manager.showPointsMessage);
            } else {
                // The new balance comes from user_account; "" means the key was absent or the JSON
                // did not parse.
                jsonString = manager.extractJsonString(jsonString, "user_account");
                if ("".equals(jsonString)) {
                    manager.handler.post(manager.showPointsMessage);
                } else {
                    long pt = Long.parseLong(jsonString);
                    if (pt < 0L) {
                        manager.handler.post(manager.showPointsMessage);
                    } else {
                        // setPoints writes both PointsStore.points and manager.points before
                        // showPointsValue reads manager.points on the handler thread.
                        manager.setPoints(pt);
                        manager.handler.post(manager.showPointsValue);
                    }
                }
            }
        } else {
            manager.statusMessage = jsonString;
            manager.handler.post(manager.showPointsMessage);
        }
    }

}
