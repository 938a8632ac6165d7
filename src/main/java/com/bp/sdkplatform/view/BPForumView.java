/*
 * Shows one of three web pages inside a WebView, with back, forward and refresh tools and a title
 * bar whose left button leaves the platform. The page (forum, strategy or news) is chosen by the
 * type given to the two-argument constructor. init builds the page URL from BPUserInfo ids,
 * loadWebview sets up the WebView, and BPForumWebViewClient keeps the loading dialog and tool
 * icons in step with navigation. Downloads started from the platform's own pages go through
 * BPDownload. Its listener posts progress and completion to the main-looper handler, which updates
 * a custom notification prepared by initNoti and installs the finished file through BPAppUtil.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.bp.sdkplatform.autorun.BPAppUtil;
import com.bp.sdkplatform.common.BPCommonTitleView;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPDownload;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.DialogUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * 社区
 */
@SuppressLint("NewApi")
public class BPForumView extends LinearLayout {
	
	/**
	 * Values for mType; any other value, including the default 0, leaves mUrl empty and the title
	 * blank.
	 */
	public static final int TYPE_FORUM= 1;
	public static final int TYPE_STRATEGY= 2;
	public static final int TYPE_TRENDS= 3;
	/**
	 * Base address for the strategy and news pages; it also decides which pages may start
	 * downloads.
	 */
	private static final String URL = "http://files.gameportal.example/";

	private Context mContext;
	private int mType = 0;
	private String mUrl;
	
	// WebView本体
	private WebView mWebview;
	// 后退
	private TextView mToolBack;
	// 前进
	private TextView mToolNext;
	// 刷新
	private TextView mToolRefresh;
	private String mGameid;
	private String mChannelid;
	private String mCmsmid;
	private DialogUtil mDialogUtil;
	
	
	/**
	 * The only constructor that calls init, so the only one that loads a page.
	 */
	public BPForumView(Context context, int type) {
		super(context);
		mContext = context;
		mType = type;
		init();
	}

	/**
	 * Does not call init; mType stays 0, so a later call to init shows an empty title and loads an
	 * empty URL.
	 */
	public BPForumView(Context context,AttributeSet attrs){
	  	super(context,attrs);
	  	mContext = context;
	}
	
	@SuppressLint("NewApi")
	public BPForumView(Context context,AttributeSet attrs,int defStyle){
	  	super(context,attrs,defStyle);
	  	mContext = context;
	}
	
