/*
 * Adapts the BP platform SDK to the InterfaceUser plugin contract. The constructor resets the
 * shared NewBPSDKWrapper and then starts SDK initialization on the main thread using the developer
 * parameters from PluginHelper. Init and login outcomes are routed through actionResult to
 * UserWrapper.onActionResult, tagged with this adapter. UI-facing SDK calls are posted through
 * PluginWrapper.runOnMainThread, while the simple getters query the wrapper singleton directly on
 * the calling thread.
 */
package com.game.framework;

import android.content.Context;
import android.util.DisplayMetrics;

import com.bp.sdkplatform.entry.BPPlatformEntry;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONObject;

public class UserNewBPSDK implements InterfaceUser {
	private static final String LOG_TAG = "UserNewBPSDK";

	private Context mContext = null;
	/**
	 * Always set to this; passed to initSDK and UserWrapper so callbacks are attributed to this
	 * plugin instance.
	 */
	private UserNewBPSDK mAdapter = null;

	public UserNewBPSDK(Context context) {
		mContext = context;
		mAdapter = this;
		// Runs before configDeveloperInfo, so initSDK below always follows a release of the shared
		// wrapper.
		NewBPSDKWrapper.release();

		Hashtable<String, String> cpInfo = PluginHelper.getParamsInfo();
		configDeveloperInfo(cpInfo);
	}

	@Override
	public String getPluginId() {
		LogD("getPluginId() invoked!");
		return NewBPSDKWrapper.getInstance().getPluginId();
	}

	@Override
	public String getPluginVersion() {
		LogD("getPluginVersion() invoked!");
		return NewBPSDKWrapper.getInstance().getPluginVersion();
	}

	@Override
	public String getSDKVersion() {
		LogD("getSDKVersion() invoked!");
		return NewBPSDKWrapper.getInstance().getSDKVersion();
	}

	@Override
	public String getUserID() {
		LogD("getUserID() invoked!");
		return NewBPSDKWrapper.getInstance().getUserID();
	}

	@Override
	public boolean isLogined() {
		LogD("isLogined() invoked!");
		return NewBPSDKWrapper.getInstance().isLogined();
	}

