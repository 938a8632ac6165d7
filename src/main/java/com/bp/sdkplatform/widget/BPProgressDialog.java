/*
 * A loading dialog with a spinning image and a message line. The layout is set in the constructor,
 * so setMessage works before show and can be chained. The animation starts in show and is cleared
 * in onStop, so it runs only while the dialog is up.
 */
package com.bp.sdkplatform.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bp.sdkplatform.util.MResource;

/**
 * 加载中对话框
 */
public class BPProgressDialog extends Dialog {

	private Context mContext;
	private ImageView mLoadingImage;
	private TextView mMessage;

	public BPProgressDialog(Context context) {
		super(context, MResource.findStyle(context, "bp_loading_dialog"));
		mContext = context;
		setContentView(MResource.findLayout(context, "bp_progressdialog"));
		mLoadingImage = (ImageView) findViewById(MResource.findViewId(context, "loadingImageView"));
		mMessage = (TextView) findViewById(MResource.findViewId(context, "id_tv_loadingmsg"));
		setCanceledOnTouchOutside(false);
	}

	public BPProgressDialog setMessage(int resId) {
		mMessage.setText(resId);
		return this;
	}

	public BPProgressDialog setMessage(String msg) {
		mMessage.setText(msg);
		return this;
	}

	@Override
	public void show() {
		super.show();
		// The animation starts after super.show, once the image is on screen.
		mLoadingImage.startAnimation(AnimationUtils.loadAnimation(mContext,
				MResource.findAnim(mContext, "bp_progress_round")));
	}

	@Override
	protected void onStop() {
		// Clearing the animation stops the spin once the dialog leaves the screen.
		mLoadingImage.clearAnimation();
		super.onStop();
	}
}
