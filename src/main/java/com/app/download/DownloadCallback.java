/*
 * Receives the intents and downloaded files that a download task produces.
 */
package com.app.download;

import android.content.Intent;

import java.io.File;

interface DownloadCallback {
	
	void handleIntent(Intent intent);
	
	void handleFile(File fileName, DownloadTask task);
	
}
