// Stand-in for the QQ sign-in SDK (Tencent open SDK): signs in at once with the identity it keeps.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class Tencent {

	public static String openid = "QQOPENID0000000000000000000000001";
	public static String access_token = "qq_access_token_1";
	public static String nickname = "QQ用户";

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		try {
			JSONObject identity = new JSONObject();
			identity.put("openid", openid);
			identity.put("access_token", access_token);
			identity.put("nickname", nickname);
			identity.put("appid", appId);
			listener.onComplete(identity);
		} catch (Exception e) {
			listener.onError(e.getMessage());
		}
		return 0;
	}
}