	@Override
	public boolean isSupportFunction(String functionName) {
		LogD("isSupportFunction(" + functionName + ") invoked!");
		boolean found = false;
		// getMethods returns every public method, including ones inherited from Object, so names
		// such as "toString" also report true. The match is by exact, case-sensitive name only, so
		// overloads are not told apart.
		Method[] methods = UserNewBPSDK.class.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (methods[i].getName().equals(functionName)) {
				found = true;
				break;
			}
		}
		return found;
	}

	@Override
	public void login() {
		LogD("login() invoked!");
		// Login forwards the SDK's own code unchanged, unlike the init listener below.
		NewBPSDKWrapper.getInstance().userLogin(new ILoginCallback() {

			@Override
			public void onFailed(int code, String msg) {
				UserNewBPSDK.this.actionResult(code, msg);
			}

			@Override
			public void onSuccessed(int code, String msg) {
				UserNewBPSDK.this.actionResult(code, msg);
			}
		});
	}

	@Override
	public void setDebugMode(boolean bDebug) {
		LogD("setDebugMode(" + bDebug + ") invoked! it is not used.");
	}

	private void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("configDeveloperInfo(" + cpInfo.toString() + ")invoked!");

		final Hashtable<String, String> curCPInfo = cpInfo;
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				// The init listener normalizes codes: success is always reported as 0 and failure
				// as 1, whatever code the SDK passed.
				ILoginCallback listener = new ILoginCallback() {

					@Override
					public void onFailed(int code, String msg) {
						UserNewBPSDK.this.actionResult(1, msg);
					}

					@Override
					public void onSuccessed(int code, String msg) {
						UserNewBPSDK.this.actionResult(0, msg);
					}
				};
				// A false return is reported as code 1 with a fixed message, separately from
				// anything the listener reports.
				if (!NewBPSDKWrapper.getInstance().initSDK(
						UserNewBPSDK.this.mContext, curCPInfo,
						UserNewBPSDK.this.mAdapter, listener)) {
					UserNewBPSDK.this
							.actionResult(1, "initSDK false");
				}
			}
		});
	}

	public void actionResult(int code, String msg) {
		LogD("actionResult( " + code + ", " + msg + ") invoked!");
		UserWrapper.onActionResult(mAdapter, code, msg);
	}

	protected void LogE(String msg, Exception e) {
		if (e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	/**
	 * Logging errors are caught so a failing logger never interrupts the caller; they are passed
	 * to LogE instead.
	 */
	protected void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}

	public void logout() {
		LogD("logout() invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				BPPlatformEntry.getInstance().BPLogout(mContext);
			}
		});
	}

	public void showToolBar(final int place) {
        // Screen size is read on the calling thread and captured as finals for the posted
        // Runnable.
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        final int screenWidth = dm.widthPixels;
        final int screenHeight = dm.heightPixels;
		LogD("showToolBar(" + place + ") invoked!X:"+screenWidth +"Y:"+screenHeight);
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
		        int x = 0, y = 0;
		        // Odd places sit on the left edge (x = 0) and even places on the right edge (x =
		        // width). Places 1–2 are at the top, 3–4 at mid-height and 5–6 at the bottom. For
		        // example, at 1080x1920, place 4 gives (1080, 960). Any other value keeps (0, 0),
		        // the same as place 1.
		        switch(place) {
		        case 1:
		        	x = 0;
		        	y = 0;
		        	break;
		        case 2:
		        	x = screenWidth;
		        	y = 0;
		        	break;
		        case 3:
		        	x = 0;
		        	y = screenHeight / 2;
		        	break;
		        case 4:
		        	x = screenWidth;
		        	y = screenHeight / 2;
		        	break;
		        case 5:
		        	x = 0;
		        	y = screenHeight;
		        	break;
		        case 6:
		        	x = screenWidth;
		        	y = screenHeight;
		        	break;
		        default:
		        	break;
		        }
		        LogD("showToolBarX:"+x+"Y:"+y);
				NewBPSDKWrapper.getInstance().showToolBar(x, y);
			}
		});
	}

	public void hideToolBar() {
		LogD("hideToolBar() invoked!");
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				BPPlatformEntry.getInstance().BPHidePendant(mContext);
			}
		});
	}
	
	/**
	 * Unlike most calls here, this runs synchronously on the calling thread.
	 */
	public String getDeviceId()
	{
		LogD("getDeviceId() invoked!");
		return BPPlatformEntry.getInstance().BPGetDeviceId(mContext);
	}
	
	public void submitLoginGameRole(final JSONObject jsonExData)
	{		
		// A null jsonExData throws here on the calling thread, before anything is posted.
		LogD("submitLoginGameRole("+ jsonExData.toString() +")invoked");
		PluginWrapper.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				try
				{
					LogD(jsonExData.toString());
					
					if(!jsonExData.isNull("dataType"))
					{
						// dataType must be a numeric string; otherwise the NumberFormatException
						// is caught below and nothing is uploaded.
						int dataType = Integer.valueOf(jsonExData.getString("dataType"));
						String serverId = jsonExData.optString("zoneId");		//游戏服务器ID
						String serverName = jsonExData.optString("zoneName");
						String roleId = jsonExData.optString("roleId");
						String roleName = jsonExData.optString("roleName");
						String roleLevel = jsonExData.optString("roleLevel");
						String balance = jsonExData.optString("balance");  //当前玩家所拥有的货币数量
						String partyName = jsonExData.optString("partyName");
						String vipLevel = jsonExData.optString("vipLevel");			//vip等级
						// optString returns "" for a missing key, and Long.valueOf("") throws. So
						// roleCTime and roleLevelMTime must both be present for an upload to
						// happen.
						long roleCTime = Long.valueOf(jsonExData.optString("roleCTime")); //角色创建时间
						long roleLevelMTime = Long.valueOf(jsonExData.optString("roleLevelMTime"));
						// Other dataType values are parsed but never uploaded.
						if(dataType==2 || dataType==3 || dataType==4)
						{
							LogD("dataType="+dataType);
							BPPlatformEntry.getInstance().BPUploadRoleInfo(serverId, serverName, roleId, roleName, roleLevel, balance, partyName, vipLevel, roleCTime, roleLevelMTime);
						}
					}
				}
				catch(Exception e)
				{
					LogE("submitExtendData", e);
				}
			}
		});
	}

	public boolean joinQQGroup(String key) {
		LogD("joinQQGroup(" + key + ") invoked!");
		return BPPlatformEntry.getInstance().BPJoinQQGroup(mContext,key);
	}
}
