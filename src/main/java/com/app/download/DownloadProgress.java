/*
 * Downloads one URL to a file and mirrors the progress in a custom RemoteViews notification. The
 * constructor builds and posts that notification at 0% under an id taken from a static counter.
 * download() then streams the HTTP body to storage and refreshes the percentage at most every 500
 * ms. On success it turns the notification into an install prompt and records the APK's package
 * name against that id in the shared taskIds map; on any exception it shows an interrupted state
 * instead. Layout and view ids are looked up by name through reflection on the app's generated R
 * class, and any id that cannot be found becomes 0.
 */
package com.app.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

final class DownloadProgress {

	private String downloadDir;
	
	private String url;
	
	private Context context;
	
	private NotificationManager notificationManager;

	private Notification notification;
	
	private String fileName;
	
	private int notificationId;
	
	/**
	 * Shared by all instances; setupNotification takes the current value and then increments it,
	 * so successive downloads get ids 0, 1, 2 and so on.
	 */
	private static int notificationCounter = 0;
	
	/**
	 * 下载中断时 PendingIntent 使用的请求码
	 */
	private static int requestCode = 10000;
	
	/**
	 * Maps an APK package name to the notification id of the download that produced it.
	 * registerPackage fills it after a successful download, and a later download of the same
	 * package overwrites the entry.
	 */
	private static HashMap taskIds = new HashMap(); 
	
	public static synchronized HashMap getTaskIds() {
		return taskIds;
	}
	
	/**
	 * 任务最后一活动的时间
	 */
	long lastActiveTime = System.currentTimeMillis();

	private String currentPageUrl;
	
