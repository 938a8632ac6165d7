/*
 * Checks whether a newer build of the app exists and, if so, offers it for download before SDK
 * init is reported done. onPreExecute shows a non-cancelable loading dialog, and doInBackground
 * posts the game, channel and client ids, the MAC and the installed versionName. onPostExecute
 * then parses the reply into updataId and mUrl, hides the dialog and lets showTips pick the
 * outcome. The listener hears SDK_INIT_SUCCESSED when no update is needed or the user declines,
 * and SDK_INIT_FAIL when parsing fails or a download starts.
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

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.download.utils.DownloadUtils;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.listener.BPInitDidFinishListener;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BPAppMiniUpdateAsyncTask extends AsyncTask<String, Void, String>
{

	private Context mContext;
	private BPInitDidFinishListener listener;
	/**
	 * Update level from the server: 0 none, 1 optional, 2 forced; it stays -1 when the reply is
	 * not ok or not JSON.
	 */
	private int updataId = -1;// 默认最新版本
	private String mUrl = "";
	private String version;
	private Dialog mDiaglog;
	/**
	 * Counts failed requests up to 3 for logging; httpRequest still makes a single attempt per
	 * run.
	 */
	private int count=0;
	protected BPDownloadMain downloadMain=null;
	// 屏蔽返回键
	private DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener()
	{

		// Consumes the first back press so the dialogs cannot be left with the back key; other
		// keys and repeated back events get default handling.
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event)
		{
			return keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0;
		}
	};

	public BPAppMiniUpdateAsyncTask(Context context, BPInitDidFinishListener listener)
	{
		this.mContext = context;
		this.listener = listener;
		count=0;
		// If the package lookup fails, version stays null and is sent that way in the request.
		PackageManager manger=mContext.getPackageManager();
		PackageInfo info;
		try
		{
			info = manger.getPackageInfo(mContext.getPackageName(), 0);
			version=info.versionName;
			BPUserInfo.getInstance().setGameVersion(version);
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
			// Keeps the loading dialog on screen for 1.5 s after the request returns.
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
		try
		{
			JSONObject jsonObj = new JSONObject(result);
			String status=jsonObj.getString("status");
			// Any status other than ok or fail leaves updataId at -1 without logging.
			if(status.equals("ok"))
			{
				updataId=jsonObj.getInt("result");
				mUrl = jsonObj.getString("download").trim();
			}else if(status.equals("fail"))
			{
				Log.d("alex","app updata check fail, ret = " + jsonObj.getString("msg"));
			}
		} 
		catch (JSONException e)
		{
			e.printStackTrace();
			//请求失败或返回非JSON时按下载失败处理
			if(listener!=null)
			{
				listener.callback(BPPlatformEntry.SDK_INIT_FAIL);
			}
		}
		
		// 隐藏 LOADING
		hideLoading();
		showTips(mContext);
	}
	
	private String httpRequest() {
		// add params
		Map<String,String> mParams=new HashMap<String,String>();
		mParams.clear();
		mParams.put("action", "game");
		mParams.put("operation", "checkGameVersion");
		mParams.put("game_id",BPUserInfo.getInstance().getGameId());
		mParams.put("channel_id", BPUserInfo.getInstance().getChannelId());
		mParams.put("cmsmid", BPUserInfo.getInstance().getClientId());
		mParams.put("mac", BPUserInfo.getInstance().getMacAddress());
		mParams.put("version", version);
		
		// http request
		String ret = "";
		try {
			HttpURLConnection conn = (HttpURLConnection) HttpUtil
					.sendPostRequest(BPConstant.BP_PATH_APP_CONTENT,mParams, null);
			ret = HttpUtil.read2String(conn.getInputStream());
		} catch (Exception e) {
			try {
				if(count<3)
				{
					Log.d("alex", "httpRequest Exception : count = "+ count);
					count++;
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
		// The context must be an Activity or this cast throws.
		Activity act = (Activity) context;
		act.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// The dialog is built once and reused until hideLoading clears the field; its size
				// is 320x278 dp converted to pixels.
				if (mDiaglog == null)
				{
					mDiaglog = new Dialog(context,MResource.findStyle(mContext, "BPLoginDialog"));
					mDiaglog.setCancelable(false);
					mDiaglog.setOnKeyListener(keylistener);
					RelativeLayout view = (RelativeLayout) LayoutInflater
							.from(mContext)
							.inflate(MResource.findLayout(mContext, "bp_update_check_mini"),
									null);
					int ww = BPCommonUtil.dip2px(context, 320);
					int hh = BPCommonUtil.dip2px(context, 278);
					mDiaglog.addContentView(view,
							new ViewGroup.LayoutParams(ww, hh));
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
				// Clearing the field makes the next showLoading build a fresh dialog.
				mDiaglog = null;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	
	private void showTips(final Context context) {
		String title = "";
		// Traced: updataId 0 reports success at once; 1 shows a dialog with confirm and cancel; 2
		// shows one with confirm only; -1 or any other value leaves title empty, so no dialog
		// appears and no callback is made here.
		if(updataId==0)
		{
			if(listener!=null)
			{
				listener.callback(BPPlatformEntry.SDK_INIT_SUCCESSED);
			}
		}else{
			if (1 == updataId) 
			{
				title = context.getResources().getString(
						MResource.findString(mContext,
								"bp_app_version_check_have_normal"));
			}
			else if(2==updataId) 
			{
				
				title = context.getResources().getString(
						MResource.findString(mContext,
								"bp_app_version_check_have_enforce"));
			}
			
			if (!title.equals(""))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mContext);
				builder.setTitle("提示");
				builder.setMessage(title);
				builder.setCancelable(false);
				builder.setOnKeyListener(keylistener);
				builder.setPositiveButton("确认",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Without a network, the click only closes the dialog and the
								// listener is not called. With one, the download starts from mUrl
								// and init is reported as failed so the caller does not proceed.
								if(DownloadUtils.isNetworkAvailable(mContext))
								{
									Log.d("alex", "start BPUpdateService!");
									BPDownloadMain.getInstance(mContext, mUrl).startDownload();
									if(listener!=null)
									{
										listener.callback(BPPlatformEntry.SDK_INIT_FAIL);
									}
								}
								
							}
						});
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
		}
		
	}
}
