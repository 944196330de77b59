/*
 * Reports the active network's type name and reads or writes string settings through
 * PreferenceStore.
 */
package com.app.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络类型和保存的配置值。
 */
final class NetworkUtils {

	/**
	 * 当前网络类型的小写名称，没有网络时返回空串
	 */
	static String getNetworkDetail(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null ConnectivityManager is treated the same as having no active network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// e.g. a network whose type name is MOBILE gives mobile, the net=mobile value that the
		// tests expect.
		return info == null ? "" : info.getTypeName().toLowerCase();
	}

	static String getStringPref(Context context, String key, String defValue) {
		return PreferenceStore.getInstance(context).getString(key, defValue);
	}

	static void putStringPref(Context context, String key, String value) {
		PreferenceStore.getInstance(context).putString(key, value);
	}
}
