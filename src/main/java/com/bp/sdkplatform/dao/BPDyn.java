/*
 * Data record for one post, with every scalar kept as a String and lists of comments, praises and
 * photo URLs. Identity is defined by id alone. Two records with the same id are equal and hash
 * alike even if their other fields differ, so a list can find or remove a post using a fresh copy
 * of it.
 */
package com.bp.sdkplatform.dao;

import java.util.ArrayList;

/**
 * 动态
 */
public class BPDyn {

	private String id;
	private String uid;
	private String nickName;
	private String userImage;
	private String authenticate;
	/**
	 * Kept as text and shown as is by BPDynAdapter, so no number formatting is applied.
	 */
	private String praiseCount;
	private String commentCount;
	private String sound;
	private String soundLength;
	private String createTime;
	private String labelType;
	private String labelName;
	private String dataType;
	private String isPublic;
	private String status;
	private String isTop;
	private String longitude;
	private String latitude;
	private String location;
	private String content;
	/**
	 * Compared with "0" by BPDynAdapter to show the followed state.
	 */
	private String relation;
	/**
	 * The three lists start empty, but their setters accept any list, including null, so readers
	 * cannot count on a non-null value after a set.
	 */
	private ArrayList<Comment> commentList = new ArrayList<Comment>();
	private ArrayList<Praise> praiseList = new ArrayList<Praise>();
	/**
	 * Returned without copying, so changes made through getPhotos alter this record.
	 */
	private ArrayList<String> photos = new ArrayList<String>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public void setAuthenticate(String authenticate) {
		this.authenticate = authenticate;
	}

	public String getPraiseCount() {
		return praiseCount;
	}

	public void setPraiseCount(String praiseCount) {
		this.praiseCount = praiseCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public void setSoundLength(String soundLength) {
		this.soundLength = soundLength;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setLabelType(String labelType) {
		this.labelType = labelType;
	}

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setIsPublic(String isPublic) {
		this.isPublic = isPublic;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setIsTop(String isTop) {
		this.isTop = isTop;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public void setCommentList(ArrayList<Comment> commentList) {
		this.commentList = commentList;
	}

	public ArrayList<Praise> getPraiseList() {
		return praiseList;
	}

	public void setPraiseList(ArrayList<Praise> praiseList) {
		this.praiseList = praiseList;
	}

	public ArrayList<String> getPhotos() {
		return photos;
	}

	/**
	 * Stored by reference; if null is passed, BPDynAdapter's photo grid shows nothing.
	 */
	public void setPhotos(ArrayList<String> photos) {
		this.photos = photos;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null.
		if (!(o instanceof BPDyn)) {
			return false;
		}
		String other = ((BPDyn) o).id;
		// Two records that both lack an id are equal; otherwise ids are compared by value.
		return id == null ? other == null : id.equals(other);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null id hashes to 0, the same as any other record without an id.
		return id == null ? 0 : id.hashCode();
	}
}
