/*
 * Holds one login reply's user fields as a plain bean: result is an int and all others are
 * Strings, each null until set. Nothing is parsed or validated here. image and constellation have
 * setters without getters, so those two values cannot be read back through this class.
 */
package com.bp.sdkplatform.login;

// 登录接口返回的用户信息
public class BPLoginResultInfo {
	/**
	 * The only int field. status and registerType stay Strings here, while BPUserInfo keeps its
	 * own status and registerType as ints, so copying between the two needs a conversion.
	 */
	private int result;
	private String uid;
	private String username;
	private String password;
	private String nickname;
	private String image;
	private String sex;
	private String birthday;
	private String token;
	private String registerType;
	private String status;
	private String phone;
	private String constellation;
	private String email;
	/**
	 * time and createTime are separate Strings; no relation between them is enforced here.
	 */
	private String time;
	private String createTime;

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRegisterType() {
		return registerType;
	}

	public void setRegisterType(String registerType) {
		this.registerType = registerType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
