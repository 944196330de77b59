/*
 * Holds the server endpoint URLs, the manifest meta-data key names and the parts of the signing
 * key as static state shared by the library. setServer rebuilds every endpoint from one base
 * address. The static initializer sets a local default first, so the endpoints are never null, and
 * each later call replaces all seven at once. getAppId and getCid read the application's manifest
 * meta-data.
 */
package com.app.download;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 服务器地址、渠道和签名参数。
 */
final class EventLog {

	/**
	 * 签名密钥的组成部分，initDeviceInfo 会在 channel 后追加内容
	 */
	static String channel = "offerwall";
	static String signKeyPart = "points";
	static String signSalt = "20120328";

	/**
	 * 渠道号参数名，以及应用在 meta-data 中填写的键
	 */
	static final String cidParamName = "cid";
	static final String cidMetaName = "APP_CID";
	static final String appIdMetaName = "APP_ID";

	static String deviceUrl;
	static String userAccountUrl;
	static String giveUrl;
	static String paramUrl;
	static String metaUrl;
	static String downOkUrl;
	static String adListUrlAlt;

	static {
		setServer("http://localhost:8080");
	}

	/**
	 * 设置服务器地址，例如 http://localhost:8080
	 */
	static void setServer(String server) {
		deviceUrl = server + "/device?";
		userAccountUrl = server + "/account?";
		giveUrl = server + "/give?";
		paramUrl = server + "/param?";
		metaUrl = server + "/meta?";
		downOkUrl = server + "/downok?";
		adListUrlAlt = server + "/wall?";
	}

	static String getAppId(Context context) {
		return getMetaValue(context, appIdMetaName);
	}

	static String getCid(Context context) {
		return getMetaValue(context, cidMetaName);
	}

	/**
	 * 读取应用 meta-data 中的值，没有时返回空串
	 */
	private static String getMetaValue(Context context, String name) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// Values that are not strings are turned into text with toString, so an integer entry
			// reads as its digits.
			Object value = metaData == null ? null : metaData.get(name);
			return value == null ? "" : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			// Reached only when the app's own package name cannot be resolved.
			return "";
		}
	}
}
