/*
 * Single-method callback that receives one int result code.
 */
package com.bp.sdkplatform.listener;

public interface BPInitDidFinishListener {
	void callback(int code);
}
