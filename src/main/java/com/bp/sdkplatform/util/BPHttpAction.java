/*
 * Sends the SDK's account, role, social and statistics requests, each as a map of string
 * parameters posted through BPBasicHttp.sendMsgToServer to either BPConstant.BP_PATH_LOGIN or
 * BPConstant.SDK_SERVER_URL. Every public method returns at once and runs the network call on a
 * new Thread, or on BPThreadPool for the home and back-to-app statistics. Most methods post the
 * raw response string as the obj of a Message with a BPWhats code to the given Handler, and post a
 * separate code with no payload on failure. Session values come from the BPUserInfo singleton
 * inside the worker, so they reflect its state when the request runs.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.os.Handler;

import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.dao.BPResult;
import com.sdk.util.DES;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台http操作
 */
public class BPHttpAction {

	/**
	 * 普通登录
	 * 
	 * @param userName
	 * @param password
	 * @param handler
	 */
	public static void normalLogin ( final String userName, final String password, final Handler handler ) {
		// Builds and sends the login request on a new thread; the reply arrives as
		// NORMAL_LOGIN_RESULT and any exception as LOGIN_FAILED. The handler must be non-null,
		// because both the success and the failure path post to it.
		new Thread ( new Runnable () {
			@Override
			public void run () {
				try {
					// 拼装参数
					Map<String, String> params = new HashMap<String, String> ();
					params.put ( "action", "user" );
					params.put ( "operation", "userLogin" );
					params.put ( "username", userName );
					params.put ( "password", password );
					// deviceId is the address taken from BPUserInfo, and deviceType is the fixed
					// "1" that the other login calls also send.
					params.put ( "deviceId", BPUserInfo.getInstance ().getMacAddress () );
					params.put ( "deviceType", "1" );
					params.put ( "channelId", BPUserInfo.getInstance ().getChannelId () );
					// sendMsgToServer returns the response as a string, and it is passed on
					// unparsed, so the handler must interpret it.
					String result = BPBasicHttp.sendMsgToServer ( BPConstant.BP_PATH_LOGIN, params );
					handler.obtainMessage ( BPWhats.NORMAL_LOGIN_RESULT, result ).sendToTarget ();
				} catch ( Exception e ) {
					e.printStackTrace ();
					handler.sendEmptyMessage ( BPWhats.LOGIN_FAILED );
				}
			}
		} ).start ();
	}

	/**
	 * 自动注册
	 * 
	 * @param handler
	 */
	public static void autoRegister ( final Handler handler ) {
		// No username or password is sent here, only the operation, the device address and the
		// channel, so the request is identified by deviceId alone.
		new Thread ( new Runnable () {
			@Override
			public void run () {
				try {
					// 拼装参数
					Map<String, String> params = new HashMap<String, String> ();
					params.put ( "action", "user" );
					params.put ( "operation", "fastEnter" );
					params.put ( "deviceId", BPUserInfo.getInstance ().getMacAddress () );
					System.out.println ( "getMacAddress():" + BPUserInfo.getInstance ().getMacAddress () );
					params.put ( "channelId", BPUserInfo.getInstance ().getChannelId () );
					params.put ( "deviceType", "1" );
					String result = BPBasicHttp.sendMsgToServer ( BPConstant.BP_PATH_LOGIN, params );
					handler.obtainMessage ( BPWhats.AUTO_REGISTER_LOGIN, result ).sendToTarget ();
				} catch ( Exception e ) {
					e.printStackTrace ();
					handler.sendEmptyMessage ( BPWhats.LOGIN_FAILED );
				}
			}
		} ).start ();
	}

