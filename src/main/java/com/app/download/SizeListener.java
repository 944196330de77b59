package com.app.download;

/**
 * 进度监听接口。
 * 
 */
public interface SizeListener {

	/**
	 * 通知大小信息。
	 * 
	 * @param messageSize
	 *            字节数。
	 */
	public void onBytes(long messageSize);
	
	/**
	 * Text counterpart of onBytes, for messages without a byte count.
	 */
	public void onMessage(String message);
}
