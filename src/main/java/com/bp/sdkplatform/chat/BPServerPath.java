/*
 * Collects the server endpoint URLs used with BPChatHelper.sendMsgToServer. Two come from
 * BPConstant, and the rest append a path to one of two index.php roots.
 */
package com.bp.sdkplatform.chat;

import com.bp.sdkplatform.constant.BPConstant;

/**
 * 访问服务器的地址路径
 */
public class BPServerPath {
	// sdk 游戏id参数服务器
	public static final String SDK_SERVER_URL = BPConstant.SDK_SERVER_URL;

	// 第三方登陆流程
	public static final String THIRD_LOGIN_PATH = BPConstant.THIRD_LOGIN_PATH;

	/**
	 * Root for the chat sending, upload and read-marking endpoints below.
	 */
	public static final String MSG_SERVER_URL = "http://msg.chat-service.example/index.php";
	// 发送文本路径
	public static final String UPLOAD_TEXT_PATH = MSG_SERVER_URL
			+ "/userchat/sendMsg";
	// 上传图片路径
	public static final String UPLOAD_IMAGE_PATH = MSG_SERVER_URL
			+ "/files/uploadChatPic";
	// 上传录音路径
	public static final String UPLOAD_AUDIO_PATH = MSG_SERVER_URL
			+ "/files/uploadChatSound";
	// 更新读取状态
	public static final String MAKE_READED_PATH = MSG_SERVER_URL
			+ "/userchat/markReaded";

	/**
	 * Base for downloading files; it ends with a slash so a file name can be appended.
	 */
	public static final String DOWNLOAD_PIC_PATH = "http://files.chat-service.example/";

	// 敏感词汇
	public static final String SENTIVE_WORDS_ROOT_URL = "http://service.chat-service.example/index.php";

	/**
	 * The same root also serves the system-message and offline-chat endpoints below.
	 */
	public static final String SENTIVIE_WORD_PATH = SENTIVE_WORDS_ROOT_URL
			+ "/sensitiveWord/sensitiveWords";

	// 系统消息
	public static final String GET_OFFLINE_SYSTEM_MSG_PATH = SENTIVE_WORDS_ROOT_URL
			+ "/systemMsg/getSDKOffLineSystemMsg";

	/**
	 * Called once per offline system message after BPChatUtil saves and broadcasts it.
	 */
	public static final String SEND_RECEIVE_NOTE_TO_SERVER_PATH = SENTIVE_WORDS_ROOT_URL
			+ "/systemMsg/receiveServiceMessage";

	public static final String SEND_NOTICE_TO_SERVER_FOR_CLICKING_NOTEFICATION = SENTIVE_WORDS_ROOT_URL
			+ "/systemMsg/clickServiceMessage";
	// 下载离线客服消息
	public static final String DOWNLOAD_OFFLINE_SERVICE_CHAT_MSG = SENTIVE_WORDS_ROOT_URL
			+ "/chat/getSDKOffLineChats";
}
