/*
 * Holds one process-wide record of the signed-in account, its profile, device and game data,
 * reached through getInstance. Strings start as "", and ints and booleans start at 0 and false, so
 * unset values read as empty rather than null. It is filled through setters, setProfile and
 * setStatusAndPhone, while BPCommonUtil.initChannelId writes the package-private game fields
 * directly.
 */
package com.bp.sdkplatform.util;

import com.sdk.util.DES;

import org.json.JSONObject;

// 当前会话、设备和游戏的信息
public class BPUserInfo {
	private static BPUserInfo mInstance;

	/**
	 * Starts as "", which setUid compares against, so the first real uid always takes the clearing
	 * path.
	 */
	private String uid = "";
	private String token = "";
	private String userName = "";
	private String phone = "";
	private String channelId = "";
	private String macAddress = "";
	private String gameVersion = "";
	private String gameIconUrl = "";
	private String nickName = "";
	private String email = "";
	private String sex = "";
	private String birthday = "";
	private String createTime = "";
	private String sinaUserId = "";
	private String qqOpenId = "";
	private String iwyAcc = "";
	private String iwyPwd = "";
	// 由 BPCommonUtil.initChannelId 从清单读入
	String gameId = "";
	String clientId = "";
	String gameName = "";
	private String userPicUrl = "";
	private String province = "";
	private String city = "";
	private String longitude = "";
	private String latitude = "";
	private int status;
	private int registerType;
	private int loginBy;
	private boolean isLogin;
	private boolean guest;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized BPUserInfo getInstance() {
		if (mInstance == null) {
			mInstance = new BPUserInfo();
		}
		return mInstance;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		// 换成另一个账号时，上一个账号的资料不留在会话里
		if (!this.uid.equals(uid)) {
			// For example, going from uid "1001" to "1002" empties these seven fields while token,
			// userName and phone are kept; setting the same uid again clears nothing.
			nickName = sex = birthday = email = userPicUrl = province = city = "";
		}
		this.uid = uid;
	}

	/** 游客转正式账号的返回中 userInfo 的账号状态和手机号 */
	public void setStatusAndPhone(String reply) {
		try {
			// Expects a reply whose userInfo object has status and phone. A bad reply or a missing
			// key is only printed, and fields set before the failure keep their new values, so
			// status updates even when phone is missing.
			JSONObject userInfo = new JSONObject(reply).getJSONObject("userInfo");
			status = userInfo.getInt("status");
			String p = userInfo.getString("phone");
			// An empty phone is kept as is; any other value is replaced by the result of
			// DES.decryptDES.
			phone = p.equals("") ? p : DES.decryptDES(p);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 登录返回的 userInfo 中本账号的资料 */
	public void setProfile(JSONObject userInfo) {
		// optString turns a missing key into "", so an absent field clears the stored value
		// instead of keeping it.
		nickName = userInfo.optString("nickname");
		sex = userInfo.optString("sex");
		birthday = userInfo.optString("birthday");
		email = userInfo.optString("email");
		userPicUrl = userInfo.optString("image");
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * Stores the value as given, unlike setStatusAndPhone, which passes a non-empty phone through
	 * DES.decryptDES first.
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getGameVersion() {
		return gameVersion;
	}

	public void setGameVersion(String gameVersion) {
		this.gameVersion = gameVersion;
	}

	public String getGameIconUrl() {
		return gameIconUrl;
	}

	public void setGameIconUrl(String gameIconUrl) {
		this.gameIconUrl = gameIconUrl;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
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

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getSinaUserId() {
		return sinaUserId;
	}

	public void setSinaUserId(String sinaUserId) {
		this.sinaUserId = sinaUserId;
	}

	public String getQqOpenId() {
		return qqOpenId;
	}

	public void setQqOpenId(String qqOpenId) {
		this.qqOpenId = qqOpenId;
	}

	public String getIWYAcc() {
		return iwyAcc;
	}

	public void setIWYAcc(String iwyAcc) {
		this.iwyAcc = iwyAcc;
	}

	public String getIWYPwd() {
		return iwyPwd;
	}

	public void setIWYPwd(String iwyPwd) {
		this.iwyPwd = iwyPwd;
	}

	public String getGameId() {
		return gameId;
	}

	public String getClientId() {
		return clientId;
	}

	public String getGameName() {
		return gameName;
	}

	public String getUserPicUrl() {
		return userPicUrl;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * setStatusAndPhone also writes this field.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public int getLoginBy() {
		return loginBy;
	}

	public void setLoginBy(int loginBy) {
		this.loginBy = loginBy;
	}

	public void setRegisterType(int registerType) {
		this.registerType = registerType;
	}

	/**
	 * isLogin and guest are plain flags; nothing here derives them from uid or token.
	 */
	public boolean isLogin() {
		return isLogin;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public boolean isGuest() {
		return guest;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	@Override
	public String toString() {
		// Lists only uid, userName, phone, status, channelId and gameId; token and the stored
		// passwords are left out.
		return "BPUserInfo{uid=" + uid + ", userName=" + userName + ", phone=" + phone + ", status=" + status
				+ ", channelId=" + channelId + ", gameId=" + gameId + "}";
	}
}
