/*
 * Receives a single text message through one callback.
 */
package com.app.download;

/**
 * 消息监听接口。
 * 
 */
public interface MessageListener {
	
	public void onMessage(String message);
}