	public void init(){
		LayoutInflater.from(mContext).inflate( MResource.findLayout(mContext, "bp_forum_view"), this ) ;
		mWebview = (WebView) findViewById(MResource.findViewId(mContext, "bp_forum_webview"));
		mToolBack = (TextView) findViewById(MResource.findViewId(mContext, "bp_forum_tool_back"));
		mToolNext =  (TextView) findViewById(MResource.findViewId(mContext, "bp_forum_tool_next"));
		mToolRefresh = (TextView) findViewById(MResource.findViewId(mContext, "bp_forum_tool_refresh"));
		initNoti();
		
		// The back tool works by touch, not click. Pressing shows the selected icon. Releasing
		// goes back if there is history, otherwise it shows the unavailable icon. Returning true
		// consumes every event for this view.
		mToolBack.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mToolBack.setBackgroundResource(MResource.findDrawable(mContext, "bp_web_back_sel"));
					break;
				case MotionEvent.ACTION_UP:
					
					if (mWebview.canGoBack()) {
						mToolBack.setBackgroundResource(MResource.findDrawable(mContext, "bp_web_back"));
						mWebview.goBack(); // goBack()表示返回WebView的上一页面
						break;
					}else
						mToolBack.setBackgroundResource(MResource.findDrawable(mContext, "bp_web_back_unavailable"));					
					break;
				}
				return true;
			}
		});

		// Same press and release handling as the back tool, for forward history.
		mToolNext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mToolNext.setBackgroundResource(MResource.findDrawable(mContext, "bp_web_forward_sel"));
					break;
				case MotionEvent.ACTION_UP:
					if (mWebview.canGoForward()) {
						mToolNext.setBackgroundResource(MResource.findDrawable(mContext, "bp_web_forward"));
						mWebview.goForward();
						break;
					}else
						mToolNext.setBackgroundResource(MResource.findDrawable(mContext, "bp_web_forward_unavailable"));
					break;
			}
				return true;
			}
		});
		
		// Only the refresh tool is given mOnClickListener, which reloads the current page.
		mToolRefresh.setOnClickListener(mOnClickListener);
  		
		BPUserInfo info = BPUserInfo.getInstance();
		mGameid = info.getGameId();
		mChannelid = info.getChannelId();
		mCmsmid = info.getClientId();
		// Missing client or channel ids fall back to "10000", so the query string never carries
		// "null" for those two.
		if(mCmsmid == null){
			mCmsmid = "10000";
		 }
		if(mChannelid == null){
			mChannelid  = "10000";
		}
  		
		String title = "";
		switch (mType) {
		//社区
		case TYPE_FORUM:
			// The forum link logs in through its query string with the DES-encrypted user name and
			// the saved default password. If encryption throws, the trace is printed and any value
			// not yet replaced stays as read.
			title = mContext.getString(MResource.findString(mContext, "bp_title_forum"));
			String tusername = BPUserInfo.getInstance().getUserName();
			String tpwd = BPPrivateFile.getDefaultPassword(mContext);
			try {
				tpwd = DES.encryptDES(tpwd);
				tusername = DES.encryptDES(tusername);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mUrl = "http://bbs.forum-site.example/auto.php?action=login&gameId=" + mGameid + "&channelId=" + mChannelid
					+ "&cmsmid=" + mCmsmid + "&username=" + tusername + "&password=" + tpwd;
			//攻略
			break;
		case TYPE_STRATEGY:
			title = mContext.getString(MResource.findString(mContext, "bp_title_strategy"));
			// For example, game id 7 with channel and client unset gives URL +
			// "html/game/raiders/index.html?gameId=7&channelId=10000&cmsmid=10000".
			mUrl = URL+"html/game/raiders/index.html?gameId="+mGameid+"&channelId="+mChannelid+"&cmsmid="+mCmsmid;
			break;
			//动态
		case TYPE_TRENDS:
			title = mContext.getString(MResource.findString(mContext, "bp_title_trends"));
			mUrl = URL+"html/game/share/index.html?gameId="+mGameid+"&channelId="+mChannelid+"&cmsmid="+mCmsmid;
			break;
		default:
			mUrl = "";
			break;
		}
		changeTitle(title);
		loadWebview();
	}
	
	/**
	 * 加载网页
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebview(){
		// The dialog helper has to exist before loadUrl, since onPageStarted and onPageFinished
		// both use it.
		mDialogUtil = new DialogUtil();
  		WebSettings webSettings = mWebview.getSettings();
  		webSettings.setJavaScriptEnabled(true);
  		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
  		// 添加WebView动作监听
  		mWebview.requestFocus();
  		mWebview.setDownloadListener(downloadListener);
  		  		
  		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
  		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
  		mWebview.setWebViewClient(new BPForumWebViewClient());
  		mWebview.setWebChromeClient(new WebChromeClient());
  		// 读取链接
  		mWebview.loadUrl(mUrl);
  		
	}
	
	class BPForumWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			String errorHtml = mContext.getString(MResource.findString(mContext, "bp_cy_toast_intro_net_error"));
			mWebview.loadDataWithBaseURL(null, errorHtml, "text/html", "utf-8", null);
		};
        /**
         * Hides the loading dialog and resets the back and forward icons to match the new history.
         */
        public void onPageFinished(WebView view, String url) { 
        	mDialogUtil.hideLoading();
        	if (mWebview.canGoBack()) {
    			mToolBack.setBackgroundResource(MResource.findDrawable(mContext, "bp_web_back"));
    		} else
    			mToolBack.setBackgroundResource(MResource.findDrawable(mContext, "bp_web_back_unavailable"));        	
        	
        	if (mWebview.canGoForward()) {
    			mToolNext.setBackgroundResource(MResource.findDrawable(mContext, "bp_web_forward"));
    		}else
    			mToolNext.setBackgroundResource(MResource.findDrawable(mContext, "bp_web_forward_unavailable"));
            super.onPageFinished(view, url);
        }
        
        /**
         * Shows the loading dialog at each page start; errors from showing it are printed and
         * ignored, so the load goes on.
         */
        public void onPageStarted(WebView view, String url, Bitmap favicon){ 
        	//显示进度条
        	try {
        		mDialogUtil.showLoading(mContext, mContext.getString(MResource.findString(mContext, "bp_cy_loading")));
			} catch (Exception e) {
				e.printStackTrace();
			}
            super.onPageStarted(view, url, favicon);
    
        }
        
        /**
         * Loads every link in this same WebView instead of handing it to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url){
        	Log.i("111", "shouldOverrideUrlLoading url="+url);
        	view.loadUrl(url);
        	return true;
           
        }
	}
	
	/**
	 * 点击事件响应
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
			
		@Override
		public void onClick(View v) {
			if (v == mToolBack) {
				if (mWebview.canGoBack()) {
					mWebview.goBack(); // 表示返回WebView的上一页面
				}	
			}else if (v == mToolNext) {
				if (mWebview.canGoForward()) {
					mWebview.goForward();
				}
			}else if (v == mToolRefresh) {
				mWebview.reload();				
			}
		}

	   };
	
	 /**
	  * 下载文件监听
	  */
	DownloadListener downloadListener = new DownloadListener() {
		@Override
		public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, 
			    long contentLength) {
			// 只下载社区、攻略、动态自己的页面给出的文件，它们随后交给安装程序
			String page = String.valueOf(mWebview.getUrl());
			if (page.startsWith(URL) || page.startsWith("http://bbs.forum-site.example/")) {
                 BPDownload.getInstance().download(url,contentLength, bpDownLoadListener);
			}
		}
	};
	
			
	/**
	 * 修改标题
	 * @param title
	 */
	private BPCommonTitleView commonTitleView = null;
	/**
	 * Looks up the title view inside the inflated layout, so it must run after inflation in init.
	 * The left button returns to the previous view and then calls BPDoExit.
	 */
	private void changeTitle(String title){
		commonTitleView = (BPCommonTitleView)findViewById(MResource.findViewId(mContext, "bp_common_title_view"));
		commonTitleView.setCenterTitle(title);
		commonTitleView.setLeftBtnText("回游戏");
		commonTitleView.setLeftBtnOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BPViewHelper.showPrevious(mContext);
				BPPlatformEntry.getInstance().BPDoExit();
			}
		});
	}
	
	/**百分比
	 * @param x
	 * @param total
	 * @return
	 */
	public String getPercent(int x,int total){
		String result="";
		double dx=x*1.0;
		double tempresult=dx/total;
		NumberFormat nf   =   NumberFormat.getPercentInstance(Locale.US);   
		nf.setMinimumFractionDigits( 2 );   
		result=nf.format(tempresult);
		return result;
	}
	
	BPDownload.BPDownLoadListener bpDownLoadListener = new BPDownload.BPDownLoadListener() {
		
		@Override
		public void onStart(String url) {
			// Resets the counter that throttles notification updates.
			indexNum = 0;
		}
		
		@Override
		public void onLoading(int availableSize, int loadedSize) {
			
			// Each progress report is posted with a 1000 ms delay, while completion is posted at
			// once. Installation can therefore start before the last progress updates are shown.
			String percent = getPercent(loadedSize, availableSize);
			Log.e("onLoading", "百分比:  "+percent +"   avilableSize: "+availableSize+" loadedSize: "+loadedSize);
			
			Message msg = new Message();
			msg.what = 1;
			msg.obj = percent;
			handler.sendMessageDelayed(msg, 1000);
			
		}
		
		@Override
		public void onFailed() {
			indexNum = 0;
		}
		
		@Override
		public void onComplete(String filePath) {
			handler.obtainMessage(0, filePath).sendToTarget();
		}
	};
	
	int indexNum = 0;
	/**
	 * Runs on the main looper: what 0 installs the downloaded file, 1 updates the progress
	 * notification, and 2 removes it.
	 */
	Handler handler = new Handler(Looper.getMainLooper()){
		public void handleMessage(android.os.Message msg) {
			
			switch (msg.what) {
			case 0:
				String appPath = String.valueOf(msg.obj);
				BPAppUtil.installApp(mContext,appPath);
				break;
				
			case 1:
				String percent = String.valueOf(msg.obj);
				String num = percent;  //百分比
				int progress = 100;
				// Takes the whole-number part of the percentage, so "42.50%" gives 42; a string
				// without a dot leaves progress at 100.
				if(percent.contains(".")){
					num = percent.substring(0, percent.indexOf("."));
					progress = Integer.valueOf(num);
				}
				
				// The notification is refreshed only on the first progress message after onStart,
				// then on every 76th (counts 0, 76, 152 and so on), and whenever progress reaches
				// 100.
				if(indexNum % 76 == 0 || progress == 100){
					String content = "当前进度: "+percent;
					if(progress == 100){
						content = "App已下载完成";
						
						// At 100 the notification switches to the finished text, and message 2
						// removes it ten seconds later.
						handler.sendEmptyMessageDelayed(2,10000);
						
					}
					notification.contentView.setTextViewText(MResource.findViewId(mContext, "pregress_textview"), content);
					notification.contentView.setProgressBar(MResource.findViewId(mContext, "bp_progress_bar"), 100, progress, false);
					showNoti();
					
				}
				indexNum++;
				break;
			case 2:
				if (nm != null) {
					nm.cancel(notification_id);
				}
				break;
				
			}
		};
	};
	
	
	/**
	 * One fixed id, so every showNoti call replaces the same notification instead of adding
	 * another.
	 */
	private int notification_id = 19172439;
	private NotificationManager nm = null;
	private Notification notification = null;
	private RemoteViews remoteViews = null;
	
	/**
	 * Builds the notification on each init with the remote layout, empty text, progress 0 of 100
	 * and a pending intent over an empty Intent. Any exception is ignored, which can leave
	 * notification or nm unset for later updates.
	 */
	private void initNoti() {
		try {
			if (nm == null) {
				nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
			}
			notification = new Notification();
			notification.icon = MResource.findDrawable(mContext, "bp_gameicon_64");
			notification.when = System.currentTimeMillis();
			notification.tickerText = "APP下载中";
			
			if (notification.contentView == null) {
				if (remoteViews == null) {
					remoteViews = new RemoteViews(mContext.getPackageName(), MResource.findLayout(mContext, "bp_noti_remote_view"));
				}
				notification.contentView = remoteViews;
				
			}
			
			notification.contentView.setTextViewText(MResource.findViewId(mContext, "pregress_textview"), "");
			notification.contentView.setProgressBar(MResource.findViewId(mContext, "bp_progress_bar"), 100, 0, false);
			
			Intent i = new Intent();
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			PendingIntent contentIntent = PendingIntent.getActivity(
					mContext, 0, i, 0);
			notification.contentIntent = contentIntent;
		} catch (Exception e) {
			
		}
	}
			
	

	/**
	 * Posts the current state of notification under the fixed id; it relies on initNoti having set
	 * nm.
	 */
	private void showNoti(){

		nm.notify(notification_id, notification);
	}

	
}
