/*
 * Shows the account management dialog. It reuses the login layout, hands its ViewFlipper to
 * TYAccManagerViewsHelper, and opens on the account manager page. The flipper is stored statically
 * for getViewFlipper, and each onCreate replaces it. Outside touches don't close it, and back
 * steps to the helper's previous page instead of dismissing.
 */
package com.bp.sdkplatform.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ViewFlipper;

import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.view.TYAccManagerViewsHelper;

/**
 * 类描述: 账号管理Dialog
 */
public class TYAccManagerDialog extends Dialog {

	private Context mContext = null;
	/**
	 * Static, so all instances share it and the latest dialog's flipper wins.
	 */
	private static ViewFlipper mFlipper = null;

	public TYAccManagerDialog(Context context) {
		super(context);
		mContext = context;
	}

	public TYAccManagerDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public TYAccManagerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		mContext = context;
	}

	public static ViewFlipper getViewFlipper() {
		return mFlipper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.findLayout(mContext, "bp_activity_login"));
		mFlipper = (ViewFlipper) findViewById(MResource.findViewId(mContext, "viewflipper"));
		// The helper needs the flipper before setDisplayedChild can pick the first page.
		TYAccManagerViewsHelper.init(mFlipper, mContext);

		setCanceledOnTouchOutside(false);

		// 默认显示第一个页面
		TYAccManagerViewsHelper.setDisplayedChild(TYAccManagerViewsHelper.VIEW_ID_ACC_MANAGER, true);

	}

	@Override
	public void onBackPressed() {
		TYAccManagerViewsHelper.showPrevious();
	}

}
