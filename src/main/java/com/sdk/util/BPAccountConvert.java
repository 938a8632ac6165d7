/*
 * Moves the old plain-text account list into the new store with each name and password
 * DES-encrypted, and returns what was converted.
 */
package com.sdk.util;

import android.content.Context;

import com.sdk.account.BPAccount;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;

import java.util.ArrayList;
import java.util.Map;

// 老版本帐号数据转换为新的帐号存储（字段 DES 加密）
public class BPAccountConvert {

	// 老的私有明文帐号列表：转换后存入新的帐号存储，并清除老数据
	public static ArrayList<BPAccount> oldPrivateAcc2NewAccount(Context context) {
		ArrayList<BPAccount> list = new ArrayList<BPAccount>();
		for (Map.Entry<String, String> acc : BPPrivateFile.getMyAccByNone(context).entrySet()) {
			try {
				BPAccount account = new BPAccount();
				// An account that fails to encrypt is skipped.
				account.setUserName(DES.encryptDES(acc.getKey()));
				account.setPasswd(DES.encryptDES(acc.getValue()));
				list.add(account);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Old data is cleared only when at least one account converted; otherwise the plain list
		// stays.
		if (!list.isEmpty()) {
			// 倒序保存，保持最新的帐号在前
			for (int i = list.size() - 1; i >= 0; i--) {
				BPAccountHelper.saveAccount(context, list.get(i).getUserName(), list.get(i).getPasswd());
			}
			BPPrivateFile.clearMyAccByNone(context);
		}
		return list;
	}

	// 本版本 SDK 没有老的公共帐号文件
	public static ArrayList<BPAccount> oldPublicAcc2NewAccount(Context context) {
		// Always returns an empty list.
		return new ArrayList<BPAccount>();
	}
}
