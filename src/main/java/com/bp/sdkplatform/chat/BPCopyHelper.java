/*
 * Keeps copied chat text per uid in one static map shared by every instance; getCopyMsg returns an
 * empty string rather than null when nothing was saved.
 */
package com.bp.sdkplatform.chat;

import java.util.HashMap;

/**
 * 聊天内的复制粘贴, 按用户保存复制的内容
 */
public class BPCopyHelper {
	private static final HashMap<String, String> copyMsgs = new HashMap<String, String>();

	public BPCopyHelper(String uid) {
	}

	public String getCopyMsg(String uid) {
		String msg = copyMsgs.get(uid);
		return msg == null ? "" : msg;
	}

	public void saveCopyMsg(String text, String uid) {
		copyMsgs.put(uid, text);
	}
}
