// Stand-in for the old Sina Weibo Android SDK 2.x (no registry serves it): UsersAPI (users/show), answering from the identity Weibo keeps.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONObject;

public class UsersAPI {
	private Oauth2AccessToken mToken;

	public UsersAPI(Oauth2AccessToken token) {
		mToken = token;
	}

	/**
	 * Answers on a new thread from Weibo's kept identity, with only id and screen_name, whereas
	 * the SDK queries the Weibo server.
	 */
	public void show(final long uid, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!mToken.isSessionValid() || !Weibo.getToken().equals(mToken.getToken())) {
					listener.onError(new WeiboException("{\"error\":\"invalid_access_token\",\"error_code\":21332}"));
					return;
				}
				if (uid != Weibo.getUid()) {
					listener.onError(new WeiboException("{\"error\":\"User does not exists!\",\"error_code\":20003}"));
					return;
				}
				try {
					JSONObject o = new JSONObject();
					o.put("id", uid);
					o.put("screen_name", Weibo.getScreenName());
					listener.onComplete(o.toString());
				} catch (Exception e) {
					listener.onError(new WeiboException(e.getMessage()));
				}
			}
		}).start();
	}
}
