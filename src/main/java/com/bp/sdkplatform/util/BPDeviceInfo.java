/*
 * Reports brand and OS release from Build. Returns a device id that, once stored in preferences,
 * is reused on every later call.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class BPDeviceInfo {
	private static final String PREF_NAME = "bp_device_info";
	private static final String KEY_DEVICE_ID = "device_id";

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	// 设备唯一标识：ANDROID_ID，取不到时生成一个并保存，之后不变
	public static String getNewDeviceId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String deviceId = sp.getString(KEY_DEVICE_ID, "");
		// The first saved id wins, so later ANDROID_ID values are ignored until the preferences
		// are cleared.
		if (!"".equals(deviceId)) return deviceId;
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (deviceId == null || "".equals(deviceId)) {
			// The fallback is a random UUID without its four dashes, 32 hex characters.
			deviceId = UUID.randomUUID().toString().replace("-", "");
		}
		sp.edit().putString(KEY_DEVICE_ID, deviceId).commit();
		return deviceId;
	}
}
