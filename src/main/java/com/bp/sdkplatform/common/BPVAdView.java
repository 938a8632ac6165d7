/*
 * Same ad behaviour as BPHAdView with a different layout, chosen by overriding getLayoutName.
 */
package com.bp.sdkplatform.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 登录框竖屏广告（左右两侧）
 */
public class BPVAdView extends BPHAdView {

	public BPVAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String getLayoutName() {
		return "bp_v_ad_view";
	}
}