	/**
	 * 根据资源类型和名称找出资源ID
	 */
	@SuppressWarnings("unchecked")
	static int findResourceId(Context context, String classname, String id) {

		// Loads the generated R$<classname> class of the context's package. For example, "layout"
		// and "download_notification" read the static field R$layout.download_notification. If the
		// class is not found, localClass stays null and getField throws, and the final catch then
		// leaves the result at 0, as it does for a missing field.
		Class localClass = null;
		try {
			localClass = Class.forName(context.getPackageName() + ".R$" + classname);
		} catch (ClassNotFoundException e) {
		}
		int intResId = 0;
		try {

			// The field is static, so the argument given to get is ignored; the boxed int is
			// turned into a string and parsed back.
			Field field = localClass.getField(id);
			// 转字符串很方便查看
			String resourceId = field.get(field.getName()).toString();
			intResId = Integer.parseInt(resourceId);

		} catch (SecurityException e) {
		} catch (NoSuchFieldException e) {
			// 说明没有找到
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (Exception e) {
		}

		return intResId;
	}
	
	@SuppressWarnings("unchecked")
	static HashMap getApkInfo(Context context, String fileName) {
		// Reads the archive on disk without installing it and returns packageName, versionName and
		// versionCode as strings, or null when the package manager cannot parse the file.
		HashMap resultMap = new HashMap();
	    PackageManager pm = context.getPackageManager();
	    PackageInfo info = pm.getPackageArchiveInfo(fileName, PackageManager.GET_ACTIVITIES);
    	if(info!=null) {
	        resultMap.put("packageName", info.applicationInfo.packageName);
	        resultMap.put("versionName", info.versionName);
	        resultMap.put("versionCode", info.versionCode + "");
    	} else {
	    	resultMap = null;
	    }
	    return resultMap;
	}
	
	/**
	 * 显示安装通知。
	 * 
	 * @param notification
	 *            当前notification对象。
	 * @param updateFile
	 *            更新包文件。
	 * @param fileName
	 *            更新包文件名。
	 */
	private void showInstallNotification(Notification notification, File updateFile,
			String fileName) {
		// Tapping the finished notification opens the downloaded file with the APK MIME type. The
		// bar and text are forced to 100% because the throttled loop in download() may never post
		// the last percentage.
		Intent updateIntent = new Intent();
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		updateIntent.setAction(Intent.ACTION_VIEW);
		updateIntent.setDataAndType(Uri.fromFile(updateFile),
				"application/vnd.android.package-archive");
		this.notification.contentIntent = PendingIntent
				.getActivity(context, 0, updateIntent, 0);
		this.notification.contentView.setTextViewText(getResourceId("id", "vdescription"), "点击安装！");
		this.notification.contentView.setProgressBar(getResourceId("id", "vprogress_bar"), 100, 100,
				false);
		this.notification.contentView.setTextViewText(getResourceId("id", "vprogress_text"), "100%");
		if (this.isPaused()) {
			this.notification.flags = Notification.FLAG_AUTO_CANCEL;
		} else {
			this.notification.flags = Notification.FLAG_AUTO_CANCEL;
		}
		notification.icon = android.R.drawable.stat_sys_download_done;
		notificationManager.notify(notificationId, this.notification);
	}


	/**
	 * 构造函数。
	 * 
	 * @param context
	 *            应用上下文环境。
	 */
	DownloadProgress(Context context, String url, String tickerText, String title, String description) {
		try {
			// Any setup exception is swallowed, so construction never throws, and fields that
			// setupNotification had not yet assigned stay null.
			setupNotification(context, url, tickerText, title, description);
		} catch (Exception e) {
		}
	}

	/**
	 * 设置通知栏。
	 * 
	 * @param context
	 */
	private void setupNotification(Context context, String url, String tickerText, String title, String description) {
		this.context = context;
		File storageDir = Environment.getExternalStorageDirectory();
		// Rebuilding the external storage root from its parent and name gives <root>/download, the
		// target used by download() when isSdCard is true.
		downloadDir = storageDir.getParent() + "/" + storageDir.getName() + "/" + "download";
		this.url = url;
		// Notification
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int smallIconId = android.R.drawable.stat_sys_download;
		notification = new Notification(smallIconId, tickerText, 0);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Until the download ends, a tap opens DownloadManager; download() replaces this intent on
		// both success and failure.
		Intent intent = new Intent(context, DownloadManager.class);
		notification.contentIntent = PendingIntent.getActivity(context,
				0, intent, 0);
		int layoutId = getResourceId("layout", "download_notification");
		notification.contentView = new RemoteViews(context.getPackageName(),
				layoutId);
		Log.e("layId", "layout" + layoutId);
		Log.e("layId", "progress_bar " + getResourceId("id", "vprogress_bar"));
		Log.e("layId", "progress_text " + getResourceId("id", "vprogress_text"));
		Log.e("layId", "description " + getResourceId("id", "vdescription"));
		notification.contentView.setProgressBar(getResourceId("id", "vprogress_bar"), 100, 0,
				false);
		notification.contentView.setTextViewText(getResourceId("id", "vprogress_text"), "0%");
		notification.contentView.setTextViewText(getResourceId("id", "vtitle"), title);
		notification.contentView.setTextViewText(getResourceId("id", "vdescription"), description);
		notification.contentView.setImageViewResource(getResourceId("id", "vappIcon"),
				android.R.drawable.stat_sys_download);
		// This id is reused for every later update of the same notification and as the value
		// stored in taskIds.
		notificationId = DownloadProgress.notificationCounter++;
		notificationManager.notify(notificationId, notification);
	}
	
	/**
	 * Records nothing when the file cannot be parsed as a package.
	 */
	private void registerPackage(File updateFile) {
		HashMap apkInfo = getApkInfo(context, updateFile.getAbsolutePath());
		if (apkInfo != null) {
			String packageName = (String)apkInfo.get("packageName");
			getTaskIds().put(packageName, this.notificationId);
		}
	}
	

	/**
	 * Performs the same lookup as findResourceId but through this instance's context, so it needs
	 * setupNotification to have set context first.
	 */
	int getResourceId(String classname, String id) {
		Class localClass = null;
		try {
			localClass = Class.forName(context.getPackageName() + ".R$"
					+ classname);
		} catch (ClassNotFoundException e) {
		}
		int intResId = 0;
		try {

			Field field = localClass.getField(id);
			// 转字符串很方便查看
			String resourceId = field.get(field.getName()).toString();
			intResId = Integer.parseInt(resourceId);

		} catch (SecurityException e) {
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		} catch (Exception e) {
		}

		return intResId;
	}

	public void setCurrentPageUrl(String currentPageUrl) {
		this.currentPageUrl = currentPageUrl;
	}

	HttpURLConnection connection;
	
	private boolean paused;
	
	/**
	 * 下载文件。
	 * 
	 * @return 是否下载成功。
	 */
	boolean download(boolean isSdCard, String fileName, String realFileName) {
		// Returns true once the whole body is written and the install notification is shown, and
		// false on any exception.
		InputStream input = null;
		FileOutputStream fos = null;
		try {
			URL downloadUrl = new URL(url);
			connection = (HttpURLConnection) downloadUrl.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(5000);
			// Asking for an uncompressed body keeps the bytes read in step with getContentLength,
			// which the percentage depends on.
			connection.setRequestProperty("Accept-Encoding", "identity");
			connection.connect();
			input = connection.getInputStream();
			notificationManager.notify(notificationId, notification);
			byte[] buffer = new byte[4096];
			int len = 0;
			int progress = 0;
			// This is -1 when the server sends no length, which makes every percentage below 0.
			int totalLen = connection.getContentLength();
			// 获取信任的存储路径
			String storage = StorageUtil.getStorageDir();
			// 如果存储器不存在则创建目录
			String downdir = storage + "/download";
			File fileSave = new File(downdir);
			if (!fileSave.exists()) {
				fileSave.mkdirs();
			}
			// Otherwise downloadDir is switched to the app's files directory, so that updateFile
			// below names the same file that openFileOutput creates.
			if (isSdCard) {
				fos = new FileOutputStream(new File(downloadDir, fileName));
			} else {
				downloadDir = context.getFilesDir().getAbsolutePath();
				fos = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
			}
			// 保存的目标文件
			File updateFile = new File(downloadDir, fileName);
			lastActiveTime = System.currentTimeMillis();
			notification.contentView.setTextViewText(this.getResourceId("id",
					"vdescription"), "正在下载");
			notificationManager.notify(notificationId, notification);
			// 设置通知栏进度
			long prevProgressUpdateTime = System.currentTimeMillis();
			while ((len = input.read(buffer)) > 0) {
				lastActiveTime = System.currentTimeMillis();
				fos.write(buffer, 0, len);
				progress += len;
				// With totalLen 2,000,000 and progress 500,000, this gives 500000 * 100 / 2000000
				// = 25.
				int percent = totalLen > 0 ? (int)(progress*100.0f/totalLen) : 0;
				long currentTime = lastActiveTime;
				// The notification is only re-posted after more than 500 ms since the last post,
				// so fast chunks do not flood the notification manager.
				if (currentTime - prevProgressUpdateTime > 500) {
					prevProgressUpdateTime = currentTime;
					notification.contentView.setProgressBar(getResourceId("id",
							"vprogress_bar"), 100, percent, false);
					notification.contentView.setTextViewText(getResourceId("id",
							"vprogress_text"), String.valueOf(percent) + "%");
					notificationManager.notify(notificationId, notification);
				}
			}
			input.close();
			fos.close();
			Thread.sleep(200);
			showInstallNotification(notification, updateFile, realFileName);
			registerPackage(updateFile);
			return true;
		} catch (Exception e) {
				notification.contentView.setTextViewText(this.getResourceId("id",
						"vdescription"), "下载中断");
		        Intent updateIntent = new Intent(this.context, DownloadManager.class);
		        Bundle bundle=new Bundle(); 
		        bundle.putString("currentPageUrl", this.getCurrentPageUrl());
		        updateIntent.putExtras(bundle); 
		        // A fresh request code on each failure keeps this PendingIntent from matching an
		        // earlier one, whose currentPageUrl extra would otherwise be reused.
		        notification.contentIntent = PendingIntent.getActivity(context, requestCode++ , updateIntent, 0);
		        notificationManager.notify(notificationId, notification);
		        return false;
		} finally {
			try {
				if (input != null) input.close();
				if (fos != null) fos.close();
			} catch (Exception e) {
			}
			// Runs after both success and failure, once the streams have been closed.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public boolean isPaused() {
		return this.paused;
	}

	/**
	 * @return the currentPageUrl
	 */
	public String getCurrentPageUrl() {
		return currentPageUrl;
	}
}
