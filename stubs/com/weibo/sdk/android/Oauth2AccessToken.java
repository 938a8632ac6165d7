// Stand-in for the old Sina Weibo Android SDK 2.x (no registry serves it): Oauth2AccessToken.
package com.weibo.sdk.android;

import android.text.TextUtils;

public class Oauth2AccessToken {
	private String mToken;
	private long mExpiresTime;

	public Oauth2AccessToken(String token, String expiresIn) {
		mToken = token;
		if (expiresIn != null && !expiresIn.equals("0")) {
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}

	public String getToken() {
		return mToken;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mToken) && (mExpiresTime == 0 || System.currentTimeMillis() < mExpiresTime);
	}
}
