/*
 * Wraps android.util.Log so that every call does nothing unless the public DEBUG flag is set.
 * String.valueOf turns a null message into the text "null" before it is logged.
 */
package com.bp.sdkplatform.util;

public class Log {
	public static boolean DEBUG = false;

	public static void d(String tag, String msg) {
		if (DEBUG) android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (DEBUG) android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (DEBUG) android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (DEBUG) android.util.Log.w(tag, String.valueOf(msg));
	}
}
