/*
 * mEnterTime is set when the class first loads and reset by clearRecords; 12,345,678 ms gives
 * "12345".
 */
package com.bp.sdkplatform.util;

// 统计：记录进入游戏的时间（秒）
public class BPTongJi {
	private static String mEnterTime = now();

	public static String getEnterTime() {
		return mEnterTime;
	}

	public static void clearRecords() {
		mEnterTime = now();
	}

	private static String now() {
		return System.currentTimeMillis() / 1000 + "";
	}
}
