/*
 * Runs Sina Weibo login in two asynchronous stages. authorize opens the OAuth dialog,
 * WeiboLoginAuthListener turns the returned bundle into an access token, and requestListener
 * receives the user profile fetched with that token. Errors end in sinaLoginListener.onFailed and
 * a user cancel ends in onCancel. A successful profile read calls onComplete after the Weibo id is
 * saved to preferences. Both listener objects read sinaLoginListener, so initLogin must run before
 * either of them can be called.
 */
package com.bp.sdkplatform.login;

import android.app.Activity;
import android.os.Bundle;

import com.bp.sdkplatform.util.PrefUtil;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.json.JSONObject;

/**
 * @ClassName BPSinaLogin
 * @Description 新浪微博登陆
 */
public class BPSinaLogin {

	private Activity activity = null;
	
	/** 新浪微博访问令牌 */
    public Oauth2AccessToken accessToken;
	/**新浪微博*/
	private Weibo mWeibo = null;
	
	public BPSinaLoginListener sinaLoginListener = null;
	
	
	public BPSinaLogin(Activity activity){
		this.activity = activity;
	}
	
	public void initLogin(BPSinaLoginListener loginListener){
		this.sinaLoginListener = loginListener;
		mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://api.weibo.com/oauth2/default.html");
		mWeibo.authorize(activity, new WeiboLoginAuthListener());
	}
	
	/**
	 * 新浪微博授权认证监听器
	 */
	public class  WeiboLoginAuthListener implements WeiboAuthListener {

		@Override
		public void onCancel() {
			sinaLoginListener.onCancel();
		}

		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			String uid = values.getString("uid");
			// expires_in arrives as a string and is passed unchanged to the token constructor.
			accessToken = new Oauth2AccessToken(token, expires_in);
			// The user lookup runs only for a valid session; otherwise the login has failed.
			if (accessToken.isSessionValid()) {
				UsersAPI usersAPI = new UsersAPI(accessToken);
				// The uid from the authorization bundle is parsed to a long. The profile reply
				// goes to requestListener rather than back here.
				usersAPI.show(Long.parseLong(uid), requestListener);
			} else {
				sinaLoginListener.onFailed("access token invalid");
			}
			
		}

		@Override
		public void onError(WeiboDialogError e) {
			sinaLoginListener.onFailed(e.getMessage());
		}

		@Override
		public void onWeiboException(WeiboException e) {
			sinaLoginListener.onFailed(e.getMessage());
		}

	}
	
	/**
	 * 请求新浪用户信息监听器类
	 */
	public RequestListener requestListener = new RequestListener() {

		@Override
		public void onIOException(IOException e) {
			sinaLoginListener.onFailed(e.getMessage());
		}

		@Override
		public void onError(WeiboException e) {
			sinaLoginListener.onFailed(e.getMessage());
		}

		@Override
		public void onComplete(String response) {

			if (response != null) {
				
				try {
					JSONObject obj = new JSONObject(response);
					// getString throws when "id" or "screen_name" is missing, so either gap lands
					// in the catch and is reported as a failure.
					String userSinaId = obj.getString("id");
					String sinaNickName = obj.getString("screen_name");

					PrefUtil.setSinaOpenId(activity, userSinaId);
					sinaLoginListener.onComplete(userSinaId, sinaNickName);
				}catch (Exception e) {
					e.printStackTrace();
					sinaLoginListener.onFailed(e.getMessage());
				}
			}
		}
	};
}
