/*
 * Reads and writes strings in the private SharedPreferences file named by FILE_NAME.
 */
package com.app.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在一个 SharedPreferences 文件里的键值。
 */
final class PreferenceStore {

	private static final String FILE_NAME = "com.app.download";

	private final SharedPreferences preferences;

	private PreferenceStore(Context context) {
		preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Creates a new wrapper on each call, but every wrapper opens the same named file, so all of
	 * them see the same data.
	 */
	static PreferenceStore getInstance(Context context) {
		return new PreferenceStore(context);
	}

	String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	void putString(String key, String value) {
		// commit writes synchronously, so the value is stored by the time putString returns.
		preferences.edit().putString(key, value).commit();
	}
}
