/*
 * Reports the locally stored list of downloaded ad ids to the server. Once the server answers with
 * status "1", it removes exactly the reported text from that stored list. It runs on a thread
 * started by SyncManager.cleanDownedAds and uses the manager's HTTP client, base parameters and
 * JSON helpers.
 */
package com.app.download;

class CleanDownedAdsTask
        implements Runnable {
    CleanDownedAdsTask(SyncManager syncManager) {
        this.manager = syncManager;
    }

    final SyncManager manager;

    public void run() {
        manager.reportDevice();
        String url = manager.buildBaseUrl();
        String content = PreferenceStore.getInstance(manager.context).getString("downed_ad_ids_key", "");
        String params = "c=" + content;
        // The stored ids are sent without URL encoding as the "c" form value, and an empty stored
        // string still sends "c=".
        String jsonString = manager.httpClient.requestWithContent(EventLog.downOkUrl, url, params);
        if ((jsonString != null) && (!jsonString.trim().equals("")))
            jsonString = manager.extractJsonValue(jsonString, "status");
        if ((jsonString != null) && (jsonString.equals("1"))) {
            // Drop the ids that were just reported from the stored list
            jsonString = PreferenceStore.getInstance(manager.context).getString("downed_ad_ids_key", "");
            // The list is read again before cutting, so ids appended after the send are kept: if
            // "AB" was sent and "ABC" is stored now, "C" remains.
            jsonString = jsonString.replace(content, "");
            PreferenceStore.getInstance(manager.context).putString("downed_ad_ids_key", jsonString);
        }
    }

}
