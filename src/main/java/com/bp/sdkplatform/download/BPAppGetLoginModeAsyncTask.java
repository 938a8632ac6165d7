/*
 * Fetches the login mode for the current channel in the background and, back on the UI thread,
 * stores a result of 0 or 1 in BPConstant.GETLOGINMODE or shows a toast for any other outcome.
 */
package com.bp.sdkplatform.download;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BPAppGetLoginModeAsyncTask extends AsyncTask<String, Void, String>
{

	private Context mContext;
	/**
	 * Parsed response code that showTips reads; -1 marks a body that was not JSON, including the
	 * empty string a failed request returns.
	 */
	private int resultcode;

	public BPAppGetLoginModeAsyncTask(Context context)
	{
		this.mContext = context;
	}

	@Override
	protected String doInBackground(String... params)
	{
		String ret = httpRequest();
		return ret;
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		try
		{
			JSONObject jsonObj = new JSONObject(result);
			resultcode=jsonObj.getInt("result");
		}
		catch (JSONException e)
		{
			// 请求失败返回空串时按网络异常提示
			resultcode=-1;
			e.printStackTrace();
		}
		showTips(mContext);
	}
	
	/**
	 * Sends one POST and returns the body as text, or the empty string on any exception.
	 */
	private String httpRequest() {
		// add params
		Map<String,String> mParams=new HashMap<String,String>();
		mParams.clear();
		mParams.put("action", "user");
		mParams.put("operation", "getLoginMode");
		mParams.put("channelId", BPUserInfo.getInstance().getChannelId());
		
		
		// http request
		String ret = "";
		try {
			HttpURLConnection conn = (HttpURLConnection) HttpUtil
					.sendPostRequest(BPConstant.BP_PATH_LOGIN,mParams, null);
			ret = HttpUtil.read2String(conn.getInputStream());
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return ret;
	}
	private void showTips(Context context)
	{
		// Only 0 and 1 change the global mode; a code such as 3 shows a toast with its number and
		// an unknown-error message.
		if(resultcode==0)
		{
			BPConstant.GETLOGINMODE=0;
		}else if(1==resultcode)
		{
			BPConstant.GETLOGINMODE=1;
		}else if(-1==resultcode)
		{
			Toast.makeText(mContext, "网络异常，请稍后在试", Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(mContext, "resultcode"+resultcode+"发生未知错误", Toast.LENGTH_SHORT).show();
		}
	}

}
