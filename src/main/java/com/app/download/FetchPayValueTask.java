/*
 * Looks up a remote string parameter by key, caches a fresh value in local preferences and
 * delivers a value to the caller's listener on the manager's Handler. Each failure path (empty
 * reply, status other than "1", blank p_value) delivers the cached value for the key instead, or
 * the given default when nothing is cached. Each branch posts exactly one result. Connect and read
 * timeouts of 5000 ms are passed to requestWithTimeout.
 */
package com.app.download;

class FetchPayValueTask
        implements Runnable {
    FetchPayValueTask(SyncManager syncManager, String pKey,String defaultValue, MessageListener listener) {
        this.manager = syncManager;
        this.pKey = pKey;
        this.defaultValue = defaultValue;
        this.callback = listener;
    }

    final SyncManager manager;
    private final String pKey;
    private final String defaultValue;
    private final MessageListener callback;

    private void postResult(String result) {
        manager.handler.post(new DeliverPayResultTask(this, this.callback, result));
    }

    public void run() {
        manager.reportDevice();
        String url = manager.buildBaseUrl();
        // pKey is appended as given, without URL encoding.
        url += "&p_key=" + pKey;
        String jsonString = manager.httpClient.requestWithTimeout(EventLog.paramUrl, url, 5000, 5000);
        if ((jsonString != null) && (!jsonString.trim().equals(""))) {
            manager.statusMessage = manager.extractJsonValue(jsonString, "status");
            if (manager.statusMessage == null) {
                manager.statusMessage = jsonString;
                postResult(NetworkUtils.getStringPref(manager.context,pKey, defaultValue));
            } else if (!manager.statusMessage.equals("1")) {
                postResult(NetworkUtils.getStringPref(manager.context,pKey, defaultValue));
            } else {
                // p_value is read with getString-based extraction, so a missing key yields "" and
                // is handled by the blank check as a failure.
                String result = manager.extractJsonString(jsonString, "p_value");
                if ((result == null) || (result.trim().equals(""))) {
                    postResult(NetworkUtils.getStringPref(manager.context,pKey, defaultValue));
                    return;
                }
                // Only a non-blank server value overwrites the cache, so a later failure still
                // returns the last good value.
                NetworkUtils.putStringPref(manager.context,pKey, result);
                postResult(result);
            }
        } else {
            manager.statusMessage = "";
            postResult(NetworkUtils.getStringPref(manager.context,pKey, defaultValue));
        }
    }
}
