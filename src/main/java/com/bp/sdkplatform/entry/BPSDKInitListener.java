/*
 * Callback with one success and one failure method, neither carrying data.
 */
package com.bp.sdkplatform.entry;

public interface BPSDKInitListener {
	void onFinished();

	void onFailed();
}
