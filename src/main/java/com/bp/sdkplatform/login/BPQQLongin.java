/*
 * Starts a QQ login through the Tencent SDK and passes the outcome to one BPQQLoginListener. On
 * success the openid is saved to preferences before the listener is told.
 */
package com.bp.sdkplatform.login;

import android.app.Activity;

import com.bp.sdkplatform.util.PrefUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

/**
 * @ClassName BPQQLongin
 * @Description qq登陆类
 */
public class BPQQLongin {

	private Activity activity = null;

	private Tencent mTencent = null;

	public BPQQLoginListener qqLoginListener = null;

	public BPQQLongin(Activity activity) {
		this.activity = activity;
	}

	public void initLogin(BPQQLoginListener loginListener) {
		// The listener has to be stored before login starts, because the anonymous callback reads
		// this field when the SDK answers.
		this.qqLoginListener = loginListener;
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
		mTencent.login(activity, "get_simple_userinfo", new IUiListener() {

			@Override
			public void onComplete(Object response) {
				try {
					JSONObject obj = (JSONObject) response;
					String openId = obj.getString("openid");
					String nickName = obj.optString("nickname");
					// 保存QQ OpenId，供下次自动登录使用
					PrefUtil.setQQOpenId(activity, openId);
					qqLoginListener.onComplete(openId, nickName);
				} catch (Exception e) {
					// Reached when the response is not a JSONObject or has no "openid". A missing
					// nickname does not land here, because optString just gives an empty string.
					qqLoginListener.onFailed(e.getMessage());
				}
			}

			@Override
			public void onError(String error) {
				qqLoginListener.onFailed(error);
			}
		});
	}
}
