/*
 * Bottom bar that inflates its layout into itself and exposes setters for the page-up, page-down,
 * praise and refresh controls and the page index label. It keeps no paging state: callers track
 * the current page, update the label, enable controls and attach listeners. The refresh control
 * only takes a listener, with no background or enabled setter.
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
 * 通用底部栏：上一页、页码、下一页、赞、刷新
 */
public class BPCommonBottonView extends LinearLayout {

	private View mPageUp;
	private View mPageDown;
	private View mPraise;
	private View mRefresh;
	private TextView mPageIndex;

	/**
	 * Only the constructor used by layout inflation is defined.
	 */
	public BPCommonBottonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Inflating with this view as root attaches the layout's children directly, so the lookups
		// below find them.
		LayoutInflater.from(context).inflate(MResource.findLayout(context, "bp_common_botton_view"), this);
		mPageUp = findViewById(MResource.findViewId(context, "bp_page_up_btn"));
		mPageDown = findViewById(MResource.findViewId(context, "bp_page_down_btn"));
		mPraise = findViewById(MResource.findViewId(context, "bp_praise_btn"));
		mRefresh = findViewById(MResource.findViewId(context, "bp_refresh_btn"));
		mPageIndex = (TextView) findViewById(MResource.findViewId(context, "bp_page_index_textview"));
	}

	public void setPageUpImageBackgroundResource(int resId) {
		mPageUp.setBackgroundResource(resId);
	}

	public void setPageDownImageBackgroundResource(int resId) {
		mPageDown.setBackgroundResource(resId);
	}

	public void setPraiseImageBackgroundResource(int resId) {
		mPraise.setBackgroundResource(resId);
	}

	/**
	 * A disabled control no longer fires its click listener on tap.
	 */
	public void setPraiseEnabled(boolean enabled) {
		mPraise.setEnabled(enabled);
	}

	public void setPageDownEnabled(boolean enabled) {
		mPageDown.setEnabled(enabled);
	}

	public void setPageIndexText(String text) {
		mPageIndex.setText(text);
	}

	public void setPageUpOnClickListener(View.OnClickListener l) {
		mPageUp.setOnClickListener(l);
	}

	public void setPageDownOnClickListener(View.OnClickListener l) {
		mPageDown.setOnClickListener(l);
	}

	public void setPraiseOnClickListener(View.OnClickListener l) {
		mPraise.setOnClickListener(l);
	}

	public void setRefreshOnClickListener(View.OnClickListener l) {
		mRefresh.setOnClickListener(l);
	}
}
