/*
 * Wraps one private SharedPreferences file for int settings, created once and shared by all
 * callers.
 */
package com.bp.sdkplatform.share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 悬浮窗的配置 (位置, 新消息标记)
 */
public class BPPendantPrefUtil {
	private static final String PREF_NAME = "bp_pendant";
	private static BPPendantPrefUtil mInstance;
	private SharedPreferences mPref;

	private BPPendantPrefUtil(Context context) {
		// Uses the application context, so the singleton does not hold an Activity.
		mPref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized BPPendantPrefUtil getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new BPPendantPrefUtil(context);
		}
		return mInstance;
	}

	public int getIntPref(String key, int defValue) {
		return mPref.getInt(key, defValue);
	}

	public void setIntPref(String key, int value) {
		// commit writes synchronously and blocks until the value is stored.
		mPref.edit().putInt(key, value).commit();
	}
}
