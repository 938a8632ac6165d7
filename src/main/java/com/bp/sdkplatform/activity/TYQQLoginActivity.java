/*
 * Runs QQ login in two stages. BPQQLongin authorises with QQ and reports the open id and nickname
 * to authListener. That listener stores the open id in BPUserInfo and hands both values to
 * BPLoginUtil.qqLogin for the platform login. The activity closes on either outcome of that second
 * stage, or straight after a failed authorisation with a toast.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.login.BPQQLoginListener;
import com.bp.sdkplatform.login.BPQQLongin;
import com.bp.sdkplatform.util.BPLoginUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;

/**
 * QQ登录
 */
public class TYQQLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BPPlatformEntry.getInstance().initScreenOrientation(this);
		setContentView(MResource.findLayout(this, "ty_qq_login"));
		new BPQQLongin(this).initLogin(authListener);
	}

	private BPQQLoginListener authListener = new BPQQLoginListener() {
		@Override
		public void onComplete(String openId, String nickName) {
			// Stored before the platform login so later code, such as the password change key, can
			// read it.
			BPUserInfo.getInstance().setQqOpenId(openId);
			BPLoginUtil.qqLogin(TYQQLoginActivity.this, openId, nickName, loginListener);
		}

		@Override
		public void onFailed(String reason) {
			BPToast.makeText(TYQQLoginActivity.this, MResource.findString(TYQQLoginActivity.this, "bp_login_failed"));
			finish();
		}
	};

	/** 平台登录完成后关闭本页面 */
	private BPQQLoginListener loginListener = new BPQQLoginListener() {
		@Override
		public void onComplete(String openId, String nickName) {
			finish();
		}

		@Override
		public void onFailed(String reason) {
			finish();
		}
	};
}
