/*
 * Confirmation dialog built from one layout: the constructor inflates it and finds the title, tip,
 * cancel and OK views, and the setters only write to those views. No listener is attached by
 * default, so neither button closes the dialog unless the caller's listener does.
 */
package com.bp.sdkplatform.chat;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bp.sdkplatform.util.MResource;

/**
 * 通用确认对话框: 标题, 提示, 取消和确定
 */
public class BPCommonDialog extends Dialog {
	private TextView titleTextView;
	private TextView tipTextView;
	private View cancelView;
	private View okView;

	public BPCommonDialog(Context context, int theme) {
		super(context, theme);
		setContentView(MResource.findLayout(context, "bp_common_dialog_view_pattern_a"));
		titleTextView = (TextView) findViewById(MResource.findViewId(context, "relocation_title_tv"));
		tipTextView = (TextView) findViewById(MResource.findViewId(context, "tip_textview"));
		cancelView = findViewById(MResource.findViewId(context, "cancle_textview"));
		okView = findViewById(MResource.findViewId(context, "ok_textview"));
	}

	public void setTitle(String title) {
		titleTextView.setText(title);
	}

	public void setTip(String tip) {
		tipTextView.setText(tip);
	}

	public void setCancelClickListener(View.OnClickListener listener) {
		cancelView.setOnClickListener(listener);
	}

	public void setOkBtnClickListener(View.OnClickListener listener) {
		okView.setOnClickListener(listener);
	}
}
