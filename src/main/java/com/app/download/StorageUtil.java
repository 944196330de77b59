/*
 * Resolves the external storage root and keeps Properties files in its Android folder. Both
 * methods create that folder when it is missing.
 */
package com.app.download;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 文件存储工具类
 */
final class StorageUtil {
	
	/**
	 * 获取可信路径
	 */
	static String getStorageDir() {
		// Stays null when external storage is not mounted.
		String SDCARD = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			SDCARD = Environment.getExternalStorageDirectory().toString();
		}
		return SDCARD;
	}

	/**
	 * 装载配置信息
	 */
	static Properties loadProperties(String filename) {
		Properties props = new Properties();
		FileInputStream input = null;
		String storage = getStorageDir();
		try {
			// 新建
			File saveDir = new File(storage + "/Android");
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}
			File config = new File(storage + "/Android", filename);
			input = new FileInputStream(config);
			props.load(input);
		} catch (Exception e) {
			// Any failure, including a missing file, yields an empty Properties object rather than
			// an exception.
			props = new Properties();
		} finally {
			try {
				if (input != null)
					input.close();
			} catch (IOException e) {
			}
		}
		return props;
	}

	/**
	 * 写入配置信息
	 */
	static void saveProperties(Properties prop, String filename) {
		FileOutputStream out = null;
		String storage = getStorageDir();
		// The timestamp is written into the caller's object before saving, and write failures are
		// ignored silently.
		prop.put("LastSaveTime", System.currentTimeMillis() + "");
		try {
			File saveDir = new File(storage + "/Android");
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}
			File config = new File(storage + "/Android", filename);
			out = new FileOutputStream(config);
			prop.save(out, null);
		} catch (Exception e) {
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}
}
