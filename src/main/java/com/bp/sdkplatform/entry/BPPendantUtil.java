/*
 * Forwards hiding to TYPendantUtil. Keeps the new-message flag as an int in BPPendantPrefUtil
 * under pendant_new: 1 after BPPendantShowNew and 0 after BPPendantDestroyNew.
 */
package com.bp.sdkplatform.entry;

import android.content.Context;

import com.bp.sdkplatform.share.BPPendantPrefUtil;

/**
 * 悬浮窗的隐藏与新消息标记; 悬浮窗本身由TYPendantUtil管理
 */
public class BPPendantUtil {
	public static final String BP_PENDANT_NEW = "pendant_new";
	private static BPPendantUtil mPendantUtil;

	/**
	 * Created on the first call and reused afterwards.
	 */
	public static BPPendantUtil getInstance() {
		if (mPendantUtil == null) {
			mPendantUtil = new BPPendantUtil();
		}
		return mPendantUtil;
	}

	public void BPHidePendantWindow(Context context) {
		TYPendantUtil.getInstance().TYHidePendantWindow(context);
	}

	// 有新消息
	public void BPPendantShowNew(Context context) {
		BPPendantPrefUtil.getInstance(context).setIntPref(BP_PENDANT_NEW, 1);
	}

	// 消息已读
	public void BPPendantDestroyNew(Context context) {
		BPPendantPrefUtil.getInstance(context).setIntPref(BP_PENDANT_NEW, 0);
	}
}
