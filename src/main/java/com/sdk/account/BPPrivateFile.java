/*
 * Static helpers over one private SharedPreferences file that holds the last account, password and
 * email plus a plain-text account list. The list is stored as a JSON array of [name, password]
 * pairs and read into a LinkedHashMap that keeps the file order. Every write is committed before
 * the method returns.
 */
package com.sdk.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.sdk.util.DES;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.LinkedHashMap;
import java.util.Map;

// 本应用私有的帐号数据：默认（上次）帐号、密码、邮箱，以及老版本的明文帐号列表
public class BPPrivateFile {
	private static final String PREF_NAME = "bp_private_file";
	private static final String KEY_ACCOUNT = "default_account";
	private static final String KEY_PASSWORD = "default_password";
	private static final String KEY_EMAIL = "default_email";
	// 明文帐号列表：[[用户名, 密码], ...]，最新的在前
	private static final String KEY_ACC_LIST = "my_accounts";

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getDefaultAccount(Context context) {
		// A missing key reads as an empty string.
		return getPref(context).getString(KEY_ACCOUNT, "");
	}

	public static String getDefaultPassword(Context context) {
		return getPref(context).getString(KEY_PASSWORD, "");
	}

	public static String getDefaultEmail(Context context) {
		return getPref(context).getString(KEY_EMAIL, "");
	}

	public static void setDefalutAccount(Context context, String account) {
		getPref(context).edit().putString(KEY_ACCOUNT, account).commit();
	}

	public static void setDefalutPassword(Context context, String password) {
		getPref(context).edit().putString(KEY_PASSWORD, password).commit();
	}

	// 明文帐号列表，用户名 -> 密码
	public static LinkedHashMap<String, String> getMyAccByNone(Context context) {
		LinkedHashMap<String, String> accounts = new LinkedHashMap<String, String>();
		try {
			// A missing list reads as "[]", which gives an empty map. A malformed entry stops
			// parsing and returns the pairs read so far.
			JSONArray list = new JSONArray(getPref(context).getString(KEY_ACC_LIST, "[]"));
			for (int i = 0; i < list.length(); i++) {
				JSONArray acc = list.getJSONArray(i);
				// For a repeated name, the later password wins but the first position is kept.
				accounts.put(acc.getString(0), acc.getString(1));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return accounts;
	}

	public static void saveMyAccByNone(Context context, String userName, String password) {
		LinkedHashMap<String, String> accounts = new LinkedHashMap<String, String>();
		// The new account goes first, then the others. For example, saving a into [b, a] gives [a,
		// b] with a's new password.
		accounts.put(userName, password);
		for (Map.Entry<String, String> acc : getMyAccByNone(context).entrySet()) {
			if (!accounts.containsKey(acc.getKey())) {
				accounts.put(acc.getKey(), acc.getValue());
			}
		}
		saveMyAccList(context, accounts);
	}

	public static void saveMyAccByFixPassword(Context context, String userName, String newPassword) {
		LinkedHashMap<String, String> accounts = getMyAccByNone(context);
		// An unknown name is ignored, so this never adds an account.
		if (accounts.containsKey(userName)) {
			accounts.put(userName, newPassword);
			saveMyAccList(context, accounts);
		}
	}

	// userName 为 DES 密文的用户名
	public static void deleteMyAccByNone(Context context, String userName) {
		try {
			LinkedHashMap<String, String> accounts = getMyAccByNone(context);
			// The list holds plain names, so the encrypted name is decoded first. If decoding
			// throws, the list is left as it is.
			if (accounts.remove(DES.decryptDES(userName)) != null) {
				saveMyAccList(context, accounts);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The encrypted name is passed on even when the plain list had no entry or decoding
		// failed.
		BPAccount account = new BPAccount();
		account.setUserName(userName);
		BPAccountHelper.delAccount(context, account);
	}

	public static void clearMyAccByNone(Context context) {
		// Only the list is removed; the default account, password and email stay.
		getPref(context).edit().remove(KEY_ACC_LIST).commit();
	}

	private static void saveMyAccList(Context context, LinkedHashMap<String, String> accounts) {
		JSONArray list = new JSONArray();
		for (Map.Entry<String, String> acc : accounts.entrySet()) {
			list.put(new JSONArray().put(acc.getKey()).put(acc.getValue()));
		}
		getPref(context).edit().putString(KEY_ACC_LIST, list.toString()).commit();
	}
}
