/*
 * Plain holder for one message-center entry with every field kept as a String, including the count
 * and read status, so callers compare text rather than numbers.
 */
package com.bp.sdkplatform.chat;

/**
 * 消息中心的一条记录 (messagecenter表)
 */
public class BPMessageCenterInfo {
	/**
	 * Stored as text; parse it before doing arithmetic.
	 */
	private String count;
	private String status;// 0未读 1已读
	private String nickname;
	private String images;
	private String content;
	private String time;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
