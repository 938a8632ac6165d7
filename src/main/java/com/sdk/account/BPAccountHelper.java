/*
 * Keeps two account stores in step: an app-private file and a shared public file. Writes go to
 * both stores. Reads merge both stores plus accounts converted from older storage formats into one
 * deduplicated list.
 */
package com.sdk.account;

import android.content.Context;

import com.sdk.util.BPAccountConvert;

import java.util.ArrayList;

public class BPAccountHelper {

	// 保存帐号信息
	public static void saveAccount(Context context, String userName,
			String passwd) {
		// Private is written first and there is no rollback, so a failure in the public store
		// leaves the two stores out of step.
		BPPrivateAccountHelper.saveAccount(context, userName, passwd);
		BPPublicAccountHelper.saveAccount(userName, passwd);
	}

	// 更新帐号
	public static void updateUserName(Context context, String oldUserName,
			String newUserName) {
		BPPrivateAccountHelper.updateUserName(context, oldUserName, newUserName);
		BPPublicAccountHelper.updateUserName(oldUserName, newUserName);
	}

	// 根据用户名更新密码
	public static void updatePasswd(Context context, String currentUserName,
			String newPasswd) {
		BPPrivateAccountHelper.updatePasswd(context, currentUserName, newPasswd);
		BPPublicAccountHelper.updatePasswd(currentUserName, newPasswd);
	}

	// 获取帐号信息
	public static ArrayList<BPAccount> getAccounts(Context context) {
		// The merge order is private, then public, then converted old private, then converted old
		// public. Later sources only add accounts that BPAccount.equals does not match against
		// earlier entries, so the private copy wins on duplicates.
		ArrayList<BPAccount> list = new ArrayList<BPAccount>();
		ArrayList<BPAccount> priAccountList = BPPrivateAccountHelper
				.getAccounts(context);
		if (priAccountList != null && !priAccountList.isEmpty()) {
			list.addAll(priAccountList);
		}

		ArrayList<BPAccount> pubAccountList = BPPublicAccountHelper
				.getAccounts();
		if (pubAccountList != null && !pubAccountList.isEmpty()) {
			for (BPAccount acc : pubAccountList) {
				if (!list.contains(acc)) {
					list.add(acc);
				}
			}
		}
		
		//私有老帐号数据转换
		ArrayList<BPAccount> priAccList = BPAccountConvert
				.oldPrivateAcc2NewAccount(context);
		if (priAccList != null && !priAccList.isEmpty()) {
			for (BPAccount acc : priAccList) {
				if (!list.contains(acc)) {
					list.add(acc);
				}
			}
		}

		// 公有老帐号数据转换
		ArrayList<BPAccount> pubAccList = BPAccountConvert
				.oldPublicAcc2NewAccount(context);
		if (pubAccList != null && !pubAccList.isEmpty()) {
			for (BPAccount acc : pubAccList) {
				if (!list.contains(acc)) {
					list.add(acc);
				}
			}
		}
		return list;
	}
	
	//删除某个帐号
	public static void delAccount(Context context, BPAccount account) {
		// The public copy is removed before the private one.
		BPPublicAccountHelper.delAccount(account);
		BPPrivateAccountHelper.delAccount(context, account);
	}
	
	
	//判断本地是否有帐号数据
	public static boolean isAccountEmpty(Context context) {
		// getAccounts always returns a new list, so only the isEmpty check can make this return
		// true.
		ArrayList<BPAccount> list = getAccounts(context);
		if (list == null || list.isEmpty()) {
			return true;
		}
		return false;
	}
}
