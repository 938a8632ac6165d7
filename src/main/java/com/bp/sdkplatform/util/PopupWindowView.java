/*
 * Shows a bottom panel listing string options, declared in a layout. init must run first to
 * inflate the content and fill the list. After that, showPopupWindow and hidePopupWindow toggle
 * this view's visibility while animating the inner panel, and callers attach item handling through
 * getListview.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 底部弹出的选项列表，在布局中声明
 */
public class PopupWindowView extends LinearLayout {

	private Context mContext;
	/**
	 * The inner panel is the part that gets animated; this outer view acts as the backdrop whose
	 * click hides the panel.
	 */
	private View mPopupWindow;
	private ListView mListView;

	public PopupWindowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Must run before showPopupWindow, hidePopupWindow or getListview, because they use the views
	 * found here.
	 */
	public void init(String[] items) {
		LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_bottom_popup_window"), this);
		mPopupWindow = findViewById(MResource.findViewId(mContext, "popup_window_id"));
		mListView = (ListView) findViewById(MResource.findViewId(mContext, "lv_list"));
		// Each row is inflated from the item layout, and the option string is put into its tv text
		// view.
		mListView.setAdapter(new ArrayAdapter<String>(mContext,
				MResource.findLayout(mContext, "bp_bottom_popup_window_item"),
				MResource.findViewId(mContext, "tv"), items));
		// 点击列表以外的空白处收起
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePopupWindow();
			}
		});
	}

	public ListView getListview() {
		return mListView;
	}

	public void showPopupWindow() {
		setVisibility(View.VISIBLE);
		mPopupWindow.startAnimation(AnimationUtils.loadAnimation(mContext,
				MResource.findAnim(mContext, "bp_popup_window_show_anim")));
	}

	public void hidePopupWindow() {
		mPopupWindow.startAnimation(AnimationUtils.loadAnimation(mContext,
				MResource.findAnim(mContext, "bp_popup_window_hide_anim")));
		setVisibility(View.GONE);
	}
}