	/**
	 * 注册功能
	 */
	public static void manualLogin ( final String userName, final String passwd, final String registerType, final String verification_code, final Handler handler ) {
		// Despite the method name, this sends the userReg operation, so it registers an account;
		// the reply is posted as MANUAL_LOGIN.
		new Thread ( new Runnable () {
			@Override
			public void run () {
				try {
					// 拼装参数
					Map<String, String> params = new HashMap<String, String> ();
					params.put ( "action", "user" );
					params.put ( "operation", "userReg" );
					params.put ( "username", userName );
					params.put ( "password", passwd );
					params.put ( "deviceId", BPUserInfo.getInstance ().getMacAddress () );
					params.put ( "channelId", BPUserInfo.getInstance ().getChannelId () );
					params.put ( "registerType", registerType );
					// The verification code is sent only when registerType is "3", and for other
					// types vcode is left out entirely rather than sent empty. registerType must
					// be non-null, otherwise equals throws and the catch posts LOGIN_FAILED.
					if (registerType.equals("3")) {
						params.put ( "vcode", verification_code );
					}
					params.put ( "deviceType", "1" );
					String result = BPBasicHttp.sendMsgToServer ( BPConstant.BP_PATH_LOGIN, params );
					handler.obtainMessage ( BPWhats.MANUAL_LOGIN, result ).sendToTarget ();
				} catch ( Exception e ) {
					e.printStackTrace ();
					handler.sendEmptyMessage ( BPWhats.LOGIN_FAILED );
				}
			}
		} ).start ();
	}

	/**
	 * 游客账号升级为普通账号
	 * 
	 * @param username
	 * @param vcode
	 *            验证码
	 * @param password
	 * @param handler
	 */
	public static void gusetTONormal (final String vcode,  final String username, final String password, final String registerType, final Handler handler ) {
		// Upgrades the account of the current session, whose uid and token come from BPUserInfo,
		// to the given username and password. vcode is the first parameter, before username, so
		// callers must pass the arguments in that order. Failures post GUEST_TO_NORMAL_FAILED
		// rather than LOGIN_FAILED.
		new Thread ( new Runnable () {
			@Override
			public void run () {
				try {
					// 拼装参数
					HashMap<String, String> params = new HashMap<String, String> ();
					params.put ( "action", "user" );
					params.put ( "operation", "userEnrollment" );
					params.put ( "uid", BPUserInfo.getInstance ().getUid () );
					params.put ( "token", BPUserInfo.getInstance ().getToken () );
					params.put ( "username", username );
					// Here the code is attached only for type "1", unlike manualLogin, where it is
					// type "3"; the type itself always goes out under the key "type".
					if (registerType.equals("1")) {
						params.put ( "vcode", vcode );
					}
					params.put ( "type", registerType );
					params.put ( "password", password );
					String result = BPBasicHttp.sendMsgToServer ( BPConstant.BP_PATH_LOGIN, params );
					handler.obtainMessage ( BPWhats.GUEST_TO_NORMAL, result ).sendToTarget ();
				} catch ( Exception e ) {
					e.printStackTrace ();
					handler.sendEmptyMessage ( BPWhats.GUEST_TO_NORMAL_FAILED );
				}
			}
		} ).start ();
	}

	/**
	 * 新浪登录
	 * 
	 * @param handler
	 */
	public static void sinaLogin ( final Context context, final String userSinaId, final String sinaNickName, final Handler handler ) {
		// The third-party id is encrypted with DES.encryptDES before being sent as openId, and
		// registerType "6" marks this login kind. qqLogin below builds the same request with
		// registerType "5" and a different result code.
		new Thread ( new Runnable () {
			@Override
			public void run () {
				try {
					// 拼装参数
					Map<String, String> params = new HashMap<String, String> ();
					params.put ( "action", "user" );
					params.put ( "operation", "thirdLogin" );
					params.put ( "openId", DES.encryptDES ( userSinaId ) );
					params.put ( "registerType", "6" );
					params.put ( "channelId", BPUserInfo.getInstance ().getChannelId () );
					params.put ( "deviceId", BPUserInfo.getInstance ().getMacAddress () );
					params.put ( "deviceType", "1" );
					String result = BPBasicHttp.sendMsgToServer ( BPConstant.BP_PATH_LOGIN, params );
					handler.obtainMessage ( BPWhats.SINA_LOGIN_RESULT, result ).sendToTarget ();
				} catch ( Exception e ) {
					e.printStackTrace ();
					handler.sendEmptyMessage ( BPWhats.LOGIN_FAILED );
				}
			}
		} ).start ();
	}

