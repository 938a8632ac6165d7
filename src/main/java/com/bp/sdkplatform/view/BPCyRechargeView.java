/*
 * Hosts the web payment page for one order. init builds the pay URL from the logged-in user and
 * the order and loads it, while the WebView client keeps mCurrentUrl equal to the latest page.
 * Callers then check checkUrl and getPmcId against that URL. They report the outcome through
 * sendSuccessMsg or sendCancleMsg, which post the game order id to the registered recharge
 * callback's handler.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.bp.sdkplatform.callPackBeans.BPRechargeCallBack;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.payplatform.BPOrderInfo;
import com.bp.sdkplatform.util.BPCallBackUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.MResource;

/**
 * 订单的网页支付页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class BPCyRechargeView extends RelativeLayout {

	/** 支付成功页面地址中的标识 */
	public static final String PAY_SUCCESS_FLAG = "paySuccess";

	private Context mContext;
	private WebView mWebView;
	private RelativeLayout mTitleBack;
	private BPOrderInfo mOrderInfo;
	/**
	 * Holds the last URL requested or finished in the WebView. It starts empty, so checkUrl is
	 * false and getPmcId returns "" before anything loads.
	 */
	private String mCurrentUrl = "";

	public BPCyRechargeView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_currency_recharge_view"), this);
		mTitleBack = (RelativeLayout) findViewById(MResource.findViewId(mContext, "currency_recharge_title_back"));
		mWebView = (WebView) findViewById(MResource.findViewId(mContext, "currency_recharge_webview"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The URL is recorded before loading, so checkUrl sees it even before the page
				// finishes. Returning true keeps every navigation inside this WebView.
				mCurrentUrl = url;
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Also updated when a page finishes, so the URL actually shown wins when it
				// differs from the one requested.
				mCurrentUrl = url;
			}
		});
	}

	/**
	 * @param orderInfo 订单
	 * @param showBack  是否显示标题返回栏
	 */
	public void init(BPOrderInfo orderInfo, boolean showBack) {
		// Stored here so that the later result messages can carry this order's game order id.
		mOrderInfo = orderInfo;
		mTitleBack.setVisibility(showBack ? View.VISIBLE : View.GONE);
		BPUserInfo user = BPUserInfo.getInstance();
		// Uri.Builder percent-encodes each value, and getEncodedQuery returns only the joined
		// query, such as action=pay&operation=payPage&uid=…, with no scheme or path.
		Uri.Builder query = new Uri.Builder()
				.appendQueryParameter("action", "pay")
				.appendQueryParameter("operation", "payPage")
				.appendQueryParameter("uid", user.getUid())
				.appendQueryParameter("token", user.getToken())
				.appendQueryParameter("gameId", user.getGameId())
				.appendQueryParameter("channelId", user.getChannelId())
				.appendQueryParameter("productId", orderInfo.getProductId())
				.appendQueryParameter("productName", orderInfo.getProductName())
				.appendQueryParameter("quantity", String.valueOf(orderInfo.getQuantity()))
				.appendQueryParameter("totalNum", String.valueOf(orderInfo.getTotalNum()))
				.appendQueryParameter("gameOrderId", orderInfo.getGameOrderID())
				.appendQueryParameter("callBackUrl", orderInfo.getCallBackUrl())
				.appendQueryParameter("serverId", String.valueOf(orderInfo.getServerId()))
				.appendQueryParameter("roleId", orderInfo.getRoleId())
				.appendQueryParameter("attach", orderInfo.getAttach());
		// BP_PATH_PAY 以 "?" 结尾
		mCurrentUrl = BPConstant.BP_PATH_PAY + query.build().getEncodedQuery();
		mWebView.loadUrl(mCurrentUrl);
	}

	/**
	 * 页面是否已到达支付成功地址
	 */
	public boolean checkUrl() {
		// This is a plain substring test over the whole URL, so the flag matches in the path or in
		// the query.
		return mCurrentUrl != null && mCurrentUrl.contains(PAY_SUCCESS_FLAG);
	}

	public String getPmcId() {
		// Uri.parse decodes the pmcId query parameter; when the parameter is absent the result is
		// "".
		String pmcId = Uri.parse(mCurrentUrl).getQueryParameter("pmcId");
		return pmcId == null ? "" : pmcId;
	}

	public void sendSuccessMsg() {
		// Posts what code 0 for success; sendCancleMsg posts 4. What the codes mean is decided by
		// the callback's handler.
		sendResult(0);
	}

	public void sendCancleMsg() {
		sendResult(4);
	}

	private void sendResult(int what) {
		BPRechargeCallBack callBack = BPCallBackUtil.getInstance().getRechargeCallBack();
		// Nothing is sent when no recharge callback is registered.
		if (callBack != null) {
			// Before init, the order id sent is "".
			String orderId = mOrderInfo == null ? "" : mOrderInfo.getGameOrderID();
			callBack.getHandler().obtainMessage(what, orderId).sendToTarget();
		}
	}
}
