/*
 * Keeps at most one loading dialog per instance. showLoading reuses a visible dialog and only
 * updates its text, while hideLoading dismisses it and drops the reference so the next show builds
 * a fresh one.
 */
package com.bp.sdkplatform.util;

import android.content.Context;

import com.bp.sdkplatform.widget.BPProgressDialog;

/**
 * 加载中提示
 */
public class DialogUtil {

	private BPProgressDialog mDialog = null;

	public void showLoading(Context context, String msg) {
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = new BPProgressDialog(context);
		}
		if (msg != null) {
			mDialog.setMessage(msg);
		}
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void hideLoading() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
