/*
 * A WebView screen that shows either the strategy page (type 19) or the community page (type 21).
 * The constructors only store the context, so the caller must call init(type). init checks
 * connectivity, then builds mUrl and inflates, titles and configures the WebView, which loads that
 * URL. For type 19 the URL is assembled from query parameters that include the current screen
 * orientation; for type 21 it is read from PrefUtil. TYStrategyWebViewClient shows and hides a
 * DialogUtil loading dialog for each page. The back arrow walks back through the WebView history
 * and finishes the hosting Activity when none is left.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.DialogUtil;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

@SuppressLint("NewApi") public class TYStrategyView extends LinearLayout {
	
	/**
	 * 日志TAG
	 */
	private static final String TAG = "TYStrategyView";
	
	/**
	 * 请求url
	 */
	private String mUrl = null;
	
	/**
	 * 上下文
	 */
	private Context mContext = null;

	/**
	 * WebView
	 */
	private WebView mWebView = null;
	
	/**
	 * 返回键
	 */
	private ImageView mBack = null;
	
	/**
	 * 标题
	 */
	private TextView titleTv;
	
	/**
	 * 保留字段
	 */
	private ImageView rightImageView;
	
	/**
	 * 与主UI界面交互的View
	 */
	private View mView = null;
	
	/**
	 * DiialogUtil类
	 */
	private DialogUtil mDialogUtil = null;
	
	/**
	 * 标题类型
	 */
	private int type;

	/**
	 * 构造方法
	 * @param context
	 */
	public TYStrategyView(Context context) {
		// Nothing is inflated here; the view stays empty until init is called.
		super(context);
		mContext = context;
	}
	/**
	 * 构造方法
	 * @param context
	 * @param attrs
	 */
	public TYStrategyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	/**
	 * 构造方法
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public TYStrategyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	/**
	 * 初始化页面
	 * @param type 页面类型，19 游戏攻略，21 游戏社区
	 */
	public void init(int type) {
		// Stored first because initUrl and initView both branch on it.
		this.type = type;
		
		// 无网络返回
		if (!checkNetWorkStatus(mContext)) {
			// When offline, init returns before the dialog helper and views exist, so mWebView
			// stays null and onBackPressed just finishes the Activity.
			Toast.makeText(mContext, mContext.getString(MResource.findString(mContext, "bp_cy_toast_net_unavailable")),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// Created before initView because the WebViewClient callbacks call it as soon as loading
		// starts.
		mDialogUtil = new DialogUtil();
		
		// 初始化url
		initUrl();

		// 初始化视图View
		initView();
	}

	/** 初始化url */
	private void initUrl() {
		// Types other than 19 and 21 leave mUrl null.
		if (type == 19) {
			try {
				// Defaults to "2" for orientations that are neither landscape nor portrait.
				String oriention = "2";
				Configuration config = getResources().getConfiguration();
				if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					oriention = "2";
				} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
					oriention = "1";
				}

				HashMap<String, String> params = new HashMap<String, String>();
				params.clear();
				params.put("action", "raider");
				params.put("method", "index");
				params.put("channel_id", BPUserInfo.getInstance().getChannelId());
				params.put("direction", oriention); //方向 1 竖屏 2 横屏
				// HashMap order is unspecified, so the parameter order varies, e.g.
				// action=raider&direction=1&method=index&channel_id=x&, always with a trailing
				// '&'.
				Set<Map.Entry<String, String>> entrys = params.entrySet();
				StringBuilder builder = new StringBuilder();

				String key, keyV;
				String value;
				for (Map.Entry<String, String> entry : entrys) {
					key = entry.getKey();
					keyV = entry.getValue();
					// A null channel id, or the literal text "null", is sent as an empty value.
					if (keyV == null || "null".equalsIgnoreCase(keyV)) {
						keyV = "";
					}

					value = URLEncoder.encode(keyV, "UTF-8");
					builder.append(key).append("=").append(value).append("&");
				}
				// If encoding throws, the catch leaves mUrl null.
				mUrl = BPConstant.SDK_SERVER_URL + "?" + builder.toString();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if (type == 21) {
			mUrl = PrefUtil.getCommunityUrl(mContext);
		}

	}
	
	/** 初始化view视图 */
	private void initView() {
		mView = LayoutInflater.from(mContext).inflate(
				MResource.findLayout(mContext, "ty_strategy_view"), this);

		mBack = (ImageView) mView.findViewById(MResource.findViewId(mContext, "common_left_imageview"));
		mBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		titleTv = (TextView) mView.findViewById(MResource.findViewId(mContext, "common_title"));
		// Uses the same type codes as initUrl; any other type leaves the title unchanged.
		if (type == 19) {
			titleTv.setText("游戏攻略");
		} else if (type == 21) {
			titleTv.setText("游戏社区");
		}

		rightImageView = (ImageView) mView.findViewById(MResource.findViewId(mContext, "common_right_imageview"));
		// INVISIBLE keeps the icon's space in the layout while hiding it.
		rightImageView.setVisibility(View.INVISIBLE);

		// 声明WebView
		mWebView = (WebView) mView
				.findViewById(MResource.findViewId(mContext, "ty_strategy_webview"));
		// 获取WebSettings对象
		WebSettings webSettings = mWebView.getSettings();
		// 根据屏幕密度设置缩放
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Densities other than the three listed, such as 320 dpi, keep the MEDIUM default.
		ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
		switch (dm.densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = ZoomDensity.FAR;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = ZoomDensity.CLOSE;
			break;
		}

		webSettings.setDefaultZoom(zoomDensity);
		// 能够执行JavaScript脚本
		webSettings.setJavaScriptEnabled(true);
		// 设置缓存模式
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 使用宽视口并按概览模式加载
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

		// 请求焦点
		mWebView.requestFocus();
		
		// Installed before loadUrl so the first page already triggers the loading dialog.
		mWebView.setWebViewClient(new TYStrategyWebViewClient());
		
		// 加载url
		mWebView.loadUrl(mUrl);
		
	}
	
	/** 返回键 */
	public void onBackPressed() {
		// History is used up first; after that the context is cast to Activity, which requires the
		// view to live in an Activity.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			((Activity) mContext).finish();
		}
	}
	
	/**
	 * 自定义WebViewClient,
	 * 这样点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
	 */
	class TYStrategyWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 // super returns false, so the WebView loads the link itself instead of handing it to
			 // a browser.
			 return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Exceptions while showing the dialog are swallowed, so page loading proceeds without
            // it.
            try {
                mDialogUtil.showLoading(mContext, mContext.getString(MResource.findString(mContext, "bp_cy_loading")));
            } catch (Exception e) {
            }
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
            // Hides the dialog for every finished page, matching the show in onPageStarted.
            mDialogUtil.hideLoading();
            super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}



	/**
	 * 检测网络是否可用
	 * 
	 * @return true 可用 false 不可用
	 */
	@SuppressWarnings("static-access")
	private boolean checkNetWorkStatus(Context context) {
		// True only when an active network exists and reports itself connected.
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as unavailable.
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		if (netinfo != null && netinfo.isConnected()) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

}
