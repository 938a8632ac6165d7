/*
 * Title bar with a left button, centre title and right button, all text views from one inflated
 * layout. The right button starts hidden and becomes visible only once setRightBtnText is called,
 * so pages without a right action never show it.
 */
package com.bp.sdkplatform.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bp.sdkplatform.util.MResource;

/**
 * 通用标题栏：左按钮、标题、右按钮
 */
public class BPCommonTitleView extends LinearLayout {

	private TextView mLeftBtn;
	private TextView mCenterTitle;
	private TextView mRightBtn;

	public BPCommonTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(MResource.findLayout(context, "bp_common_title_view"), this);
		mLeftBtn = (TextView) findViewById(MResource.findViewId(context, "bp_left_btn"));
		mCenterTitle = (TextView) findViewById(MResource.findViewId(context, "bp_center_title_textview"));
		mRightBtn = (TextView) findViewById(MResource.findViewId(context, "bp_right_btn"));
		// INVISIBLE keeps the button's space in the layout, unlike GONE, and a hidden button takes
		// no taps.
		mRightBtn.setVisibility(View.INVISIBLE);
	}

	public void setLeftBtnText(String text) {
		mLeftBtn.setText(text);
	}

	public void setCenterTitle(String title) {
		mCenterTitle.setText(title);
	}

	public void setRightBtnText(String text) {
		mRightBtn.setText(text);
		mRightBtn.setVisibility(View.VISIBLE);
	}

	public void setLeftBtnOnClickListener(View.OnClickListener l) {
		mLeftBtn.setOnClickListener(l);
	}

	public void setRightBtnOnClickListener(View.OnClickListener l) {
		mRightBtn.setOnClickListener(l);
	}
}
