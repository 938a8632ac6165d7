/*
 * Runs SDK initialisation for the channel, then checks the installed app version against the
 * server's. The background request posts the device and channel ids. onPostExecute writes the
 * returned login and pay modes, language, version, status, contact details, website, update level,
 * icon and community link into PrefUtil and shared singletons, then compares versions in showTips.
 * The listener hears SDK_INIT_SUCCESSED when the app is current, the update is declined or its URL
 * is rejected, and SDK_INIT_FAIL on request failure, parse failure, missing network or a started
 * download.
 */
package com.bp.sdkplatform.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.download.utils.DownloadUtils;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.listener.BPInitDidFinishListener;
import com.bp.sdkplatform.util.BPCheck;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPToast;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.util.PrefUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK init and app version check
 * 
 */
public class BPAppUpdataAsyncTask extends AsyncTask<String, Void, String>
{

	private Context mContext;
	private BPInitDidFinishListener listener;
	/**
	 * Server enforce_update value: 0 none, 1 optional, 2 forced.
	 */
	private int updataId = -1;// 默认最新版本
	private String mUrl = "";
	private String version;
	private Dialog mDiaglog;
	private int count=0;
	protected BPDownloadMain downloadMain=null;
	/**
	 * Server-side version; it is also the flag that onPostExecute clears to skip the version check
	 * after a parse failure.
	 */
	private String gameVersion;
	// 屏蔽返回键
	private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener()
	{

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event)
		{
			return keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0;
		}
	};
	private String deviceId;

	public BPAppUpdataAsyncTask(Context context, BPInitDidFinishListener listener)
	{
		this.mContext = context;
		this.listener = listener;
		count=0;
		// Read once at construction and sent with the init request.
		deviceId=BPPlatformEntry.getInstance().BPGetDeviceId(mContext);
		//获取APP版本信息
		PackageManager manger=mContext.getPackageManager();
		PackageInfo info;
		try
		{
			info = manger.getPackageInfo(mContext.getPackageName(), 0);
			version=info.versionName;
			BPUserInfo.getInstance().setGameVersion(version);
			Log.d("alex", "app version = "+version);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		showLoading(mContext);
	}

	@Override
	protected String doInBackground(String... params)
	{
		String ret = httpRequest();
		try
		{
			Thread.sleep(1500);
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		
		Log.d("alex", "SDK Init..app updata check ret = "+result);
		
		try
		{
			// Each getString or getInt below throws JSONException on a missing key, which jumps to
			// the catch; settings written before that key stay saved.
			JSONObject sdkRet = new JSONObject(result);

			// 渠道名称
			sdkRet.getString("channel_name");
			// 登录模式
			String loginMode = sdkRet.getString("login_mode");
			// login_mode is read as text and parsed again as an array; each entry must be a JSON
			// integer for the cast below to succeed.
			JSONArray jsonArray = new JSONArray(loginMode);
			
			int[] tyLoginMode = new int[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++)
			{
				tyLoginMode[i] = (Integer)jsonArray.get(i);
			}
			
			/** 5：QQ登录 6：微博登录 */
			PrefUtil.setLoginByQQ(mContext, "false");
			PrefUtil.setLoginByWEIBO(mContext, "false");
			// Both flags were reset just above so a mode the server dropped ends up off; for
			// example, [1, 5] sets QQ true and Weibo false.
			for (int i = 0; i < tyLoginMode.length; i++)
			{
				if (tyLoginMode[i] == 5)
				{
					PrefUtil.setLoginByQQ(mContext, "true");
				}
				if (tyLoginMode[i] == 6)
				{
					PrefUtil.setLoginByWEIBO(mContext, "true");
				}
			}

			// 支付方式
			String payMode = sdkRet.getString("pay_mode");
			JSONArray payModeArray = new JSONArray(payMode);
			int[] tyPayMode = new int[payModeArray.length()];
			for (int i = 0; i < payModeArray.length(); i++)
			{
				tyPayMode[i] = (Integer) payModeArray.get(i);
			}
			
			// Same reset-then-set pattern: [2, 4] turns on PayPal and Google billing and leaves
			// Alipay off.
			PrefUtil.setPayByPal(mContext, "false");
			PrefUtil.setPayByAliPal(mContext, "false");
			PrefUtil.setPayByIab(mContext, "false");
			for (int i = 0; i < tyPayMode.length; i++)
			{
				//1：支付宝，2：paypal支付 4：谷歌支付
				if(tyPayMode[i] ==1) //支付宝
				{
					PrefUtil.setPayByAliPal(mContext, "true");
				}
				if (tyPayMode[i] == 2) //PAYPAL
				{
					PrefUtil.setPayByPal(mContext, "true");
				}
				
				if (tyPayMode[i] == 4)
				{
					PrefUtil.setPayByIab(mContext, "true");
				}
			}

			// 语言
			int tyLanguage = sdkRet.getInt("language");
			PrefUtil.setLanguage(mContext, tyLanguage);

			//版本
			gameVersion = sdkRet.getString("version");
			PrefUtil.setGameVersion(mContext, gameVersion);
			
			//状态
			int status = sdkRet.getInt("status");
			// Status 1 and 2 point login and payment at the same endpoints; any other value keeps
			// the current BPConstant paths, and the status is stored either way.
			if(1==status){
				BPConstant.BP_PATH_LOGIN = "http://accountsdk.example/index.php";
				BPConstant.BP_PATH_PAY = "http://paysdk.example/index.php/?";
			}else if(2==status){
				System.out.println("========在线模式Online Mode:=======");
				BPConstant.BP_PATH_LOGIN = "http://accountsdk.example/index.php";
				BPConstant.BP_PATH_PAY = "http://paysdk.example/index.php/?";
			}

			PrefUtil.setStatus(mContext, status);
			
			//客服QQ
			String cs_qq = sdkRet.getString("cs_qq");
			PrefUtil.setCsQq(mContext, cs_qq);
			
			//客服电话
			String cs_phone = sdkRet.getString("cs_phone");
			PrefUtil.setCsPhone(mContext, cs_phone);
			
			//游戏官网
			String gameWebsite = sdkRet.getString("game_website");
			PrefUtil.setWebsite(mContext, gameWebsite);
			
			//安卓下载地址
			sdkRet.getString("android_download");
			
			//强制更新
			updataId=sdkRet.getInt("enforce_update");
			PrefUtil.setUpdateable(mContext, updataId);
			
			//版本
			gameVersion = sdkRet.getString("version");
			// mUrl is trimmed because showTips checks its prefix and suffix.
			mUrl = sdkRet.getString("android_download").trim();
			
			//game icon
			String icon = sdkRet.getString("icon");
			BPUserInfo.getInstance().setGameIconUrl(icon);
			
			//社区
			try{
				// community is optional: a missing key only logs, and init carries on.
				String community = sdkRet.getString("community");
				PrefUtil.setCommunityUrl(mContext, community);
			}catch(Exception e){
				Log.i("kim","No community info.");
			}
			
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
			// Requires an Activity context; the toast is posted to the UI thread.
			Activity activity = (Activity) mContext;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "初始化失败, 请检查你的渠道ID",
							Toast.LENGTH_SHORT).show();
				}
			});

			Log.d("Kim", "sdk init..app updata check fail, ret="+result);
			//失败时按下载失败处理
			if(listener!=null)
			{
				listener.callback(BPPlatformEntry.SDK_INIT_FAIL);
			}
			// 已按失败回调, 不再做版本检查
			gameVersion = null;
		}

		// 隐藏LOADING
		hideLoading();
		// 版本检查 显示
		if(gameVersion!=null)
			showTips(mContext);
	}
	
	/**
	 * Makes one POST to the SDK server. On failure it shows a toast, hides the loading dialog,
	 * calls cancel(false) so the result goes to onCancelled, and reports SDK_INIT_FAIL itself.
	 * That callback and hideLoading run on the worker thread.
	 */
	private String httpRequest() {
		// add params
		HashMap<String, String> params = new HashMap<String, String>();
		params.clear();
		params.put("action", "sdk");
		params.put("operation", "init");
		params.put("deviceId", deviceId);
		params.put("channelId", BPUserInfo.getInstance().getChannelId());
		
		// http request
		String ret = "";
		try {
			HttpURLConnection conn = (HttpURLConnection) HttpUtil
					.sendPostRequest(BPConstant.SDK_SERVER_URL,params, null);
			ret = HttpUtil.read2String(conn.getInputStream());
		} catch (Exception e) {
			try {
				if(count<3)
				{
					Log.d("alex", "httpRequest Exception : count = "+ count);
					count++;
				}
				((Activity) mContext).runOnUiThread(new Runnable() {
					public void run() {
						BPToast.makeText(mContext, "初始化请求失败" );
					}
				});
				hideLoading();
				// 失败已在此回调，不再交给 onPostExecute
				cancel(false);
				//请求失败按下载失败处理
				if(listener!=null)
				{
					listener.callback(BPPlatformEntry.SDK_INIT_FAIL);
				}
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return ret;
	}
	
	
	/** show loading */
	protected void showLoading(Context context)
	{
		// The context must be an Activity. The dialog is created once at 310x235 dp and reused
		// until hideLoading nulls it.
		Activity act = (Activity) context;
		act.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (mDiaglog == null)
				{
					mDiaglog = new Dialog(context,MResource.findStyle(mContext, "BPLoginDialog"));
					mDiaglog.setCancelable(false);
					mDiaglog.setOnKeyListener(keylistener);
					RelativeLayout view = (RelativeLayout) LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_update_check"), null);
					int ww = BPCommonUtil.dip2px(context, 310);
					int hh = BPCommonUtil.dip2px(context, 235);
					mDiaglog.addContentView(view,	new ViewGroup.LayoutParams(ww, hh));
				}
				mDiaglog.show();
			}
		});
	}

	/** hide loading */
	protected void hideLoading()
	{
		try
		{
			if (mDiaglog != null) {
				mDiaglog.dismiss();
				mDiaglog = null;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	private void showTips(final Context context) 
	{
		String title = "";
		
		// version is the installed versionName and must be non-null here; gameVersion is the
		// server's.
		if(isAppNewVersion(version, gameVersion)){
			
			// Trace: forced (2) gives a confirm-only dialog, optional (1) adds cancel, 0 reports
			// success, and any other level leaves title empty, so no dialog or callback follows.
			if (2 == updataId) {
				
				title = context.getResources().getString(
						MResource.findString(mContext,
								"bp_app_version_check_have_enforce"));
			}
		
			else if (1 == updataId) {
				title = context.getResources().getString(
						MResource.findString(mContext,
								"bp_app_version_check_have_normal"));
			}
		
			else if (updataId == 0) {
				if (listener != null) {
					listener.callback(BPPlatformEntry.SDK_INIT_SUCCESSED);
				}
				return;
			}
			
			if (!title.equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("提示");
				builder.setMessage(title);
				builder.setCancelable(false);
				builder.setOnKeyListener(keylistener);
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With a network and a URL that starts with http and ends with .apk, the
						// download starts and init is reported failed. A URL ending in .zip, say,
						// is refused with a toast and init proceeds as successful.
						if (DownloadUtils.isNetworkAvailable(mContext)) {
							// 检查url合法性
							if (!BPCheck.isNullOrEmpty(mUrl)
									&& mUrl.startsWith("http")
									&& mUrl.endsWith(".apk")) {
								BPDownloadMain.getInstance(mContext, mUrl)
										.startDownload();
								if (listener != null) {
									listener.callback(BPPlatformEntry.SDK_INIT_FAIL);
								}
							} 
							else 
							{
								BPToast.makeText(mContext, "更新地址不正确,已取消更新");
								if (listener != null) {
									listener.callback(BPPlatformEntry.SDK_INIT_SUCCESSED);
								}
							}
						}
						else if (listener != null) {
							// 无网络时按下载失败处理
							listener.callback(BPPlatformEntry.SDK_INIT_FAIL);
						}
					}
				});
				// Forced updates get no cancel button, and since the back key is consumed, confirm
				// is the only way out.
				if(2!=updataId)
				{
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(listener!=null)
						{
							listener.callback(BPPlatformEntry.SDK_INIT_SUCCESSED);
						}
					}
				});
				}
				builder.create().show();
			}
		}else{
			// When the server version is the same or older, init succeeds without any prompt.
			if(listener!=null)
			{
				listener.callback(BPPlatformEntry.SDK_INIT_SUCCESSED);
			}
		}
	}
	
	/**
	 * Compares dot-separated versions segment by segment and returns true only when newVersion is
	 * later. Numeric segments compare as integers, so 1.2 to 1.10 is newer (10 > 2). A segment
	 * with any non-digit compares as text, so 1.2a to 1.2b is newer. When the shared segments
	 * match, the longer version wins: 1.0 to 1.0.0 is newer, and the reverse is not. oldVersion
	 * must be non-null.
	 */
	public static boolean isAppNewVersion(String oldVersion,String newVersion){   
		       
		boolean result =false;     
		if(oldVersion.equals(newVersion)){        
		result= false;     
		}
		else{            
		String[] tempStrOld=oldVersion.split("\\.");            
		String[]  tempStrNew=newVersion.split("\\.");                
		int length=tempStrOld.length <tempStrNew.length ? tempStrOld.length:tempStrNew.length;                
		for(int i=0; i<length; i++){ 
		// 含非数字的段(如 "1b")按字符串比较
		if(!tempStrNew[i].matches("\\d{1,9}") || !tempStrOld[i].matches("\\d{1,9}"))
		{
		// Nine digits at most keeps parseInt below int overflow, so longer runs of digits fall to
		// this text comparison.
		if(!tempStrNew[i].equals(tempStrOld[i])) return tempStrNew[i].compareTo(tempStrOld[i]) > 0;
		continue;
		}
		// The first differing numeric segment decides; equal segments fall through to the next.
		if(Integer.parseInt(tempStrNew[i]) > Integer.parseInt(tempStrOld[i])) 
		{                        
		return true;                    
		}
		if(Integer.parseInt(tempStrNew[i]) < Integer.parseInt(tempStrOld[i])) 
		{                        
		return false;                    
		}            
		}        
		// 公共部分相同时, 段数更多的版本更新
		result= tempStrNew.length > tempStrOld.length;    
		}   

		return result; 

		} 
	
	
}
