// Stand-in for the old Sina Weibo Android SDK 2.x (no registry serves it): Weibo sign-in, answering with an identity it keeps for the process.
package com.weibo.sdk.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Random;
import java.util.UUID;

public class Weibo {
	private static Weibo mInstance = null;

	/** 本进程内的微博身份 */
	private static final long UID = 1000000000L + new Random().nextInt(900000000);
	private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");
	private static final String EXPIRES_IN = "157679999";
	private static final String SCREEN_NAME = "微博用户" + UID % 10000;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (mInstance == null) {
			mInstance = new Weibo();
		}
		return mInstance;
	}

	public static long getUid() {
		return UID;
	}

	public static String getToken() {
		return TOKEN;
	}

	public static String getScreenName() {
		return SCREEN_NAME;
	}

	/**
	 * Posts onComplete to the main thread at once and never reports an error or cancel, whereas
	 * the SDK shows a sign-in dialog first.
	 */
	public void authorize(Activity activity, final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bundle values = new Bundle();
				values.putString("access_token", TOKEN);
				values.putString("expires_in", EXPIRES_IN);
				values.putString("uid", String.valueOf(UID));
				listener.onComplete(values);
			}
		});
	}
}
