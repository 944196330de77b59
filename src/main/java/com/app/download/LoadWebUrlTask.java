/*
 * Loads the offer-wall URL plus the suffix from AppUtil.getUrlSuffix into a WebView. It is posted
 * to SyncManager's Handler, so the load runs on the thread that created that handler.
 */
package com.app.download;

import android.content.Context;
import android.webkit.WebView;

class LoadWebUrlTask
        implements Runnable {
    LoadWebUrlTask(SyncManager syncManager ,
                   WebView webView , String url,Context context) {
        this.manager = syncManager;
        this.webView = webView;
        this.url = url;
        this.context = context;
    }

    final SyncManager manager;
    private final WebView webView ;
    private final String url;
    private final Context context;

    public void run() {
        // Any exception from building the suffix or loading the page is dropped here, and the
        // caller gets no signal.
        try {
            webView.loadUrl(url + AppUtil.getUrlSuffix(context));
        } catch (Exception e) {
        }
    }

}
