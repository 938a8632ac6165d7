/*
 * Opens BPPublicActivity as a dialog and runs background form POSTs that report back through a
 * Handler. Both showDialog overloads set a tag, 20 with a title or 12 without, then share
 * startDialog for the remaining extras and the launch.
 */
package com.bp.sdkplatform.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.bp.sdkplatform.activity.BPPublicActivity;

import java.util.Map;

/**
 * 交易相关：确认提示框、平台信息请求
 */
public class BPTradeUtils {

	private static BPTradeUtils instance = null;

	public static BPTradeUtils getInstance() {
		if (instance == null) {
			instance = new BPTradeUtils();
		}
		return instance;
	}

	/**
	 * 带标题的提示框（BPPublicActivity tag 20）
	 * @param time 毫秒后自动关闭，-1 不自动关闭
	 * @param succeed true 只显示确定按钮
	 */
	public void showDialog(Context context, String title, String content, BPPopuAction action, long time,
			boolean succeed) {
		Intent intent = new Intent(context, BPPublicActivity.class);
		intent.putExtra("tag", 20);
		intent.putExtra("title", title);
		startDialog(context, intent, content, action, time, succeed);
	}

	/**
	 * 无标题的提示框（BPPublicActivity tag 12）
	 */
	public void showDialog(Context context, String content, BPPopuAction action, long time, boolean succeed) {
		Intent intent = new Intent(context, BPPublicActivity.class);
		intent.putExtra("tag", 12);
		startDialog(context, intent, content, action, time, succeed);
	}

	private void startDialog(Context context, Intent intent, String content, BPPopuAction action, long time,
			boolean succeed) {
		// The action is registered before startActivity, so it is in place when the activity
		// starts.
		BPPublicActivity.setBPPopuAction(action);
		intent.putExtra("content", content);
		intent.putExtra("time", time);
		intent.putExtra("succeed", succeed);
		// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 后台表单 POST 到 url，返回内容作为 msg.obj（失败时为 null）以 what 发给 handler
	 */
	public static void getBPInfo(final Map<String, String> params, final Handler handler, final int what,
			final String url) {
		// Each call starts its own thread. The reply reaches the thread owning the handler's
		// looper, and a null handler discards it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					result = BPBasicHttp.sendMsgToServer(url, params);
				} catch (Exception e) {
					// Any exception leaves result null, so the handler receives what with a null
					// obj.
					Log.e("BPTradeUtils", "getBPInfo failed: " + e);
				}
				if (handler != null) {
					handler.obtainMessage(what, result).sendToTarget();
				}
			}
		}).start();
	}
}
