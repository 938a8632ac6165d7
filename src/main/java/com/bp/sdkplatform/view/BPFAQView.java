/*
 * Shows a web page of common questions below a title bar, with back, forward and refresh buttons
 * for moving through the page history. The constructors run initParameters, then initViews, then
 * initListeners, and this order matters. initViews schedules the load of path, which
 * initParameters builds from BPUserInfo. initListeners attaches to buttons that only exist once
 * initViews has inflated the layout. Navigation posts messages to handler to open a loading
 * dialog, and the WebViewClient closes it when a page finishes. The hosting Activity must pass key
 * events to onKeyDownListen, and context must be an Activity because closing casts it.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.chat.BPChatHelper;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.DialogUtil;
import com.bp.sdkplatform.util.MResource;

@SuppressLint("SetJavaScriptEnabled")
public class BPFAQView extends RelativeLayout {
	
	/**
	 * Message codes for handler: open the loading dialog, close it, or open the updating dialog
	 * that refresh uses.
	 */
	public  static final int                  SHOW_PROGRESS = 1;
	public  static final int                  CLOSE_PROGRESS = 2;
	public  static final int                  SHOW_UPDATE_PROGRESS = 3;
	
	private              Context              context = null;
	private              WebView              webView = null;
	private              String               gameId = null;
	private              String               channelId = null;
	private              String               cmsMid = null;
	/**
	 * Replaced by initParameters before any load, because initViews only schedules the first
	 * loadUrl after initParameters has run.
	 */
	private              String               path = "http://203.0.113.10:8082/html/faq/index.html?gameId=10000&channelId=10000&cmsmid=10000";
	private              TextView             backTextView = null;
	private              TextView             forwardTextView = null;
	private              TextView             freshTextView = null;
	private              DialogUtil           dialogUtil = null;
	private              TextView             mTitleTv;
	private              ImageView            mTitleLeftBtn;
	
	/**
	 * Shared by the three toolbar buttons, told apart by reference. Back and forward open the
	 * dialog only when the history allows the move, so each dialog has a page load to close it.
	 * Refresh always opens the updating dialog.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v == backTextView) {
				if(webView.canGoBack()) {
					handler.sendEmptyMessage(SHOW_PROGRESS);
					webView.goBack();
				}
			} else if(v == forwardTextView) {
				if(webView.canGoForward()) {
					handler.sendEmptyMessage(SHOW_PROGRESS);
					webView.goForward();
				}
			} else if(v == freshTextView) {
				handler.sendEmptyMessage(SHOW_UPDATE_PROGRESS);
				webView.invalidate();
				webView.reload();
			}
		}
	};
	
    /**
     * Tied to the main looper, so the dialog is always shown or hidden on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch(msg.what) {
	            case SHOW_PROGRESS: {
	            	    dialogUtil.showLoading(context, "正在加载中...");
	            	} break;
	            case CLOSE_PROGRESS: {
	            	   dialogUtil.hideLoading();
            	} break;
	            case SHOW_UPDATE_PROGRESS: {
	            	    dialogUtil.showLoading(context, "正在更新中...");
	        	} break;
            }
        };
    };

    public BPFAQView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	public BPFAQView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	this.context = context;
    	init();
	}

	public BPFAQView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	private void init() {
		initParameters();
		initViews();
		initListeners();
	}
	
	private void initViews() {
		LayoutInflater.from(context).inflate(MResource.findLayout(context, "bp_faq_view"), this);

		// Closes the hosting Activity with a slide-out animation. The cast fails if context is not
		// an Activity.
		mTitleLeftBtn = (ImageView) findViewById(MResource.findViewId(context, "iv_left_btn"));
		mTitleTv = (TextView) findViewById(MResource.findViewId(context, "tv_title"));
		mTitleTv.setText("常见问题");
		
		mTitleLeftBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Activity) context).finish();
				((Activity) context).overridePendingTransition(0, MResource.findAnim(context, "bp_push_right_out"));
			}
		});
		
		backTextView = (TextView) findViewById(MResource.findViewId(context, "bp_forum_tool_back"));
		forwardTextView = (TextView) findViewById(MResource.findViewId(context, "bp_forum_tool_next"));
		freshTextView = (TextView) findViewById(MResource.findViewId(context, "bp_forum_tool_refresh"));
		webView = (WebView) findViewById(MResource.findViewId(context, "faq_webview"));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webView.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// After each load, the back and forward backgrounds are chosen from the current
				// history state, and then the dialog opened for this load is closed.
				if(view.canGoBack()) {
					backTextView.setBackgroundResource(MResource.findDrawable(context,"bp_web_back"));
				} else {
					backTextView.setBackgroundResource(MResource.findDrawable(context, "bp_webview_back_selector"));
				}
				
				if(view.canGoForward()) {
					forwardTextView.setBackgroundResource(MResource.findDrawable(context, "bp_web_forward"));
				} else {
					forwardTextView.setBackgroundResource(MResource.findDrawable(context,"bp_webview_forward_selector"));
				}
				
				handler.sendEmptyMessage(CLOSE_PROGRESS);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		
		// Runs 100 ms later on the main looper, so the dialog and the first load start after the
		// constructor has returned rather than inside it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(SHOW_PROGRESS);
				webView.loadUrl(path);
			}
		}, 100);
	}
	
	public void setTitle(String str){
		mTitleTv.setText(str);
	}
	
	private void initParameters() {
		dialogUtil = new DialogUtil();
		
		// Each value that BPChatHelper.isNotNull rejects becomes "10000" on its own. For example,
		// a missing gameId with channelId "7" gives gameId=10000&channelId=7 in the query.
		gameId = BPUserInfo.getInstance().getGameId();
		channelId = BPUserInfo.getInstance().getChannelId();
		cmsMid = BPUserInfo.getInstance().getClientId();
		
		if(!BPChatHelper.isNotNull(gameId))
			gameId = "10000";
		if(!BPChatHelper.isNotNull(channelId))
			channelId = "10000";
		if(!BPChatHelper.isNotNull(cmsMid))
			cmsMid = "10000";
		
		// Query parameters are appended in a fixed order: gameId, channelId, cmsmid.
		path = "http://files.faqhost.example/html/faq/index.html?"+ "gameId=" + gameId + "&channelId=" + channelId + "&cmsmid=" + cmsMid;
	}
	
	private void initListeners() {
		backTextView.setOnClickListener(clickListener);
		forwardTextView.setOnClickListener(clickListener);
		freshTextView.setOnClickListener(clickListener);
	}
	
	/**
	 * Returns true for the back key, so the caller treats it as handled, and false for every other
	 * key. Back moves one step back in the page history with the dialog when it can, and otherwise
	 * closes the Activity.
	 */
	public boolean onKeyDownListen(int keyCode, KeyEvent event) {
        boolean flag = false;
        switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
	        	    flag = webView.canGoBack();
	        	    if (flag) {
	        	    	handler.sendEmptyMessage(SHOW_PROGRESS);
		                webView.goBack();
	                    flag = true;
	                }else{
	                    ((Activity)context).finish();
	                    ((Activity)context).overridePendingTransition(0, MResource.findAnim(context, "bp_push_right_out"));
	                    flag=true;
	                }
	        	    flag = true;
	        	    break;
        }
        return flag;
    }
	
	@Override
	protected void onDetachedFromWindow() {
		// The WebView is cleared and destroyed before the parent's detach handling runs, and is
		// not usable afterwards.
		if(webView != null) {
			webView.clearView();
			webView.destroy();
		}
		super.onDetachedFromWindow();
	}
}
