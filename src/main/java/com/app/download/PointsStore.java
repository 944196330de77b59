/*
 * Static values shared across the library; getSnuid returns snuid, which is empty until it is set.
 */
package com.app.download;

/**
 * 最近一次得到的积分、货币名称和打开墙页的用户。
 */
final class PointsStore {

	static long points;

	static String currencyName = "";

	/**
	 * 最近一次打开墙页时的 publisher_user_id
	 */
	static String snuid = "";

	static String getSnuid() {
		return snuid;
	}
}
