/*
 * Integer codes that screens send to their activity, told apart by comparing a received value with
 * these constants. Values 1 to 19 are chat-screen events, and 20 to 43 are login, account and
 * content results.
 */
package com.bp.sdkplatform.chat;

/**
 *	界面发送给activity的统一消息
 */
public class BPWhats
{
	
	// 提交请求返回结果
	public static final int			NORMAL_LOGIN_RESULT				= 22;
	/**
	 * The results for the three login kinds take 20, 21 and 22.
	 */
	public static final int			QQ_LOGIN_RESULT					= 21;
	public static final int			SINA_LOGIN_RESULT				= 20;
	// 服务器连接错误
	public static final int			SERVER_CONNECT_ERROR			= 25;
	public static final int			LOGIN_FAILED					= 23;
	// 第三方登陆获取昵称的消息
	public static final int			UPDATE_USER_NAME_RESULT			= 24;

	// 第三方登陆
	public static final int 		THIRD_ACCOUNT_AUTO_LOGIN 		= 33;
	
	
	/**
	 * 26 fills the gap between SERVER_CONNECT_ERROR and AUTO_REGISTER_LOGIN.
	 */
	public static final int UPDATE_USER_PASSWD_RESULT = 26;

	// 注册成功并自动登录
	public static final int AUTO_REGISTER_LOGIN = 27;

	// 手动点击登录
	public static final int MANUAL_LOGIN = 28;

	/****************************************************************/
	public static final int			CHOOSE_IMAGE					= 1;												// 选择图片
	/**
	 * Codes 1 to 19 must stay distinct from each other to be told apart in one switch.
	 */
	public static final int			IMAGE_PREVIEW_RESULT_CODE		= 2;
	public static final int			LOAD_HISTORY_CHAT_MSG			= 3;
	public static final int			CHG_RECORD_BG					= 4;
	public static final int			REFRESH_CHAT_ADPAPTER			= 5;
	public static final int			RESULT_FOR_TAKE_PICTURE			= 6;
	public static final int			RESULT_FOR_LOCATION				= 7;
	public static final int			NETWORK_BAD						= 8;
	public static final int			SDCARD_NOT_EXIST				= 9;
	public static final int			CLOSE_PULL_FRESH				= 10;
	public static final int			REFRESH_NOMAL_SCOLL_STATE		= 11;
	public static final int			LOAD_DATA_OVER					= 12;
	public static final int			FAILED_TO_GET_GPS				= 13;
	public static final int			MOVE_UP_TO_CANCEL_SEND			= 14;
	public static final int			TOO_SHORT_VOICE_LENGTH			= 15;
	public static final int			RESEND_CHAT_MSG					= 16;
	public static final int			DEL_FAILED_MSG					= 17;
	/** 您没有权限将信息发出，可能被对方拉入黑名单 */
	public static final int			NOT_SEND_MSG_FOR_BLACK			= 18;
	/** 清除本地聊天记录 */
	public static final int			CLEAR_ONLINE_CHAT_MSG			= 19;
	
	/** 更新用户信息修改界面资料*/
	public static final int	UPDATE_CONTENT	= 29;
	public static final int	UPDATE_USERINFO	= 30;
	public static final int	GET_SYS_CONFIG	= 31;
	/**
	 * Shares 42 with LOAD_NO_NEW_DATA and GET_PURCHASE_RECORD, so a receiver cannot tell these
	 * three apart by value, and a switch cannot list two of them as cases.
	 */
	public static final int	GET_SYS_CONFIG_FAILED	= 42;
	public static final int	LOGOUT	= 32;	
	/** 获取动态列表数据 */
	public static final int GET_DYNAMIC			= 34;
	public static final int RELATION			= 35;
	public static final int ADD_ATTENTION			= 36;
	public static final int PRAISE_DYNAMIC					= 37;
	/** 模拟登录广告页面 */
	public static final int LOGIN_AD					= 38;
	/**
	 * 39 starts the guest-to-normal conversion, and 40 and 41 report its failure and success.
	 */
	public static final int GUEST_TO_NORMAL 	= 39;
	public static final int GUEST_TO_NORMAL_FAILED 	= 40;
	public static final int GUEST_TO_NORMAL_SUCCEED 	= 41;
	/** 没有更多数据 */
	public static final int LOAD_NO_NEW_DATA 	= 42;
	/**
	 * 43 is the highest code here.
	 */
	public static final int GET_VOUCHER_NUM = 43;

	/**
	 * Also 42; see GET_SYS_CONFIG_FAILED.
	 */
	public static final int GET_PURCHASE_RECORD = 42;

}
