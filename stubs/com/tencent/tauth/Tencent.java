// Stand-in for the QQ sign-in SDK (Tencent open SDK): signs in at once with an identity it keeps for the process.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

import org.json.JSONObject;

public class Tencent {

	/** 本进程内的 QQ 身份 */
	private static final String OPENID = UUID.randomUUID().toString().replace("-", "").toUpperCase();
	private static final String NICKNAME = "QQ用户" + OPENID.substring(0, 4);

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Calls back at once with only openid and nickname, whereas the SDK opens QQ authorization and
	 * answers later.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		try {
			JSONObject identity = new JSONObject();
			identity.put("openid", OPENID);
			identity.put("nickname", NICKNAME);
			listener.onComplete(identity);
		} catch (Exception e) {
			listener.onError(e.getMessage());
		}
		return 0;
	}
}
