/*
 * Fetches the game icon URL, offline customer-service chat messages and offline system messages
 * from the server, each on a new worker thread, and posts the raw reply to a main-looper Handler
 * that parses the JSON. Parsed results go to BPUserInfo for the icon, or to the database through
 * the static dbUtil for both message kinds. Each system message is also broadcast with action
 * "greatgame.online.service" and acknowledged to the server on its own thread.
 * registerSystemBroadcast subscribes the shared MessageBroadcastReceiver to that action. Callers
 * go through getInstance, which also sets the dbUtil that the downloads and parsers read.
 */
package com.bp.sdkplatform.chat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bp.sdkplatform.application.BPApplication;
import com.bp.sdkplatform.application.MessageBroadcastReceiver;
import com.bp.sdkplatform.db.BPDBUtil;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * The Class BPChatUtil.
 */
@SuppressLint("HandlerLeak")
public class BPChatUtil {
	/**
	 * Shared instance, created on the first getInstance call.
	 */
	public static BPChatUtil chatUtil = null;
	/**
	 * Static, so every instance shares it. The download threads and the main-thread parsers read
	 * it, and it stays null until getInstance has run.
	 */
	public static BPDBUtil dbUtil = null;
	/**
	 * Last icon URL parsed. It is kept between replies, so a reply without "icon" writes the
	 * previous value (initially empty) to BPUserInfo again.
	 */
	String gameIcon="";

	// 解析游戏图标
	public static final int PARSE_GAME_ICON = 1111;
	// 解析离线客服消息
	public static final int PARSE_OFFLINE_SERVICE_CHAT_MSG = 1112;
	// 解析系统离线消息
	public static final int PARSE_SYSTEM_OFFLINE_MSG = 1113;

	/**
	 * Creates the instance once, and on every call retries filling dbUtil while it is still null.
	 */
	public static BPChatUtil getInstance() {
		if (chatUtil == null) {
			chatUtil = new BPChatUtil();
		}

		if (dbUtil == null) {
			dbUtil = BPDBUtil.getInstance();
		}
		return chatUtil;
	}

