/*
 * Callback with one no-argument method, signalling only that the event happened.
 */
package com.bp.sdkplatform.listener;

public interface BPPlatformExitListener {
	void callback();
}
