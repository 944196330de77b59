/*
 * Uploads the host app's manifest meta-data as built and encoded by SyncManager.buildMetaJson.
 * When the server replies with status "1" it stores "true" under the "ism" preference. It runs on
 * a thread started by SyncManager.reportMetaData.
 */
package com.app.download;

import java.net.URLEncoder;

class ReportMetaDataTask
        implements Runnable {
    ReportMetaDataTask(SyncManager syncManager) {
        this.manager = syncManager;
    }

    final SyncManager manager;

    public void run() {
        manager.reportDevice();
        String url = manager.buildBaseUrl();
        // The one-argument URLEncoder.encode uses the platform default charset, and the result
        // becomes the "c" form value.
        String content = URLEncoder.encode(manager.buildMetaJson(manager.context));
        String params = "c=" + content;
        String jsonString = manager.httpClient.requestWithContent(EventLog.metaUrl, url, params);
        if ((jsonString != null) && (!jsonString.trim().equals("")))
            jsonString = manager.extractJsonValue(jsonString, "status");
        if ((jsonString != null) && (jsonString.equals("1")))
            PreferenceStore.getInstance(manager.context).putString("ism", "true");
    }

}
