/*
 * Static helpers for MD5 hex digests of text or bytes, single-line Base64 of UTF-8 text, and a
 * device report sent through SyncManager's HTTP client.
 */
package com.app.download;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要、编码和设备上报。
 */
final class SdkUtils {

	/**
	 * 字符串 UTF-8 字节的 MD5，32 位小写十六进制
	 */
	static String hash(String text) {
		try {
			return hashBytes(text.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is required on every Java platform, so this branch is not expected to
			// run.
			throw new IllegalStateException(e);
		}
	}

	static String hashBytes(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes from printing as ffffffxx, and %02x pads
				// with a zero, so 0x0a becomes 0a and the result is always 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String encodeContent(String content) {
		try {
			return Base64.encodeToString(content.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 上报设备信息，不关心返回内容
	 */
	static void reportDevice(Context context, String params) {
		// Blocks the calling thread for as long as AppUtil's 15-second connect and read timeouts
		// allow.
		SyncManager.getInstance(context).httpClient.request(EventLog.deviceUrl, params);
	}
}
