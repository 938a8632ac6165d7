/*
 * finishLogin reports a code; onCanceled signals cancellation without any code.
 */
package com.bp.sdkplatform.listener;

public interface BPLoginListener {
	// 0 成功，1 失败
	void finishLogin(int code);

	void onCanceled();
}
