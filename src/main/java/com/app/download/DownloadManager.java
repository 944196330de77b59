/*
 * Activity whose whole screen is one WebView. The WebView shows the page named by the
 * currentPageUrl extra or, when there is no extra, the wall that SyncManager loads. Each download
 * the page starts runs as a DownloadTask on a new thread of its own. The task is given the
 * download URL and the URL of the page showing at that moment.
 */
package com.app.download;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 墙页界面：显示墙页或 currentPageUrl 指定的页面，页面要求的下载交给 DownloadTask。
 */
public class DownloadManager extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final WebView webView = new WebView(this);
		setContentView(webView);
		webView.setDownloadListener(new android.webkit.DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				new Thread(new DownloadTask(getApplicationContext(), url, webView.getUrl())).start();
			}
		});
		String currentPageUrl = getIntent().getStringExtra("currentPageUrl");
		if (currentPageUrl != null) {
			webView.loadUrl(currentPageUrl);
		} else {
			SyncManager.getInstance(getApplicationContext()).loadWall(webView, this);
		}
	}
}
