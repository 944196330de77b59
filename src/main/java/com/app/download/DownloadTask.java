/*
 * Runnable that derives a file name from the download URL and hands the download to
 * DownloadProgress, together with the page it came from.
 */
package com.app.download;

import android.content.Context;
import android.webkit.URLUtil;

/**
 * 下载任务：在自己的线程里下载文件，通知栏显示进度。
 */
class DownloadTask implements Runnable {

	private final Context context;
	private final String url;
	private final String pageUrl;

	DownloadTask(Context context, String url, String pageUrl) {
		this.context = context;
		this.url = url;
		this.pageUrl = pageUrl;
	}

	public void run() {
		// With a null disposition and MIME type the name comes from the URL alone, e.g.
		// .../files/app.apk gives app.apk.
		String name = URLUtil.guessFileName(url, null, null);
		DownloadProgress progress = new DownloadProgress(context, url, "开始下载", name, "等待下载");
		progress.setCurrentPageUrl(pageUrl);
		// The flag is true only when StorageUtil reports a storage directory.
		progress.download(StorageUtil.getStorageDir() != null, name, name);
	}
}
