/*
 * Holds the options passed when opening chat; only the entry flag is kept.
 */
package com.bp.sdkplatform.chat;

/**
 * 进入聊天系统的参数
 */
public class BPChatParams {
	// 进入方式, 为空时聊天界面从底部滑入
	private String enterFlag;

	public String getEnterFlag() {
		return enterFlag;
	}

	public void setEnterFlag(String enterFlag) {
		this.enterFlag = enterFlag;
	}
}
