// Stand-in for the Reyun TrackingIO ad-tracking SDK (vendor jar, no registry serves it): records the calls it gets.
package com.reyun.sdk;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Only appends each call to calls; the Reyun SDK sends these events to its servers.
 */
public class TrackingIO {
	/** 收到的调用，按顺序，如 "setEvent(name)" */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	public static volatile boolean heartBeat = false;

	private static Context sContext = null;
	private static final String DEVICE_ID = UUID.randomUUID().toString();

	private static void record(String call) {
		calls.add(call);
	}

	public static void initWithKeyAndChannelId(Context ctx, String appKey, String channelId) {
		sContext = ctx.getApplicationContext();
		record("initWithKeyAndChannelId(" + appKey + "," + channelId + ")");
	}

	public static void startHeartBeat(Context ctx) {
		heartBeat = true;
		record("startHeartBeat()");
	}

	public static void exitSdk() {
		heartBeat = false;
		record("exitSdk()");
	}

	public static boolean isAppOnForeground() {
		if (sContext == null) {
			return false;
		}
		ActivityManager am = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procs = am.getRunningAppProcesses();
		if (procs != null) {
			for (ActivityManager.RunningAppProcessInfo p : procs) {
				if (p.processName.equals(sContext.getPackageName())
						&& p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
		}
		return false;
	}

	public static void setRegisterWithAccountID(String accountId) {
		record("setRegisterWithAccountID(" + accountId + ")");
	}

	public static void setLoginSuccessBusiness(String accountId) {
		record("setLoginSuccessBusiness(" + accountId + ")");
	}

	public static void setPayment(String orderId, String paymentType, String currencyType, float amount) {
		record("setPayment(" + orderId + "," + paymentType + "," + currencyType + "," + amount + ")");
	}

	public static void setPaymentStart(String orderId, String paymentType, String currencyType, float amount) {
		record("setPaymentStart(" + orderId + "," + paymentType + "," + currencyType + "," + amount + ")");
	}

	public static void setEvent(String eventName) {
		record("setEvent(" + eventName + ")");
	}

	public static void setProfile(Map<String, Object> profile) {
		record("setProfile(" + profile + ")");
	}

	public static String getDeviceId() {
		return DEVICE_ID;
	}
}
