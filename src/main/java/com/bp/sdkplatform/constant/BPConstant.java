/*
 * Server base addresses and login settings kept as mutable statics, so any code reading them after
 * an assignment sees the new value; BPChatHelper.uploadImage, for one, reads SDK_SERVER_URL at
 * call time.
 */
package com.bp.sdkplatform.constant;

// 平台服务器地址（初始化时可被改写，故不是 final）
public class BPConstant {
	// 账号服务器
	public static String BP_PATH_LOGIN = "http://accountsdk.example/index.php";
	// 支付服务器
	public static String BP_PATH_PAY = "http://paysdk.example/index.php/?";
	// SDK 配置、社交服务器
	public static String SDK_SERVER_URL = "http://sdkserver.example/index.php";
	// 角色、资料等内容服务器
	public static String BP_PATH_APP_CONTENT = "http://appcontent.example/index.php";
	// 网页地址前缀，后接 action=...
	public static String BP_PATH_APP = "http://app.example/index.php?";
	// 验证码、客服服务器
	public static String BP_PATH_SEND_CODE = "http://sendcode.example/index.php";
	// 第三方登录
	public static String THIRD_LOGIN_PATH = "http://thirdlogin.example/index.php";

	// 登录方式（服务器下发）
	public static int GETLOGINMODE = 0;

	/**
	 * A plain mutable static like the addresses above, so it too can be replaced at runtime.
	 */
	public static String GOOGLE_APP_BILLING_KEY = "GOOGLE_APP_BILLING_PUBLIC_KEY_PLACEHOLDER";
}
