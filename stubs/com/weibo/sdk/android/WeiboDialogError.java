// Stand-in for the old Sina Weibo Android SDK 2.x (no registry serves it): WeiboDialogError.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	public WeiboDialogError(String msg) {
		super(msg);
	}
}
