/*
 * Reports a game role's lifecycle to the server: creation, login and logout. Each method builds a
 * string map from the BPRoleInfo, the current user's game id, uid, token, MAC address and channel
 * from the BPUserInfo singleton, and device details from BPDeviceInfo. It then queues a task on
 * BPThreadPool that posts the map to BP_PATH_APP_CONTENT. roleLogin stores the server's "time"
 * reply in preferences under the role id, and roleLoginOut reads it back as "login_time", so
 * roleLogin must finish first for that value to be sent. All errors are printed and otherwise
 * ignored, and none of these methods reports back to its caller.
 */
package com.bp.sdkplatform.util;

import com.bp.sdkplatform.constant.BPConstant;

import java.util.HashMap;

import org.json.JSONObject;

public class BPRoleHelper
{
	/**
	 * Returns at once, since the request runs later on a pool thread; BPUserInfo is therefore read
	 * at send time, not at call time. The server reply is only logged.
	 */
	static public void createRole(final BPRoleInfo roleInfo)
	{
		BPThreadPool.add(new Runnable()
		{
			public void run()
			{
				try
				{
					// The "operation" value selects the server action. The other keys repeat
					// across all three methods, so a field added to one usually needs adding to
					// the others.
					HashMap<String, String> params = new HashMap<String, String>();

					params.put("action", "game");
					params.put("operation", "addRole");
					params.put("game_id", BPUserInfo.getInstance().getGameId());
					// Concatenating with "" turns the value into a string whatever its type; a
					// null would become the text "null".
					params.put("role_id", "" + roleInfo.getRoleId());
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("server_id", "" + roleInfo.getServerId());
					params.put("name", roleInfo.getRoleName());
					params.put("role_icon", roleInfo.getRoleIcon());
					params.put("mac", BPUserInfo.getInstance().getMacAddress());
					params.put("channel_id", BPUserInfo.getInstance().getChannelId());
					params.put("version", roleInfo.getGameVersion());
					params.put("device", BPDeviceInfo.getBrand());
					params.put("deviceOS", "2");
					params.put("OSVersion", BPDeviceInfo.getSystemVersion());
					params.put("sex", roleInfo.getRoleSex());
					params.put("career", roleInfo.getCareerId());
					params.put("vip", roleInfo.getVipValue());
					params.put("experience", roleInfo.getExperience());

					params.put("role_level", "" + roleInfo.getRole_level());
					params.put("role_money", "" + roleInfo.getRole_money());
					params.put("coin", roleInfo.getCoin());
					params.put("payment", roleInfo.getPayment());
					
					String result = BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_APP_CONTENT, params);
					System.err.println(result);
					Log.d("bpsdk", "createRole: "+ result);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	};

	/**
	 * Sends "updateRole", which also carries the icon-change flag and the last play time. On
	 * success it caches the reply's "time" for the matching logout.
	 */
	static public void roleLogin(final BPRoleInfo roleInfo)
	{
		BPThreadPool.add(new Runnable()
		{
			public void run()
			{
				try
				{
					HashMap<String, String> params = new HashMap<String, String>();

					params.put("action", "game");
					params.put("operation", "updateRole");
					params.put("game_id", BPUserInfo.getInstance().getGameId());
					String roleId = roleInfo.getRoleId();
					params.put("role_id", roleId + "");
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("server_id", roleInfo.getServerId() + "");
					params.put("name", roleInfo.getRoleName());
					params.put("is_change_icon", roleInfo.getIsChangeIcon());
					params.put("role_icon", roleInfo.getRoleIcon());
					params.put("role_money", roleInfo.getRole_money() + "");
					params.put("role_level", roleInfo.getRole_level() + "");
					params.put("last_play_time", roleInfo.getLastPlayTime());
					params.put("mac", BPUserInfo.getInstance().getMacAddress());
					params.put("channel_id", BPUserInfo.getInstance().getChannelId());
					params.put("version", roleInfo.getGameVersion());
					params.put("device", BPDeviceInfo.getBrand());
					params.put("deviceOS", "2");
					params.put("OSVersion", BPDeviceInfo.getSystemVersion());
					params.put("sex", roleInfo.getRoleSex());
					params.put("career", roleInfo.getCareerId());
					params.put("vip", roleInfo.getVipValue());
					params.put("experience", roleInfo.getExperience());
					params.put("coin", roleInfo.getCoin());
					params.put("payment", roleInfo.getPayment());
					
					String result = BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_APP_CONTENT, params);
					System.err.println(result);
					// A reply that is not JSON throws here and is caught, so no time is stored and
					// a later logout falls back to "0".
					JSONObject jsonObject = new JSONObject(result);
					// isNull is true both for a missing key and for a JSON null, so only a real
					// value is saved, keyed by the role id string.
					if (!jsonObject.isNull("time"))
					{
						PrefUtil.setPref(roleId, jsonObject.getString("time"));
					}
					Log.d("bpsdk", "roleLogin: "+ result);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	};

	/**
	 * Sends "roleLogout" with the same role and device fields, plus the login time cached by
	 * roleLogin.
	 */
	static public void roleLoginOut(final BPRoleInfo roleInfo)
	{
		BPThreadPool.add(new Runnable()
		{
			public void run()
			{
				try
				{
					HashMap<String, String> params = new HashMap<String, String>();

					params.put("action", "game");
					params.put("operation", "roleLogout");
					params.put("game_id", BPUserInfo.getInstance().getGameId());
					String roleId = roleInfo.getRoleId();
					params.put("role_id", roleId + "");
					params.put("uid", BPUserInfo.getInstance().getUid());
					params.put("token", BPUserInfo.getInstance().getToken());
					params.put("server_id", roleInfo.getServerId() + "");
					params.put("name", roleInfo.getRoleName());
					params.put("mac", BPUserInfo.getInstance().getMacAddress());
					params.put("channel_id", BPUserInfo.getInstance().getChannelId());
					params.put("version", roleInfo.getGameVersion());
					params.put("device", BPDeviceInfo.getBrand());
					params.put("deviceOS", "2");
					params.put("OSVersion", BPDeviceInfo.getSystemVersion());
					params.put("sex", roleInfo.getRoleSex());
					params.put("career", roleInfo.getCareerId());
					params.put("vip", roleInfo.getVipValue());
					params.put("experience", roleInfo.getExperience());

					params.put("role_level", "" + roleInfo.getRole_level());
					params.put("role_money", "" + roleInfo.getRole_money());
					params.put("coin", roleInfo.getCoin());
					params.put("payment", roleInfo.getPayment());
					// Defaults to "0" when no time was stored under this role id, for example when
					// no roleLogin reply carrying "time" ever arrived.
					String roleLoginTime = PrefUtil.getPref(roleId, "0");
					
					params.put("login_time", roleLoginTime);
					
					String result = BPBasicHttp.sendMsgToServer(BPConstant.BP_PATH_APP_CONTENT, params);
					System.err.println(result);
					Log.d("bpsdk", "roleLoginOut: "+ result);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	};

}