	/**
	 * QQ登录
	 * 
	 * @param handler
	 */
	public static void qqLogin ( final Context context, final String qqSdkId, final String qqNickName, final Handler handler ) {
		// This is the same request shape as sinaLogin, with registerType "5"; the reply arrives as
		// QQ_LOGIN_RESULT and failures as LOGIN_FAILED.
		new Thread ( new Runnable () {
			@Override
			public void run () {
				try {
					// 拼装参数
					Map<String, String> params = new HashMap<String, String> ();
					params.put ( "action", "user" );
					params.put ( "operation", "thirdLogin" );
					params.put ( "openId", DES.encryptDES ( qqSdkId ) );
					params.put ( "registerType", "5" );
					params.put ( "channelId", BPUserInfo.getInstance ().getChannelId () );
					params.put ( "deviceId", BPUserInfo.getInstance ().getMacAddress () );
					params.put ( "deviceType", "1" );
					String result = BPBasicHttp.sendMsgToServer ( BPConstant.BP_PATH_LOGIN, params );
					handler.obtainMessage ( BPWhats.QQ_LOGIN_RESULT, result ).sendToTarget ();
				} catch ( Exception e ) {
					e.printStackTrace ();
					handler.sendEmptyMessage ( BPWhats.LOGIN_FAILED );
				}
			}
		} ).start ();
	}

	/**
	 * 修改用户名
	 * 
	 * @param handler
	 */
	public static void updateUserName ( final String oldUserName, final String newUserName, final Handler handler ) {
		// Needs an active session, since uid and token come from BPUserInfo. Failures post
		// SERVER_CONNECT_ERROR, the code the account-editing calls use.
		new Thread ( new Runnable () {
			@Override
			public void run () {
				try {
					// 拼装参数
					HashMap<String, String> params = new HashMap<String, String> ();
					params.put ( "action", "user" );
					params.put ( "operation", "changeUsername" );
					params.put ( "uid", BPUserInfo.getInstance ().getUid () );
					params.put ( "token", BPUserInfo.getInstance ().getToken () );
					params.put ( "oldUsername", oldUserName );
					params.put ( "newUsername", newUserName );
					String result = BPBasicHttp.sendMsgToServer ( BPConstant.BP_PATH_LOGIN, params );
					handler.obtainMessage ( BPWhats.UPDATE_USER_NAME_RESULT, result ).sendToTarget ();
				} catch ( Exception e ) {
					e.printStackTrace ();
					handler.sendEmptyMessage ( BPWhats.SERVER_CONNECT_ERROR );
				}
			}
		} ).start ();
	}

	/**
	 * 修改密码
	 * 
	 * @param handler
	 */
	public static void updatePasswd ( final String oldPassword, final String key, final String newPassword, final String newPasswordAgain, final Handler handler ) {
		new Thread ( new Runnable () {
			@Override
			public void run () {
				try {
					// 拼装参数
					HashMap<String, String> params = new HashMap<String, String> ();
					params.put ( "action", "user" );
					params.put ( "operation", "changePassword" );
					// The uid here comes from the key argument rather than from BPUserInfo, while
					// the token still comes from the session. Both new-password fields are sent as
					// given, with no local comparison.
					params.put ( "uid", key );
					params.put ( "token", BPUserInfo.getInstance ().getToken () );
					params.put ( "password", oldPassword );
					params.put ( "newPassword", newPassword );
					params.put ( "newPassword2", newPasswordAgain );
					params.put ( "channelId", BPUserInfo.getInstance ().getChannelId () );
					String result = BPBasicHttp.sendMsgToServer ( BPConstant.BP_PATH_LOGIN, params );
					handler.obtainMessage ( BPWhats.UPDATE_USER_PASSWD_RESULT, result ).sendToTarget ();
				} catch ( Exception e ) {
					e.printStackTrace ();
					handler.sendEmptyMessage ( BPWhats.SERVER_CONNECT_ERROR );
				}
			}
		} ).start ();
	}