	/**
	 * Bound to the main looper, so all parsing, database writes and broadcasts run on the main
	 * thread, in the order the worker threads post their results.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 获得游戏的icon地址
			case PARSE_GAME_ICON:
				// String.valueOf turns a null reply into "null", which the JSON parser rejects and
				// the catch only prints.
				String gameIconJson = String.valueOf(msg.obj);
				parseGameIcon(gameIconJson);
				break;
			// 获得离线客服消息数据
			case PARSE_OFFLINE_SERVICE_CHAT_MSG:
				String offlineServiceChatMsg = String.valueOf(msg.obj);

				// Empty and "0" replies carry no messages and are skipped. A null reply arrives as
				// "null", passes this check and then fails in parsing.
				if (!offlineServiceChatMsg.equals("")
						&& !offlineServiceChatMsg.equals("0")) {

					parseOfflineServiceChatMsg(offlineServiceChatMsg);
				}
				break;
			// 获得系统离线消息
			case PARSE_SYSTEM_OFFLINE_MSG:
				String systemOfflineMsg = String.valueOf(msg.obj);
				
				Log.e("离线消息", systemOfflineMsg);
				
				if (!systemOfflineMsg.equals("") && !systemOfflineMsg.equals("0")) {
					parseOfflineSystemMsg(systemOfflineMsg);
				}
				break;
			}
		};
	};

	/**
	 * 下载游戏图标
	 */
	public void getGameIcon() {
		// Any exception, including a network failure, is only printed, so no message reaches the
		// handler and nothing is updated.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("action", "game");
					params.put("operation", "getGameIcon");
					params.put("gameid", BPUserInfo.getInstance().getGameId());
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("mac", BPUserInfo.getInstance().getMacAddress());
					params.put("driverOS", "2");
					String result = BPChatHelper.sendMsgToServer(
							BPServerPath.SDK_SERVER_URL, params);
					handler.obtainMessage(PARSE_GAME_ICON, result).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * 解析游戏图标
	 */
	private void parseGameIcon(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (!jsonObject.isNull("icon")) {
				gameIcon = jsonObject.getString("icon");
			}
			BPUserInfo.getInstance().setGameIconUrl(gameIcon);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载离线的客服消息
	 */
	public void downLoadOfflineServiceChatMsg() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("game_id", BPUserInfo.getInstance().getGameId());
					// Asks only for messages after the newest stored one, and falls back to "1"
					// when the database returns null.
					params.put("uptime", dbUtil.getLastMsgTime() == null ? "1"
							: dbUtil.getLastMsgTime());
					String result = BPChatHelper.sendMsgToServer(
							BPServerPath.DOWNLOAD_OFFLINE_SERVICE_CHAT_MSG,
							params);
					handler.obtainMessage(PARSE_OFFLINE_SERVICE_CHAT_MSG, result)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * 解析离线的客服消息
	 */
	private void parseOfflineServiceChatMsg(String json) {
		try {

			// The reply is a JSON array of messages. A missing key makes getString throw, and
			// since one try wraps the whole loop, that element and all later ones are dropped
			// while earlier ones stay saved.
			JSONArray jsonArray = new JSONArray(json);
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				HashMap<String, String> msgMap = new HashMap<String, String>();
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String fid = jsonObject.getString("fid");
				String nickName = jsonObject.getString("nickname");
				String image = jsonObject.getString("image");
				String tid = jsonObject.getString("tid");
				String time = jsonObject.getString("time");
				String msgType = jsonObject.getString("msgtype");

				// msgtype picks the extra fields: "1" content, "2" picname, "3" soundfile and
				// soundlength, "4" gps and position. Any other value is saved with only the common
				// fields.
				if (msgType.equals("1")) {
					String content = jsonObject.getString("content");
					msgMap.put("content", content);
				} else if (msgType.equals("2")) {
					String picName = jsonObject.getString("picname");
					msgMap.put("picname", picName);
				} else if (msgType.equals("3")) {
					String soundFile = jsonObject.getString("soundfile");
					String soundLength = jsonObject.getString("soundlength");
					msgMap.put("soundfile", soundFile);
					msgMap.put("soundlength", soundLength);
				} else if (msgType.equals("4")) {
					String gps = jsonObject.getString("gps");
					String position = jsonObject.getString("position");
					msgMap.put("gps", gps);
					msgMap.put("position", position);
				}

				msgMap.put("fid", fid);
				msgMap.put("msgtype", msgType);
				msgMap.put("tid", tid);
				msgMap.put("image", image);
				msgMap.put("nickname", nickName);
				// Stored as a message from the other side (ismyMsg "N") with msgstatus "0".
				msgMap.put("msgstatus", "0");
				msgMap.put("ismyMsg", "N");
				msgMap.put("time", time);
				dbUtil.saveChatMsgToDB(msgMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获得离线系统消息
	 */
	public void getOffLineSystemMsg() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Log.e("开机", "----------getOffLineSystemMsg---------");
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("game_id", BPUserInfo.getInstance().getGameId());
					String lastTime = dbUtil.getSystemMsgLastTime();
					
					// Unlike the chat download, a missing last time is sent as an empty string.
					if(lastTime == null){
						lastTime = "";
					}
					params.put("uptime", lastTime);
					
					String result = BPChatHelper.sendMsgToServer(BPServerPath.GET_OFFLINE_SYSTEM_MSG_PATH, params);
					Log.e("开机", "----------result---------");
					handler.obtainMessage(PARSE_SYSTEM_OFFLINE_MSG, result)
							.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 解析离线系统
	 */
	private void parseOfflineSystemMsg(String json) {
		try {
			Log.e("开机", "----------parseOfflineSystemMsg---------");

			JSONArray jsonArray = new JSONArray(json);
			int size = jsonArray.length();

			// Each message is saved, broadcast, then acknowledged. A failure on any element stops
			// the loop, leaving the earlier messages saved, broadcast and acknowledged.
			for (int i = 0; i < size; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String fid = jsonObject.getString("fid");
				String msgid = jsonObject.getString("msg_id");
				String title = jsonObject.getString("title");
				String type = jsonObject.getString("type");
				String content = jsonObject.getString("content");
				String time = jsonObject.getString("time");
				
				HashMap<String, String> data = new HashMap<String, String>();
				
				data.put("fid", fid);
				data.put("msgid", msgid);
				data.put("title", title);
				data.put("type", type);
				data.put("content", content);
				data.put("time", time);

				dbUtil.saveSystemMsg(data);
				sendSystemBroadCast("systemMsgType", content, title);
				// Starts one thread per message, so a reply of five messages starts five
				// acknowledgement threads, and their replies are ignored.
				sendReceiveNoteToServer(
						BPUserInfo.getInstance().getUid(), msgid, type);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 给服务器发送已接收到信件
	 */
	private void sendReceiveNoteToServer(final String uid,
			final String msgId, final String type) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("uid", uid);
					params.put("msg_id", msgId);
					params.put("type", type);

					BPChatHelper
							.sendMsgToServer(
									BPServerPath.SEND_RECEIVE_NOTE_TO_SERVER_PATH,
									params);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * 发送系统广播
	 */
	private void sendSystemBroadCast(String systemMsgType, String content,
			String title) {

		Intent intent = new Intent();
		// A null content or title is simply left out of the extras.
		if (content != null) {
			intent.putExtra("msgcontent", content);
		}

		if (title != null) {
			intent.putExtra("title", title);
		}
		// Same action as the filter in registerSystemBroadcast, so the shared
		// MessageBroadcastReceiver gets this intent.
		intent.setAction("greatgame.online.service");
		intent.putExtra("systype", systemMsgType);
		BPApplication.getInstance().sendBroadcast(intent);
	}

	/**
	 * 注册系统广播
	 */
	public static void registerSystemBroadcast() {
		MessageBroadcastReceiver receiver = MessageBroadcastReceiver
				.getInstance();
		IntentFilter filter = new IntentFilter();
		filter.addAction("greatgame.online.service");
		BPApplication.getInstance().registerReceiver(receiver, filter);
	}
}
