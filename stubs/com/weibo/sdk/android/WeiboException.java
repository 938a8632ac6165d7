// Stand-in for the old Sina Weibo Android SDK 2.x (no registry serves it): WeiboException.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	public WeiboException(String msg) {
		super(msg);
	}
}