	/**
	 * 发表动态
	 * 
	 * @param content
	 *            发布内容
	 * @param handler
	 */
	public static void updateContent ( final String content, final Handler handler ) {
		// Posts a user dynamic tagged with the stored location, with type fixed at "0". On failure
		// SERVER_CONNECT_ERROR is posted without printing the exception.
		new Thread ( new Runnable () {
			@Override
			public void run () {
				try {
					// 拼装参数
					HashMap<String, String> params = new HashMap<String, String> ();
					params.put ( "action", "userDynamic" );
					params.put ( "operation", "postedDynamic" );
					params.put ( "uid", BPUserInfo.getInstance ().getUid () );
					params.put ( "content", content );
					// Appending "" converts the coordinate values to their string form by Java's
					// concatenation rules.
					params.put ( "locationlng", BPUserInfo.getInstance ().getLongitude () + "" );
					params.put ( "locationlat", BPUserInfo.getInstance ().getLatitude () + "" );
					params.put ( "location", BPUserInfo.getInstance ().getCity () );
					params.put ( "type", "0" );
					params.put ( "cmsmid", BPUserInfo.getInstance ().getClientId () );
					params.put ( "gameId", BPUserInfo.getInstance ().getGameId () );
					params.put ( "channelId", BPUserInfo.getInstance ().getChannelId () );
					String result = BPBasicHttp.sendMsgToServer ( BPConstant.BP_PATH_LOGIN, params );
					handler.obtainMessage ( BPWhats.UPDATE_CONTENT, result ).sendToTarget ();
				} catch ( Exception e ) {
					handler.sendEmptyMessage ( BPWhats.SERVER_CONNECT_ERROR );
				}
			}
		} ).start ();
	}

	/**
	 * 上传角色基本信息
	 * 
	 */
	public static void uploadRoleInfo(final String serverId, final String serverName, final String roleId, final String roleName, final String roleLevel, final String balance,
			final String partyName, final String vipLevel, final String ctime, final String mtime) {
		// No handler is given and the response is discarded, and a failure is only printed. The
		// keys here are snake_case (channel_id, server_id), and the request goes to
		// SDK_SERVER_URL, unlike the camelCase login calls.
		new Thread ( new Runnable () {
			@Override
			public void run () {
				try {
					HashMap<String, String> params = new HashMap<String, String> ();
					params.put ( "action", "user" );
					params.put ( "operation", "uploadRoleInfo" );
					params.put ( "uid", BPUserInfo.getInstance ().getUid () );
					params.put ( "channel_id", BPUserInfo.getInstance ().getChannelId () );
					params.put ( "server_id", serverId );
					params.put ( "server_name", serverName );
					params.put ( "role_id", roleId );
					params.put ( "role_name", roleName );
					params.put ( "role_level", roleLevel );
					params.put ( "balance", balance );
					params.put ( "party_name", partyName );
					params.put ( "vip_level", vipLevel );
					params.put ( "ctime", ctime );
					params.put ( "mtime", mtime );
					BPBasicHttp.sendMsgToServer ( BPConstant.SDK_SERVER_URL, params );
				} catch ( Exception e ) {
					e.printStackTrace ();
				}
			}
		} ).start ();
	}

	/**
	 * 更新角色信息
	 * 
	 * @param handler
	 */
	public static void updateUserInfo (final BPRoleInfo roleInfo, final boolean isCreatRole, final Handler handler) {
		// isCreatRole selects the operation: true sends addRole with only the shared fields, while
		// false sends updateRole plus is_change_icon "0", role_money and role_level. The shared
		// fields are added after the branch, so both paths carry the same identity and device
		// data.
		new Thread ( new Runnable () {
			@Override
			public void run () {
				try {
					// 拼装参数
					HashMap<String, String> params = new HashMap<String, String> ();
					if (isCreatRole) {
						params.put ( "operation", "addRole" );
					} else {
						params.put ( "operation", "updateRole" );
						params.put ( "is_change_icon", "0" );
						params.put ( "role_money", roleInfo.getRole_money() + "" );
						params.put ( "role_level", roleInfo.getRole_level () + "" );
					}
					params.put ( "action", "game" );
					params.put ( "game_id", BPUserInfo.getInstance ().getGameId () );
					// Appending "" turns roleId and serverId into strings whatever their declared
					// type; for example, a server id of 3 becomes "3".
					params.put ( "roleid", roleInfo.getRoleId () + "" );
					params.put ( "uid", BPUserInfo.getInstance ().getUid () );
					params.put ( "server_id", roleInfo.getServerId () + "" );
					params.put ( "name", roleInfo.getRoleName () );
					params.put ( "token", BPUserInfo.getInstance ().getToken () );
					params.put ( "mac", BPUserInfo.getInstance ().getMacAddress () );
					params.put ( "cmsmid", BPUserInfo.getInstance ().getClientId () );
					params.put ( "gameId", BPUserInfo.getInstance ().getGameId () );
					params.put ( "channelId", BPUserInfo.getInstance ().getChannelId () );
					String result = BPBasicHttp.sendMsgToServer ( BPConstant.BP_PATH_LOGIN, params );
					handler.obtainMessage ( BPWhats.UPDATE_USERINFO, result ).sendToTarget ();
				} catch ( Exception e ) {
					e.printStackTrace ();
					handler.sendEmptyMessage ( BPWhats.SERVER_CONNECT_ERROR );
				}
			}
		} ).start ();
	}

