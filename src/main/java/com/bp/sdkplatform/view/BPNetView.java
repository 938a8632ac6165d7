/*
 * Shows a web page under a title bar. The caller sets the title and URL after construction, and
 * links open inside the same WebView. The back button finishes the hosting activity, so the
 * context must be an Activity.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.util.MResource;

/**
 * 带标题的网页
 */
@SuppressLint("SetJavaScriptEnabled")
public class BPNetView extends RelativeLayout {

	private Context mContext;
	private TextView mTitleTv;
	private WebView mWebView;

	public BPNetView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_net_view"), this);
		mTitleTv = (TextView) findViewById(MResource.findViewId(mContext, "tv_title"));
		// After finish, overridePendingTransition gives no enter animation to the activity
		// underneath and plays the slide-out animation as the exit.
		findViewById(MResource.findViewId(mContext, "iv_left_btn")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) mContext).finish();
				((Activity) mContext).overridePendingTransition(0, MResource.findAnim(mContext, "bp_push_right_out"));
			}
		});
		mWebView = (WebView) findViewById(MResource.findViewId(mContext, "bp_webview"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading keeps navigation in this WebView rather than
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
	}

	public void setTitle(String title) {
		mTitleTv.setText(title);
	}

	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}
}
