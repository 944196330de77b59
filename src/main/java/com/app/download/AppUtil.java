/*
 * Sends blocking HTTP GET or form-POST requests and returns the response body decoded as UTF-8, or
 * null on any failure. The three request methods append params directly to the url and all go
 * through send. They differ only in their timeouts and in whether they post a body. getUrlSuffix
 * builds one wall-URL parameter from the value saved in PreferenceStore.
 */
package com.app.download;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 请求工具类。请求失败时返回 null。
 */
final class AppUtil {

	/**
	 * Fifteen seconds, used for both the connect and the read timeout unless requestWithTimeout
	 * passes its own.
	 */
	private static final int TIMEOUT = 15000;

	String request(String url, String params) {
		return send(url + params, null, TIMEOUT, TIMEOUT);
	}

	String requestWithTimeout(String url, String params, int connectMs, int readMs) {
		return send(url + params, null, connectMs, readMs);
	}

	/**
	 * 以 POST 方式发送表单内容 content
	 */
	String requestWithContent(String url, String params, String content) {
		return send(url + params, content, TIMEOUT, TIMEOUT);
	}

	/**
	 * 墙页地址的后缀：是否显示金额
	 */
	static String getUrlSuffix(Context context) {
		// When nothing has been saved this yields "&is_show_money=" with an empty value.
		return "&is_show_money=" + PreferenceStore.getInstance(context).getString("is_show_money_key", "");
	}

	private String send(String address, String content, int connectMs, int readMs) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setConnectTimeout(connectMs);
			connection.setReadTimeout(readMs);
			// A non-null content makes this a POST with a form body; null leaves a plain GET.
			if (content != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream output = connection.getOutputStream();
				output.write(content.getBytes("UTF-8"));
				output.close();
			}
			// Any status other than 200, other 2xx codes included, gives null and the body is not
			// read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 at end of stream, and the > 0 test also stops on a zero-byte read.
			while ((len = input.read(buffer)) > 0) {
				body.write(buffer, 0, len);
			}
			input.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
