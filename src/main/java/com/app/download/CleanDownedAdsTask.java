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
        String downedAdIds = PreferenceStore.getInstance(manager.context).getString("downed_ad_ids_key", "");
        String content = downedAdIds;
        String params = "c=" + content;
        String response = manager.httpClient.requestWithContent(EventLog.downOkUrl, url, params);
        String jsonString = response;
        if ((jsonString != null) && (!jsonString.trim().equals("")))
            jsonString = manager.extractJsonValue(jsonString, "status");
        if ((jsonString != null) && (jsonString.equals("1"))) {
            // Drop the ids that were just reported from the stored list
            jsonString = PreferenceStore.getInstance(manager.context).getString("downed_ad_ids_key", "");
            jsonString = jsonString.replace(content, "");
            PreferenceStore.getInstance(manager.context).putString("downed_ad_ids_key", jsonString);
        }
    }

}
