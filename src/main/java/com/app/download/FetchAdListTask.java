/*
 * Fetches the user's balance and currency name and posts one of two shared SyncManager runnables
 * to its Handler: showAdResult on success, showAdMessage otherwise. The outcome travels through
 * manager fields, statusMessage for failures and points with currencyName for success, which are
 * set before the post. On a status-"1" reply it also stores the server's "display" flag as "true"
 * or "false" under is_show_money_key.
 */
package com.app.download;

class FetchAdListTask
        implements Runnable {
    FetchAdListTask(SyncManager syncManager) {
        this.manager = syncManager;
    }

    final SyncManager manager;

    public void run() {
        manager.reportDevice();
        String url = manager.buildBaseUrl();
        String response = manager.httpClient.request(EventLog.userAccountUrl, url);
        String jsonString = response;
        if ((jsonString != null) && (!jsonString.trim().equals(""))) {
            manager.statusMessage = manager.extractJsonValue(jsonString, "status");
            if (manager.statusMessage == null) {
                manager.statusMessage = jsonString;
                manager.handler.post(manager.showAdMessage);
            } else if (!manager.statusMessage.equals("1")) {
                manager.handler.post(manager.showAdMessage);
            } else {
                // extractJsonString gives "" when user_account is absent or the JSON does not
                // parse, and that case is sent to showAdMessage below.
                jsonString = manager.extractJsonString(jsonString, "user_account");
                String currency_name = manager.extractJsonString(response, "currency_name");
                String is_show_money = manager.extractJsonString(response, "display");
                // Only "1" and "0" change the stored flag; any other value, or no "display" key,
                // leaves the previous setting in place.
                if (is_show_money != null) {
                    if (is_show_money.equals("1")) {
                        PreferenceStore.getInstance(manager.context).putString("is_show_money_key", "true");
                    } else if (is_show_money.equals("0")) {
                        PreferenceStore.getInstance(manager.context).putString("is_show_money_key", "false");
                    }
                }
                if ("".equals(jsonString)) {
                    manager.handler.post(manager.showAdMessage);
                } else {
                    long pt = Long.parseLong(jsonString);
                    // A negative balance counts as failure: "-1" posts showAdMessage, while "250"
                    // stores 250 with the currency name and posts showAdResult.
                    if (pt < 0L) {
                        manager.handler.post(manager.showAdMessage);
                    } else {
                        manager.setPointsAndCurrency(pt, currency_name);
                        manager.handler.post(manager.showAdResult);
                    }
                }
            }
        } else {
            // For a null or blank reply statusMessage takes that same null or blank value, which
            // showAdMessage then hands to the listener.
            manager.statusMessage = jsonString;
            manager.handler.post(manager.showAdMessage);
        }
    }

}
