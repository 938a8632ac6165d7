/*
 * Fetches and updates the user's profile over HTTP on background threads and hands the raw reply
 * to a caller's Handler. Both request methods start a new Thread, POST through HttpUtil and read
 * the body as a string. They send it as the obj of a Message with the caller's id, or send a fixed
 * JSON error on any exception. parseResult handles the fetched text: it reads "result" and, when
 * that is 0, copies the phone from "userInfo" into the BPUserInfo singleton.
 */
package com.bp.sdkplatform.util;

import android.os.Handler;
import android.os.Message;

import com.bp.sdkplatform.constant.BPConstant;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BPUserHttpUtil
{
	private static final String tag = "BPUserHttpUtil";

	/**
	 * The parameters, including uid and token, are captured when this method is called, not when
	 * the thread runs. An empty reply sends no message, so the handler may never hear back.
	 */
	public static void requestUserInfo(final Handler handler, final int id)
	{
		final Map<String, String> mParams = new HashMap<String, String>();

		mParams.put("action", "user"); // 请求参数
		mParams.put("operation", "getUserInfo"); // 请求参数
		mParams.put("uid", BPUserInfo.getInstance().getUid()); // 请求参数
		mParams.put("token", BPUserInfo.getInstance().getToken()); // 请求参数

		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{

					HttpURLConnection conn = (HttpURLConnection) HttpUtil.sendPostRequestMixed(BPConstant.BP_PATH_LOGIN, mParams, null);

					String ret = HttpUtil.read2String(conn.getInputStream());

					System.out.println("----getUserInfo:" + ret);
					Log.i(tag, " ask user info, ret = " + ret);

					// A null handler makes the call fire-and-forget.
					if (handler != null && !"".equals(ret))
					{
						Message msg = handler.obtainMessage(id, ret);
						msg.sendToTarget();
					}
				} catch (Exception e)
				{
					try
					{

						e.printStackTrace();
						// The caller is told of the failure as the server's network error.
						if (handler != null)
						{
							handler.obtainMessage(id, "{\"result\":10004}").sendToTarget();
						}

					} catch (Exception e1)
					{
						e1.printStackTrace();
					}
				}
			}

		};
		thread.start();
	}

	/**
	 * Expects the text that a requestUserInfo message carries, and saves only the phone. A nonzero
	 * result is logged; malformed JSON or a missing key is printed and ignored, leaving BPUserInfo
	 * unchanged.
	 */
	public static void parseResult(String result)
	{
		try
		{
			JSONObject jsonObj = new JSONObject(result);
			int ret = jsonObj.getInt("result");
			Log.d(tag, "parseResult: result = " + ret);

			if (ret == 0)
			{
				Log.d(tag, "success : get user info !");
				JSONObject userInfo = jsonObj.getJSONObject("userInfo");
				String phone = userInfo.getString("phone");
				BPUserInfo user = BPUserInfo.getInstance();
				// Unlike the login parsers, this stores the phone as received, without DES
				// decryption.
				user.setPhone(phone);
				Log.d(tag, "save user info  = " + user);
			} else
			{
				Log.d(tag, "fail: get user info ! errorCode:" + ret);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Posts the caller's fields and optional files to the content path in one mixed request.
	 * Nothing is added to mParams, so any action, operation or credentials must already be in it.
	 * Replies are handled as in requestUserInfo.
	 */
	public static void updataUserInfo(final Map<String, String> mParams, final Map<String, File> files, final Handler handler, final int id)
	{

		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{

					HttpURLConnection conn = (HttpURLConnection) HttpUtil.sendPostRequestMixed(BPConstant.BP_PATH_APP_CONTENT, mParams, files);

					String ret = HttpUtil.read2String(conn.getInputStream());

					Log.d(tag,"----updata user info ,server call back  = " +  ret);

					if (handler != null && !"".equals(ret))
					{
						Message msg = handler.obtainMessage(id, ret);
						msg.sendToTarget();
					}
				} catch (Exception e)
				{
					try
					{

						e.printStackTrace();
						// The caller is told of the failure as the server's network error.
						if (handler != null)
						{
							handler.obtainMessage(id, "{\"result\":10004}").sendToTarget();
						}

					} catch (Exception e1)
					{
						e1.printStackTrace();
					}
				}
			}

		};
		thread.start();
	}

}
