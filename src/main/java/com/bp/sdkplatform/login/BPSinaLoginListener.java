/*
 * Three outcomes: completion with user id and nickname, failure with a reason, or cancellation.
 */
package com.bp.sdkplatform.login;

public interface BPSinaLoginListener {
	void onComplete(String userSinaId, String sinaNickName);

	void onFailed(String exceptionReason);

	void onCancel();
}