	/**
	 * 获取sdk 配置等信息
	 * 
	 * @param handler
	 */
	public static void getSysConfig ( final Handler handler ) {
		// Fetches the channel configuration using only channelId, with no uid or token. The reply
		// arrives as GET_SYS_CONFIG and failures as GET_SYS_CONFIG_FAILED.
		new Thread ( new Runnable () {
			@Override
			public void run () {
				try {
					// 拼装参数
					HashMap<String, String> params = new HashMap<String, String> ();
					params.put ( "action", "channel" );
					params.put ( "operation", "getChannelInfo" );
					params.put ( "channelId", BPUserInfo.getInstance ().getChannelId () );
					String result = BPBasicHttp.sendMsgToServer ( BPConstant.SDK_SERVER_URL, params );
					handler.obtainMessage ( BPWhats.GET_SYS_CONFIG, result ).sendToTarget ();
				} catch ( Exception e ) {
					e.printStackTrace ();
					handler.sendEmptyMessage ( BPWhats.GET_SYS_CONFIG_FAILED );
				}
			}
		} ).start ();
	}

	/**
	 * The parameters are built before the try, and a failed send is only printed, so on error the
	 * handler receives no message; on success the reply is posted as GET_VOUCHER_NUM.
	 */
	public static void getVoucherDetail ( final Handler handler ) {
		new Thread ( new Runnable () {
			@Override
			public void run () {
				// 拼装参数
				HashMap<String, String> params = new HashMap<String, String> ();
				params.put ( "action", "pay" );
				params.put ( "operation", "getVoucherList" );
				params.put ( "uid", BPUserInfo.getInstance ().getUid () );
				params.put ( "channel_id", BPUserInfo.getInstance ().getChannelId () );
				try {
					String result = BPBasicHttp.sendMsgToServer ( BPConstant.SDK_SERVER_URL, params );
					handler.obtainMessage ( BPWhats.GET_VOUCHER_NUM, result ).sendToTarget ();
				} catch ( Exception e ) {
					e.printStackTrace ();
				}
			}
		} ).start ();
	}

	/**
	 * 获取购买记录
	 * 
	 * @param handler
	 */
	public static void getPurshaseRecord ( final Handler handler ) {
		// Requests only page 1 with at most 40 orders. Failures are printed and nothing is posted,
		// so a caller waiting for GET_PURCHASE_RECORD gets no reply on error.
		new Thread ( new Runnable () {
			@Override
			public void run () {
				try {
					// 拼装参数
					HashMap<String, String> params = new HashMap<String, String> ();
					params.put ( "action", "pay" );
					params.put ( "operation", "getUserOrderList" );
					params.put ( "uid", BPUserInfo.getInstance ().getUid () );
					params.put ( "token", BPUserInfo.getInstance ().getToken () );
					params.put ( "perPage", "40" );// 每页条数
					params.put ( "pageNum", "1" );// 页码
					String result = BPBasicHttp.sendMsgToServer ( BPConstant.SDK_SERVER_URL, params );
					handler.obtainMessage ( BPWhats.GET_PURCHASE_RECORD, result ).sendToTarget ();
				} catch ( Exception e ) {
					e.printStackTrace ();
				}
			}
		} ).start ();
	}

	/**
	 * 登出
	 * 
	 * @param handler
	 */
	public static void logout ( final Handler handler ) {
		// The handler may be null here: the request is still sent and the reply dropped. Errors
		// are only printed. uid and token are read when the thread runs, so any change to
		// BPUserInfo made before then is what the request carries.
		new Thread ( new Runnable () {
			@Override
			public void run () {
				try {
					HashMap<String, String> params = new HashMap<String, String> ();
					params.put ( "action", "user" );
					params.put ( "operation", "Logout" );
					params.put ( "uid", BPUserInfo.getInstance ().getUid () );
					params.put ( "token", BPUserInfo.getInstance ().getToken () );
					String result = BPBasicHttp.sendMsgToServer ( BPConstant.BP_PATH_LOGIN, params );
					if ( handler != null ) handler.obtainMessage ( BPWhats.LOGOUT, result ).sendToTarget ();
				} catch ( Exception e ) {
					e.printStackTrace ();
				}
			}
		} ).start ();
	}

