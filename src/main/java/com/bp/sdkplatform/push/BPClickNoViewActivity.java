/*
 * Handles a notification tap without showing anything: it sends the current uid and game id to the
 * server on a background thread and closes itself at once.
 */
package com.bp.sdkplatform.push;

import android.app.Activity;
import android.os.Bundle;

import com.bp.sdkplatform.chat.BPChatHelper;
import com.bp.sdkplatform.chat.BPServerPath;
import com.bp.sdkplatform.util.BPUserInfo;

import java.util.HashMap;

/**
 * 系统消息通知被点击：告知服务器后立即关闭(无界面)
 */
public class BPClickNoViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Parameters are read on the main thread before the thread starts, so they reflect the
		// user at tap time.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", BPUserInfo.getInstance().getUid());
		params.put("game_id", BPUserInfo.getInstance().getGameId());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					BPChatHelper.sendMsgToServer(BPServerPath.SEND_NOTICE_TO_SERVER_FOR_CLICKING_NOTEFICATION, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		// Runs without waiting for the request, so the thread outlives the activity; failures are
		// only printed.
		finish();
	}
}
