/*
 * onComplete delivers an open id and nickname; onFailed delivers the reason as text.
 */
package com.bp.sdkplatform.login;

public interface BPQQLoginListener {
	void onComplete(String openId, String nickName);

	void onFailed(String exceptionReason);
}