	/**
	 * 统计home事件
	 * 
	 * @param enterTime
	 *            记录的进入app时间
	 */
	public static void onHome ( final String enterTime ) {
		// Queued on BPThreadPool instead of a new thread. Nothing is reported back; the response
		// is only printed and logged under the "bptime" tag. A missing or empty uid is replaced by
		// "0", so the event is still sent before login.
		BPThreadPool.add ( new Runnable () {
			@Override
			public void run () {
				try {
					String uid = BPUserInfo.getInstance ().getUid ();
					if ( uid == null || "".equals ( uid ) )
						uid = "0";
					HashMap<String, String> params = new HashMap<String, String> ();
					params.put ( "action", "user" );
					params.put ( "operation", "pressHome" );
					params.put ( "uid", uid );
					params.put ( "token", BPUserInfo.getInstance ().getToken () );
					params.put ( "gameId", BPUserInfo.getInstance ().getGameId () );
					params.put ( "channelId", BPUserInfo.getInstance ().getChannelId () );
					params.put ( "platform", "2" );
					params.put ( "macAddress", BPUserInfo.getInstance ().getMacAddress () );
					params.put ( "gameVersion", BPUserInfo.getInstance ().getGameVersion () );
					params.put ( "device", BPDeviceInfo.getBrand () );
					params.put ( "deviceOs", BPDeviceInfo.getSystemVersion () );
					params.put ( "inTime", enterTime );
					// outTime is the current time in whole seconds because integer division drops
					// the milliseconds; for example, 12345678 ms gives "12345". inTime is passed
					// through exactly as the caller gave it.
					params.put ( "outTime", System.currentTimeMillis () / 1000 + "" );
					String result = BPBasicHttp.sendMsgToServer ( BPConstant.BP_PATH_LOGIN, params );
					System.err.println ( result );
					Log.e ( "bptime", "--------------onHome----result--------:: " + result );
				} catch ( Exception e ) {
					e.printStackTrace ();
				}
			}
		} );
	}

	/*
	 * 返回键离开时按home事件统计，并清除进入时间记录
	 */
	public static void backPressed () {
		// The enter time must be read before clearRecords, which would otherwise discard it, and a
		// missing record is sent as "0". The statistics request then runs on the pool, so this
		// returns without waiting.
		String enterTime = BPTongJi.getEnterTime ();
		if ( enterTime == null ) {
			enterTime = "0";
		}
		BPTongJi.clearRecords ();
		BPHttpAction.onHome ( enterTime );
	}

	public static void backToApp () {
		// Unlike onHome, nothing is sent when uid is null or empty. Otherwise the request carries
		// the same session and device fields without the in and out times, and the response is
		// only printed.
		BPThreadPool.add ( new Runnable () {
			@Override
			public void run () {
				try {
					// 拼装参数
					String uid = BPUserInfo.getInstance ().getUid ();
					// 还未注册或登录，不发送请求
					if ( uid == null || "".equals ( uid ) )
						return;
					HashMap<String, String> params = new HashMap<String, String> ();
					params.put ( "action", "user" );
					params.put ( "operation", "backToApp" );
					params.put ( "uid", uid );
					params.put ( "token", BPUserInfo.getInstance ().getToken () );
					params.put ( "gameId", BPUserInfo.getInstance ().getGameId () );
					params.put ( "channelId", BPUserInfo.getInstance ().getChannelId () );
					params.put ( "platform", "2" );
					params.put ( "macAddress", BPUserInfo.getInstance ().getMacAddress () );
					params.put ( "gameVersion", BPUserInfo.getInstance ().getGameVersion () );
					params.put ( "device", BPDeviceInfo.getBrand () );
					params.put ( "deviceOs", BPDeviceInfo.getSystemVersion () );
					String result = BPBasicHttp.sendMsgToServer ( BPConstant.BP_PATH_LOGIN, params );
					System.err.println ( result );
				} catch ( Exception e ) {
					e.printStackTrace ();
				}
			}
		} );

	}

