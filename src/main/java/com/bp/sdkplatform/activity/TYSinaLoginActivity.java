/*
 * Runs Sina Weibo login the same way as the QQ flow. BPSinaLogin authorises and passes the Sina
 * user id and nickname to authListener. That listener stores the id in BPUserInfo and starts the
 * platform login through BPLoginUtil.sinaLogin. The page closes on a cancelled or failed
 * authorisation, with a toast on failure, and on any outcome of the platform login.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.login.BPSinaLogin;
import com.bp.sdkplatform.login.BPSinaLoginListener;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;

/**
 * 新浪微博登录
 */
public class TYSinaLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BPPlatformEntry.getInstance().initScreenOrientation(this);
		setContentView(MResource.findLayout(this, "ty_weibo_login"));
		new BPSinaLogin(this).initLogin(authListener);
	}

	private BPSinaLoginListener authListener = new BPSinaLoginListener() {
		@Override
		public void onComplete(String userSinaId, String sinaNickName) {
			// Stored first because the password change screen encrypts this id as its key when the
			// login type is 1.
			BPUserInfo.getInstance().setSinaUserId(userSinaId);
			BPLoginUtil.sinaLogin(TYSinaLoginActivity.this, userSinaId, sinaNickName, loginListener);
		}

		@Override
		public void onFailed(String reason) {
			BPToast.makeText(TYSinaLoginActivity.this, MResource.findString(TYSinaLoginActivity.this, "bp_login_failed"));
			finish();
		}

		@Override
		public void onCancel() {
			finish();
		}
	};

	/** 平台登录完成后关闭本页面 */
	private BPSinaLoginListener loginListener = new BPSinaLoginListener() {
		@Override
		public void onComplete(String userSinaId, String sinaNickName) {
			finish();
		}

		@Override
		public void onFailed(String reason) {
			finish();
		}

		@Override
		public void onCancel() {
			finish();
		}
	};
}
