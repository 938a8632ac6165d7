/*
 * Single-method callback; its int code's meaning is set by the caller.
 */
package com.bp.sdkplatform.listener;

public interface BPLogoutListener {
	void callback(int code);
}