	/**
	 * 迷你版SDK用户信息验证
	 * 
	 * @param handler
	 */
	public static void miniSDKLogin (final Handler handler, final String thirdUid) {
		// Logs in with an id from another account system. The request is signed, and the reply is
		// posted as THIRD_ACCOUNT_AUTO_LOGIN, or NETWORK_BAD on failure. The handler may be null,
		// in which case the outcome is dropped.
		new Thread ( new Runnable () {
			@Override
			public void run () {
				try {
					// 拼装参数
					HashMap<String, String> params = new HashMap<String, String> ();
					params.put ( "action", "user" );
					params.put ( "operation", "thirdLogin" );
					String channelId = BPUserInfo.getInstance ().getChannelId ();
					params.put ( "channelId", channelId );
					params.put ( "thirdUid", thirdUid );
					params.put ( "gameVersion", BPUserInfo.getInstance ().getGameVersion () );
					params.put ( "device", BPDeviceInfo.getBrand () );
					params.put ( "deviceOs", BPDeviceInfo.getSystemVersion () );
					String mac = BPUserInfo.getInstance ().getMacAddress ();
					params.put ( "mac", mac );
					String deviceType = "1";
					params.put ( "deviceType", deviceType );
					// 加md5 sign签名
					params.put ( "sign", MD5Utils.toMD5("!@#" + channelId + "@" + thirdUid + "@" + mac + "@" + deviceType + "#@!"));
					String result = BPBasicHttp.sendMsgToServer ( BPConstant.BP_PATH_LOGIN, params );
					if ( handler != null ) handler.obtainMessage ( BPWhats.THIRD_ACCOUNT_AUTO_LOGIN, result ).sendToTarget ();
				} catch ( Exception e ) {
					if ( handler != null ) handler.sendEmptyMessage ( BPWhats.NETWORK_BAD );
					e.printStackTrace ();
				}
			}
		} ).start ();
	}

	/**
	 * 获取最新动态
	 * 
	 * @param handler
	 */
	public static void getDynamic (final String type, final String dynamicId, final Handler handler) {
		// Fetches dynamics for the game without any uid or token; a signature over mac, gameId,
		// type and dynamicId is sent instead.
		new Thread ( new Runnable () {
			@Override
			public void run () {
				try {
					// 拼装参数
					HashMap<String, String> params = new HashMap<String, String> ();
					params.put ( "action", "userDynamic" );
					params.put ( "operation", "getGameTopicGroupDynamic" );
					String mac = BPUserInfo.getInstance ().getMacAddress ();
					params.put ( "macAddress", mac );
					String gameId = BPUserInfo.getInstance ().getGameId ();
					params.put ( "gameId", gameId );
					params.put ( "type", type );
					params.put ( "dynamicId", dynamicId );
					// Each field is followed by ";", including the last; for example, mac "m",
					// gameId "7", type "1" and dynamicId "0" hash the string "m;7;1;0;".
					String sign = MD5Utils.toMD5(mac + ";" + gameId + ";" + type + ";" + dynamicId + ";");
					params.put ( "sign", sign);
					String result = BPBasicHttp.sendMsgToServer ( BPConstant.SDK_SERVER_URL, params );
					if ( handler != null ) handler.obtainMessage ( BPWhats.GET_DYNAMIC, result ).sendToTarget ();
				} catch ( Exception e ) {
					if ( handler != null ) handler.sendEmptyMessage ( BPWhats.NETWORK_BAD );
				}
			}
		} ).start ();
	}
	
	/**
	 * 获取关注列表
	 * 
	 * @param handler
	 */
	public static void getRelation (final Handler handler) {
		// Requests the follow list in a single call, with type "2", uptime "0", starting at record
		// 0 and at most 200 rows; no later page is ever requested.
		new Thread ( new Runnable () {
			@Override
			public void run () {
				try {
					// 拼装参数
					HashMap<String, String> params = new HashMap<String, String> ();
					params.put ( "action", "userRelation" );
					params.put ( "operation", "getUserRelationList" );
					params.put ( "uid", BPUserInfo.getInstance ().getUid () );
					// 关注
					params.put ( "type", "2" );
					// 每次都拉取全部关注列表
					params.put ( "uptime", "0" );
					// 控制翻页或者全量拉取的时候从第几条记录开始
					params.put ( "start", "0" );
					// 控制翻页或者全量拉取的时候一页多少条记录
					params.put ( "rows", "200" );
					String result = BPBasicHttp.sendMsgToServer ( BPConstant.SDK_SERVER_URL, params );
					if ( handler != null ) handler.obtainMessage ( BPWhats.RELATION, result ).sendToTarget ();
				} catch ( Exception e ) {
					if ( handler != null ) handler.sendEmptyMessage ( BPWhats.NETWORK_BAD );
				}
			}
		} ).start ();
	}
	
