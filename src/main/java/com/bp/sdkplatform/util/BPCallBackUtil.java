/*
 * Keeps one shared instance that stores the recharge callback, so any code calling getInstance
 * reads and writes the same callback. Separately, a static method sends a game announcement
 * request on a new background thread and passes the caller's Handler along to
 * BPTradeUtils.getBPInfo.
 */
package com.bp.sdkplatform.util;

import android.os.Handler;

import com.bp.sdkplatform.callPackBeans.BPRechargeCallBack;
import com.bp.sdkplatform.constant.BPConstant;

import java.util.HashMap;
import java.util.Map;

public class BPCallBackUtil {

	private static BPCallBackUtil mBPCallBackUtil;
	
	private BPRechargeCallBack rechargeCallBack;

	
	private BPCallBackUtil() {

	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static BPCallBackUtil getInstance() {

		if (mBPCallBackUtil == null) {
			mBPCallBackUtil = new BPCallBackUtil();
		}
		return mBPCallBackUtil;
	}


	
	/**
	 * Returns at once because the request runs on its own thread; gameSid and type are sent as
	 * decimal strings, so a type of 2 is sent as "2".
	 */
	public static void getGameAnno(final String gameid,final int gameSid,final int type, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "game");
				map.put("operation", "getAnnouncement");
				map.put("gameid", gameid);
				map.put("gameSid", String.valueOf(gameSid));
				map.put("msgType", String.valueOf(type));
				map.put("mac", BPUserInfo.getInstance().getMacAddress());
				BPTradeUtils.getBPInfo(map, handler, 20, BPConstant.BP_PATH_APP_CONTENT);
			}
		}).start();
	}


	public BPRechargeCallBack getRechargeCallBack() {
		return rechargeCallBack;
	}


	/**
	 * Replaces any earlier callback; passing null clears it, and getRechargeCallBack then returns
	 * null.
	 */
	public void setRechargeCallBack(BPRechargeCallBack rechargeCallBack) {
		this.rechargeCallBack = rechargeCallBack;
	}

}
