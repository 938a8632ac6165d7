/*
 * Two-callback interface that BPTradeUtils registers with BPPublicActivity before opening a
 * dialog.
 */
package com.bp.sdkplatform.util;

public interface BPPopuAction {
	void actionSure();

	void actionCancle();
}
