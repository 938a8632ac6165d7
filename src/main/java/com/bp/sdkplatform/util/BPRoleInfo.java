/*
 * Accessors the game implements to supply its role data. Every value, numeric ones included, is
 * returned as a String.
 */
package com.bp.sdkplatform.util;

// 游戏实现此接口，提供角色信息
public interface BPRoleInfo {
	String getRoleId();

	String getServerId();

	String getRoleName();

	String getRoleIcon();

	String getGameVersion();

	String getRoleSex();

	String getCareerId();

	String getVipValue();

	String getExperience();

	String getRole_level();

	String getRole_money();

	String getCoin();

	String getPayment();

	String getIsChangeIcon();

	String getLastPlayTime();
}
