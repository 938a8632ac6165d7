/*
 * A serializable pair of a saved user name and password. Equality and hash use only the name, so
 * two entries with the same name but different passwords count as one account. Two null names are
 * equal.
 */
package com.sdk.account;

import java.io.Serializable;

// 保存的帐号（用户名、密码均为 DES 密文），以用户名判断是否同一帐号
public class BPAccount implements Serializable {
	// 公共帐号文件由各游戏中的 SDK 共同读写，不能改
	private static final long serialVersionUID = 1L;

	private String userName;
	private String passwd;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof BPAccount)) return false;
		String other = ((BPAccount) o).userName;
		return userName == null ? other == null : userName.equals(other);
	}

	@Override
	public int hashCode() {
		return userName == null ? 0 : userName.hashCode();
	}
}
