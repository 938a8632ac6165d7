// Stand-in for the QQ sign-in SDK's result listener (Tencent open SDK).
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	/**
	 * Takes a String, where the Tencent SDK passes a UiError; onCancel is absent.
	 */
	void onError(String error);
}
