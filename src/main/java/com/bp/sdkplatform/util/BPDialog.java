/*
 * Shows a message dialog from the bp_public_dialog layout with a confirm button and, when succeed
 * is false, a cancel button. The succeed flag is read once in init during onCreate, so it must be
 * set through the three-argument constructor or setPaySucc before the dialog is first shown.
 * setData needs the views that onCreate looks up, so it belongs after show. Either button
 * dismisses the dialog, runs the matching action if one is set, and finishes the Context, which
 * must be an Activity.
 */
package com.bp.sdkplatform.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bp.sdkplatform.R;

import java.util.Timer;
import java.util.TimerTask;

public class BPDialog extends Dialog {

	private Context mContext;
	private TextView mContent;
	private TextView mSure;
	private TextView mCancle;
	BPPopuAction mAction;
	/**
	 * Defaults to true, which hides the cancel button and gives the confirm button the
	 * bp_tips_full_selector background.
	 */
	boolean succeed = true;

	public BPDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	public BPDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}
	
	public BPDialog(Context context, int theme,boolean succeed) {
		super(context, theme);
		this.mContext = context;
		this.succeed = succeed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.findLayout(mContext, "bp_public_dialog"));
		init();
		// init must run first because setListner attaches listeners to the views that init looks
		// up.
		setListner();
	}

	private void init() {
		mContent = (TextView) findViewById(MResource.findViewId(mContext,
				"bp_dialog_content"));
		mSure = (TextView) findViewById(MResource.findViewId(mContext,
				"bp_dialog_ensure"));
		mCancle = (TextView) findViewById(MResource.findViewId(mContext,
				"bp_dialog_cancle"));
		
		if(succeed){
			mCancle.setVisibility(View.GONE);
			mSure.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bp_tips_full_selector));
		}else{
			mCancle.setVisibility(View.VISIBLE);
		}
	}

	public void setData(String content, BPPopuAction action, long time) {
		mContent.setText(content);
		this.mAction = action;

		// -1 means the dialog stays until the user closes it
		if(time != -1){
			// Schedules a single dismissal; for example, a time of 3000 closes the dialog three
			// seconds after setData is called.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					BPDialog.this.dismiss();
					// Cancelling after the one run stops the Timer's background thread.
					timer.cancel();
				}
			}, time);
		}

	}

	private void setListner() {
		mSure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BPDialog.this.dismiss();
				// The Activity is finished after either button, whether or not an action was set.
				if (mAction != null)
					mAction.actionSure();
				((Activity) mContext).finish();
			}
		});
		mCancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BPDialog.this.dismiss();
				if (mAction != null)
					mAction.actionCancle();
				((Activity) mContext).finish();
			}
		});
	}
	
	/**
	 * Takes effect only before onCreate runs; a later call changes the field but not the buttons,
	 * which are already set up.
	 */
	public void setPaySucc(boolean succeed){
		this.succeed = succeed;
	}

}
