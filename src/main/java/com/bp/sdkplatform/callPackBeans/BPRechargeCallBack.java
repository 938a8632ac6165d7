/*
 * Each message posted to getHandler reaches bpGetPayResult on the main thread, with msg.what as
 * the code and msg.obj as text; a null obj arrives as "null".
 */
package com.bp.sdkplatform.callPackBeans;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 充值结果回调：0 成功，1 失败，4 取消
 */
public abstract class BPRechargeCallBack {

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			bpGetPayResult(msg.what, String.valueOf(msg.obj));
		}
	};

	public abstract void bpGetPayResult(int code, String msg);

	public Handler getHandler() {
		return mHandler;
	}
}
