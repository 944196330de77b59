/*
 * Callback interface that receives either a text message or a numeric value.
 */
package com.app.download;

/**
 * 钱包监听接口。
 */
public interface DownloadListener {

	public void reportMessage(String message);

	public void reportProgress(long progress);
}