	/**
	 * 添加关注
	 * 
	 * @param handler
	 * @param rid  被关注者id
	 */
	public static void addAttention (final String rid, final Handler handler) {
		// The reply is wrapped in a BPResult together with rid, so the handler can tell which
		// followed user each ADD_ATTENTION reply concerns when several are in flight. The handler
		// must be non-null.
		new Thread ( new Runnable () {
			@Override
			public void run () {
				try {
					// 拼装参数
					HashMap<String, String> params = new HashMap<String, String> ();
					params.put ( "action", "userRelation" );
					params.put ( "operation", "attentionUser" );
					params.put ( "uid", BPUserInfo.getInstance ().getUid () );
					params.put ( "rid", rid );
					String result = BPBasicHttp.sendMsgToServer ( BPConstant.SDK_SERVER_URL, params );
					BPResult fResult = new BPResult();
					fResult.setResult(result);
					fResult.setRid(rid);
					handler.obtainMessage ( BPWhats.ADD_ATTENTION, fResult ).sendToTarget ();
				} catch ( Exception e ) {
					handler.sendEmptyMessage ( BPWhats.NETWORK_BAD );
				}
			}
		} ).start ();
	}
	
	/**
	 * 点赞
	 * 
	 * @param handler
	 * @param dynamicId  被点赞的动态id
	 */
	public static void praiseDyn (final String dynamicId, final Handler handler) {
		new Thread ( new Runnable () {
			@Override
			public void run () {
				try {
					// 拼装参数
					HashMap<String, String> params = new HashMap<String, String> ();
					params.put ( "action", "userDynamic" );
					params.put ( "operation", "praise" );
					String uid = BPUserInfo.getInstance ().getUid ();
					String token = BPUserInfo.getInstance ().getToken ();
					params.put ( "uid", BPUserInfo.getInstance ().getUid () );
					params.put ( "dynamicId", dynamicId );
					params.put ( "token", token );
					// signature签名
					params.put ( "sign", MD5Utils.toMD5(uid + ";" + token + ";" + dynamicId + ";"));
					String result = BPBasicHttp.sendMsgToServer ( BPConstant.SDK_SERVER_URL, params );
					handler.obtainMessage ( BPWhats.PRAISE_DYNAMIC, result ).sendToTarget ();
				} catch ( Exception e ) {
					handler.sendEmptyMessage ( BPWhats.NETWORK_BAD );
				}
			}
		} ).start ();
	}
	
	/**
	 * 获取登录页广告
	 * 
	 * @param handler
	 */
	public static void getLoginAd (final Handler handler) {
		// The version string is held in one local and used both as a parameter and inside the
		// sign, which hashes channelId;version;mac; in that order, so the two always agree.
		new Thread ( new Runnable () {
			@Override
			public void run () {
				try {
					// 拼装参数
					HashMap<String, String> params = new HashMap<String, String> ();
					params.put ( "action", "ad" );
					params.put ( "operation", "getLoginAdInfo" );
					String mac = BPUserInfo.getInstance ().getMacAddress ();
					String channelId = BPUserInfo.getInstance ().getChannelId ();
					String version = "3.1.4";
					params.put ( "macAddress", mac );
					params.put ( "channelId", channelId );
					params.put ( "version", version );
					// signature签名
					params.put ( "sign", MD5Utils.toMD5(channelId + ";" + version + ";" + mac + ";"));
					String result = BPBasicHttp.sendMsgToServer ( BPConstant.SDK_SERVER_URL, params );
					handler.obtainMessage ( BPWhats.LOGIN_AD, result ).sendToTarget ();
				} catch ( Exception e ) {
					handler.sendEmptyMessage ( BPWhats.NETWORK_BAD );
				}
			}
		} ).start ();
	}
	
}
