package com.app.download;

/**
 * 进度监听接口。
 * 
 */
public interface ProgressListener {

	/**
	 * 通知进度信息。
	 * 
	 * @param messageName
	 *            消息标识。
	 * @param messageProgress
	 *            消息内容。
	 */
	public void onProgress(String messageName, long messageProgress);
	
	/**
	 * Text counterpart of onProgress, for messages without a progress value.
	 */
	public void onMessage(String message);
}
