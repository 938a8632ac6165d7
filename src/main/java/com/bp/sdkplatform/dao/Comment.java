/*
 * Holds one comment's type, id, author uid and nickname, text and creation time, all as Strings.
 * type and commentId have setters but no getters, so those two can be stored but not read back
 * through this class.
 */
package com.bp.sdkplatform.dao;

public class Comment {

	private String type;
	private String commentId;
	private String uid;
	private String nickname;
	private String content;
	/**
	 * Kept as the raw String; no parsing or format check happens here.
	 */
	private String createTime;

	public void setType(String type) {
		this.type = type;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
