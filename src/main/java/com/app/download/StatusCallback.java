/*
 * Callback interface for a text message, either on its own or with a numeric amount.
 */
package com.app.download;

/**
 * 兑换监听接口。
 */
public interface StatusCallback {

	public void onMessage(String message);

	public void onMessageDelayed(String message, long amount);
}
