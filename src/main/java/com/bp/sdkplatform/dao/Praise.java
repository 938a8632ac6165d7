/*
 * Holds a user's uid, nickname and image; identity is defined by uid alone.
 */
package com.bp.sdkplatform.dao;

public class Praise {

	private String uid;
	private String nickname;
	private String image;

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

	public void setImage(String image) {
		this.image = image;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Praise)) {
			return false;
		}
		String other = ((Praise) o).uid;
		// Two entries with the same uid but different nicknames are equal, and two null uids are
		// equal too, so a HashSet keeps one entry per uid.
		return uid == null ? other == null : uid.equals(other);
	}

	@Override
	public int hashCode() {
		return uid == null ? 0 : uid.hashCode();
	}
}
